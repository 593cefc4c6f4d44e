/*
 * Holds three strings, id, appID and type, behind plain getters and setters; the class carries
 * @NotNull(notEmpty = true), and its static block passes the class to VerifyUtil.init once, when
 * the class loads.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

/**
 * 销毁信息（type C实体，P党群组）
 */
@NotNull(notEmpty = true)
public class DestroyInfo {

    private String id;
    private String appID;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        VerifyUtil.init(DestroyInfo.class);
    }
}
