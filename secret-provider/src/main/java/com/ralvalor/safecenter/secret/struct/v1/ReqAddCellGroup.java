/*
 * Names a cID, an appID and a cgID for a request to join a cell group. toString serializes the
 * request to JSON and returns an empty string on failure. It registers with VerifyUtil when it
 * loads, so the @NotNull(notEmpty = true) marker covers all three fields.
 */
package com.ralvalor.safecenter.secret.struct.v1;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class ReqAddCellGroup {
    private String cID;
    private String appID;
    private String cgID;

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getCgID() {
        return cgID;
    }

    public void setCgID(String cgID) {
        this.cgID = cgID;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException e) {
            return "";
        }
    }

    static {
        VerifyUtil.init(ReqAddCellGroup.class);
    }
}
