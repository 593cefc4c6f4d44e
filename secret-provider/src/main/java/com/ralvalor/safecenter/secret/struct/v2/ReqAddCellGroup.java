/*
 * Holds four String fields with plain getters and setters, under a class-level @NotNull(notEmpty =
 * true) and a VerifyUtil.init call made when the class is first initialized; toString renders an
 * instance as JSON.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class ReqAddCellGroup {

    static {
        // The static block runs once per class initialization, before the first instance exists.
        VerifyUtil.init(ReqAddCellGroup.class);
    }

    //请求申请组密钥人员ciD
    private String ciD;

    //请求申请组密钥人员sN
    private String sn;

    //组约束
    private String appID;

    //组ID
    private String cgID;

    public String getCiD() {
        return ciD;
    }

    public void setCiD(String ciD) {
        this.ciD = ciD;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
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
        } catch (JSONException ignored) {
        }

        // Reached only after a JSONException, so printing this object shows "" in that case
        // instead of throwing.
        return "";
    }
}
