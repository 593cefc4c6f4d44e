/*
 * Carries a request to update a party group key: an operation id, the new key data as a
 * SourceDataStruct, a WrapedPgKey and a list of SyncedPgKey entries. Unlike the other request
 * beans in this package, it has no opCode field. The static block passes the class to
 * VerifyUtil.init once, at class initialization, and the class carries the NotNull(notEmpty =
 * true) marking.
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
public class UpdatePGKBean {

    private String opId;
    private SourceDataStruct partyGroupKey;
    private WrapedPgKey wrapedPgKey;
    /**
     * This is the only field carrying the verify package's Ignore annotation; opId, partyGroupKey
     * and wrapedPgKey carry none.
     */
    @Ignore
    private List<SyncedPgKey> syncedPgKey;

    static {
        VerifyUtil.init(UpdatePGKBean.class);
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opid) {
        this.opId = opid;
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

    public List<SyncedPgKey> getSyncedPgKey() {
        return syncedPgKey;
    }

    public void setSyncedPgKey(List<SyncedPgKey> syncedPgKey) {
        this.syncedPgKey = syncedPgKey;
    }

    @Override
    public String toString() {
        // Prints all four fields, syncedPgKey included; null fields print as null.
        return "UpdatePGKBean{" +
                "opId='" + opId + '\'' +
                ", partyGroupKey=" + partyGroupKey +
                ", wrapedPgKey=" + wrapedPgKey +
                ", syncedPgKey=" + syncedPgKey +
                '}';
    }
}
