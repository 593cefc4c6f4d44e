/*
 * Holds seven String fields: appID, ciD, sn and cgID alongside a sync key ID, algorithm and public
 * key. The class is annotated @NotNull(notEmpty = true) and handed to VerifyUtil.init on first
 * initialization, and toString gives its JSON form. Its key fields are named skID and skAlg,
 * whereas ReqSyncWrapKey uses skeyID and skA for the same commented meanings.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class SyncPubKey {

    static {
        // Runs once at class initialization, before any instance exists.
        VerifyUtil.init(SyncPubKey.class);
    }

    /**
     * Like ciD, sn and cgID below, this field has no check in this class; any String, null
     * included, is stored as set.
     */
    private String appID;

    private String ciD;

    private String sn;

    private String cgID;

    //同步密钥id
    private String skID;

    //同步密钥算法
    private String skAlg;

    //同步密钥公钥
    private String skPub;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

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

    public String getCgID() {
        return cgID;
    }

    public void setCgID(String cgID) {
        this.cgID = cgID;
    }

    public String getSkID() {
        return skID;
    }

    public void setSkID(String skID) {
        this.skID = skID;
    }

    public String getSkAlg() {
        return skAlg;
    }

    public void setSkAlg(String skAlg) {
        this.skAlg = skAlg;
    }

    public String getSkPub() {
        return skPub;
    }

    public void setSkPub(String skPub) {
        this.skPub = skPub;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
        }

        return "";
    }
}
