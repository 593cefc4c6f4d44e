/*
 * Carries a request to add entities to a party group: an operation id and code, the party group
 * data, a map from string keys to lists of string ids, and a list of SyncedPgKey entries. The
 * static block passes the class to VerifyUtil.init once, at class initialization, before any
 * instance is built. The class carries the verify package's NotNull(notEmpty = true) marking, and
 * none of its fields is marked Ignore.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;

import java.util.List;
import java.util.Map;

@NotNull(notEmpty = true)
public class EntityAddBean {

    private String opId;
    private SourceDataStruct partyGroup;
    /**
     * Each key maps to a list of ids. The setter keeps the caller's map itself, not a copy, so
     * later changes to that map or its lists show through this bean.
     */
    private Map<String, List<String>> cgIDs;
    private List<SyncedPgKey> syncedPgKey;
    private String opCode;

    static {
        VerifyUtil.init(EntityAddBean.class);
    }

    public SourceDataStruct getPartyGroup() {
        return partyGroup;
    }

    public void setPartyGroup(SourceDataStruct partyGroup) {
        this.partyGroup = partyGroup;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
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

    public List<SyncedPgKey> getSyncedPgKey() {
        return syncedPgKey;
    }

    public void setSyncedPgKey(List<SyncedPgKey> syncedPgKey) {
        this.syncedPgKey = syncedPgKey;
    }

    @Override
    public String toString() {
        // The map and the list are printed by their own toString, so every key, id and SyncedPgKey
        // entry appears in the result; null fields print as null.
        return "EntityAddBean{" +
                "opId='" + opId + '\'' +
                ", partyGroup=" + partyGroup +
                ", cgIDs=" + cgIDs +
                ", syncedPgKey=" + syncedPgKey +
                ", opCode='" + opCode + '\'' +
                '}';
    }
}
