/*
 * Carries a request for an entity to quit a party group: an operation id and code plus two
 * SourceDataStruct values, one with the quit details and one with the party group. VerifyUtil.init
 * is given the class once, in the static block at class initialization, and plain accessors move
 * the values in and out.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

@NotNull(notEmpty = true)

public class EntityQuitBean {

    private String opId;
    /**
     * These are two separate structs; setting one never touches the other.
     */
    private SourceDataStruct quitInfo;
    private SourceDataStruct partyGroup;
    private String opCode;

    static {
        VerifyUtil.init(EntityQuitBean.class);
    }

    public SourceDataStruct getPartyGroup() {
        return partyGroup;
    }

    public void setPartyGroup(SourceDataStruct partyGroup) {
        this.partyGroup = partyGroup;
    }

    public SourceDataStruct getQuitInfo() {
        return quitInfo;
    }

    public void setQuitInfo(SourceDataStruct quitInfo) {
        this.quitInfo = quitInfo;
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
        return "EntityQuitBean{" +
                "opId='" + opId + '\'' +
                ", quitInfo=" + quitInfo +
                ", partyGroup=" + partyGroup +
                ", opCode='" + opCode + '\'' +
                '}';
    }
}
