/*
 * Request body for quitting every group at once, carrying an op id, an op code and a list of
 * Groupinfo entries, with the class-level NotNull(notEmpty = true) rule.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

import java.util.List;

/**
 * 退出全部党群组
 */
@NotNull(notEmpty = true)
public class QuitAllGroupsBean {

    private String opId;
    private List<Groupinfo> groups;
    private String opCode;

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public List<Groupinfo> getGroups() {
        return groups;
    }

    public void setGroups(List<Groupinfo> groups) {
        this.groups = groups;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    static {
        // Runs once, when the class is initialized, so VerifyUtil.init is called before the first
        // instance is created or checked.
        VerifyUtil.init(QuitAllGroupsBean.class);
    }
}
