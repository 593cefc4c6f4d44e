/*
 * Holds the fields of a request to destroy a party group: an operation id, an operation code and
 * the destroy details as a SourceDataStruct. The static block passes the class to VerifyUtil.init
 * once, when the JVM first initializes the class, so it runs before any instance exists. Plain
 * getters and setters carry the values.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

@NotNull(notEmpty = true)
public class DestroyPartyGroupBean {


    private String opId;
    private SourceDataStruct destroyInfo;
    private  String opCode;


    static {
        VerifyUtil.init(DestroyPartyGroupBean.class);
    }

    public SourceDataStruct getDestroyInfo() {
        return destroyInfo;
    }

    public void setDestroyInfo(SourceDataStruct destroyInfo) {
        this.destroyInfo = destroyInfo;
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
        // Null fields print as the text null; opId and opCode are wrapped in single quotes, and
        // destroyInfo is rendered by its own toString.
        return "DestroyPartyGroupBean{" +
                "opId='" + opId + '\'' +
                ", destroyInfo=" + destroyInfo +
                ", opCode='" + opCode + '\'' +
                '}';
    }
}
