/*
 * Carries the body of a create-cell-group request, which ICellGroupProvider.doCreatCellGroup
 * receives together with the chip, app, cell group and party group IDs. Most fields are
 * SourceDataStruct payloads for the cell group, its wrap key, the sync key pair and the party
 * group with its key; two use the v2 SyncedWrapKey and WrapedPgKey types. The class-level NotNull
 * annotation and the static VerifyUtil registration tie these fields to the core verify rules.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.v1;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;

@NotNull(notEmpty = true)
public class CreateCellGroupReq {

    /**
     * Only this field carries Ignore, which sets it apart from the class-level NotNull(notEmpty =
     * true) rule that the other eight fields share.
     */
    @Ignore
    private List<String> entityIDs;

    private SourceDataStruct     cellGroup;

    private SourceDataStruct     wrapKey;

    private SyncedWrapKey   syncedWrapKey;

    private SourceDataStruct     syncPubKey;

    private SourceDataStruct     syncPriKey;

    private SourceDataStruct     partyGroup;//互通组

    private SourceDataStruct     partyGroupKey;//互通组公钥

    private WrapedPgKey    wrapedPgKey;

    static {
        // Runs once, when the JVM initializes the class, so the class is registered with
        // VerifyUtil before any instance can be built or checked.
        VerifyUtil.init(CreateCellGroupReq.class);
    }

    public List<String> getEntityIDs() {
        return entityIDs;
    }

    /**
     * Stores the caller's list reference as-is, so later changes to that list show through
     * getEntityIDs.
     */
    public void setEntityIDs(List<String> entityIDs) {
        this.entityIDs = entityIDs;
    }

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
    }

    public SourceDataStruct getWrapKey() {
        return wrapKey;
    }

    public void setWrapKey(SourceDataStruct wrapKey) {
        this.wrapKey = wrapKey;
    }

    public SyncedWrapKey getSyncedWrapKey() {
        return syncedWrapKey;
    }

    public void setSyncedWrapKey(SyncedWrapKey syncedWrapKey) {
        this.syncedWrapKey = syncedWrapKey;
    }

    public SourceDataStruct getSyncPubKey() {
        return syncPubKey;
    }

    public void setSyncPubKey(SourceDataStruct syncPubKey) {
        this.syncPubKey = syncPubKey;
    }

    public SourceDataStruct getSyncPriKey() {
        return syncPriKey;
    }

    public void setSyncPriKey(SourceDataStruct syncPriKey) {
        this.syncPriKey = syncPriKey;
    }

    public SourceDataStruct getPartyGroup() {
        return partyGroup;
    }

    public void setPartyGroup(SourceDataStruct partyGroup) {
        this.partyGroup = partyGroup;
    }

    public SourceDataStruct getPartyGroupKey() {
        return partyGroupKey;
    }

    public void setPartyGroupKey(SourceDataStruct partyGroupKey) {
        this.partyGroupKey = partyGroupKey;
    }

    public WrapedPgKey getWrapedPgKey() {
        return wrapedPgKey;
    }

    public void setWrapedPgKey(WrapedPgKey wrapedPgKey) {
        this.wrapedPgKey = wrapedPgKey;
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order, the sync private key included, using each
        // payload's own toString.
        return "CreateCellGroupReq{" +
                "entityIDs=" + entityIDs +
                ", cellGroup=" + cellGroup +
                ", wrapKey=" + wrapKey +
                ", syncedWrapKey=" + syncedWrapKey +
                ", syncPubKey=" + syncPubKey +
                ", syncPriKey=" + syncPriKey +
                ", partyGroup=" + partyGroup +
                ", partyGroupKey=" + partyGroupKey +
                ", wrapedPgKey=" + wrapedPgKey +
                '}';
    }
}
