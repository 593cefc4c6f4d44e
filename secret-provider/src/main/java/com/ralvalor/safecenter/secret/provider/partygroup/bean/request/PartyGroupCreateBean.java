/*
 * Carries a request to create a party group: an operation id and code, the group data and its key
 * data as SourceDataStruct values, a WrapedPgKey and a list of SyncedPgKey entries. The static
 * block passes the class to VerifyUtil.init once, when the JVM first initializes the class. The
 * class carries NotNull(notEmpty = true) from the verify package, and syncedPgKey alone carries
 * Ignore. Getters and setters store and return references without copying.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;

@NotNull(notEmpty = true)

public class PartyGroupCreateBean {
    private String opId;

    private SourceDataStruct partyGroup;
    private SourceDataStruct partyGroupKey;
    /**
     * This is the only field here marked Ignore; the other five fields carry no field-level
     * annotation.
     */
    @Ignore
    private List<SyncedPgKey> syncedPgKey;

    private WrapedPgKey wrapedPgKey;

    private String opCode;


    static {
        // A static initializer runs once per class loader, when the class is first initialized, so
        // this call happens before the first instance is constructed.
        VerifyUtil.init(PartyGroupCreateBean.class);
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

    public List<SyncedPgKey> getSyncedPgKey() {
        return syncedPgKey;
    }

    /**
     * The caller's list is kept as is, so entries added to it after this call also appear in the
     * bean.
     */
    public void setSyncedPgKey(List<SyncedPgKey> syncedPgKey) {
        this.syncedPgKey = syncedPgKey;
    }

    public WrapedPgKey getWrapedPgKey() {
        return wrapedPgKey;
    }

    public void setWrapedPgKey(WrapedPgKey wrapedPgKey) {
        this.wrapedPgKey = wrapedPgKey;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opid) {
        this.opId = opid;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    @Override
    public String toString() {
        // Prints every field, syncedPgKey included; null fields print as null.
        return "PartyGroupCreateBean{" +
                "opId='" + opId + '\'' +
                ", partyGroup=" + partyGroup +
                ", partyGroupKey=" + partyGroupKey +
                ", syncedPgKey=" + syncedPgKey +
                ", wrapedPgKey=" + wrapedPgKey +
                ", opCode='" + opCode + '\'' +
                '}';
    }
}
