/*
 * Holds four strings, id, cgID, appID and type, behind plain getters and setters with no checks in
 * them. The class carries @NotNull(notEmpty = true), and its static block passes the class to
 * VerifyUtil.init once, when it loads, as the other structs here do.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

/**
 * 退出信息（type 1退出实体，2退出党群组）
 */
@NotNull(notEmpty = true)
public class QuitInfo {

    private String id;
    private String cgID;
    private String appID;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCgID() {
        return cgID;
    }

    public void setCgID(String cgID) {
        this.cgID = cgID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    static {
        VerifyUtil.init(QuitInfo.class);
    }
}
