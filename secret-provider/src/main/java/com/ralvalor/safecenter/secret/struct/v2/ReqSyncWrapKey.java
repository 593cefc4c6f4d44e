/*
 * Holds seven String fields for a sync-key request: the requester and group identifiers also found
 * in ReqAddCellGroup, plus a sync key ID, algorithm and public key. It goes through
 * VerifyUtil.init when the class is initialized, and toString serializes it to JSON.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class ReqSyncWrapKey {

    static {
        // Executes a single time at class initialization, ahead of any constructor call.
        VerifyUtil.init(ReqSyncWrapKey.class);
    }

    //请求申请组密钥人员ciD
    private String ciD;

    //请求申请组密钥人员sN
    private String sn;

    //组约束
    private String appID;

    //组ID
    private String cgID;

    //同步密钥ID
    private String skeyID;

    //同步密钥算法
    private String skA;

    //同步密钥公钥
    private String skPub;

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

    public String getSkeyID() {
        return skeyID;
    }

    public void setSkeyID(String skeyID) {
        this.skeyID = skeyID;
    }

    public String getSkA() {
        return skA;
    }

    public void setSkA(String skA) {
        this.skA = skA;
    }

    public String getSkPub() {
        return skPub;
    }

    public void setSkPub(String skPub) {
        // skPub is kept as a String, so any encoding of the key bytes is left to the code that
        // fills it.
        this.skPub = skPub;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
        }

        // Returned when toJson fails with JSONException; the cause is dropped, so an empty string
        // is the only sign of the failure.
        return "";
    }
}
