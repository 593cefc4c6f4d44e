/*
 * Carries a request to remove entities from a party group. It holds an operation id and code, the
 * party group data and its key data, a wrapped group key, a list of SyncedPgKey entries and a map
 * from string keys to lists of string ids. The static block passes the class to VerifyUtil.init
 * once, at class initialization, before any instance is used. Setters store the given references
 * as they are, without copying or checking.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;
import java.util.Map;

@NotNull(notEmpty = true)

public class EntityRemoveBean {
    private String opId;
    private SourceDataStruct partyGroup;
    private SourceDataStruct partyGroupKey;
    /**
     * Of the seven fields, only this one carries the verify package's Ignore annotation, which
     * sets it apart from the class-level NotNull(notEmpty = true) marking.
     */
    @Ignore
    private List<SyncedPgKey> syncedPgKey;
    private WrapedPgKey wrapedPgKey;
    /**
     * The setter keeps the caller's map and its lists without copying, so edits made to them later
     * show through this bean.
     */
    private Map<String, List<String>> cgIDs;
    private String opCode;

    static {
        VerifyUtil.init(EntityRemoveBean.class);
    }

    public SourceDataStruct getPartyGroup() {
        return partyGroup;
    }

    public void setPartyGroup(SourceDataStruct partyGroup) {
        this.partyGroup = partyGroup;
    }

    public List<SyncedPgKey> getSyncedPgKey() {
        return syncedPgKey;
    }

    public void setSyncedPgKey(List<SyncedPgKey> syncedPgKey) {
        this.syncedPgKey = syncedPgKey;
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

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opid) {
        this.opId = opid;
    }

    public Map<String, List<String>> getCgIDs() {
        return cgIDs;
    }

    public void setCgIDs(Map<String, List<String>> cgIDs) {
        this.cgIDs = cgIDs;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    @Override
    public String toString() {
        // Prints all seven fields, including syncedPgKey, despite its Ignore marking; null fields
        // print as the text null.
        return "EntityRemoveBean{" +
                "opId='" + opId + '\'' +
                ", partyGroup=" + partyGroup +
                ", partyGroupKey=" + partyGroupKey +
                ", syncedPgKey=" + syncedPgKey +
                ", wrapedPgKey=" + wrapedPgKey +
                ", cgIDs=" + cgIDs +
                ", opCode='" + opCode + '\'' +
                '}';
    }
}
