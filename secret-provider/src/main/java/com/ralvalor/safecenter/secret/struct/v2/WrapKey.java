/*
 * Describes one work key through group and creator identifiers, version, algorithm, and a hash
 * with its hash algorithm, all as Strings with plain accessors; no field holds key material. The
 * class is annotated @NotNull(notEmpty = true), is passed to VerifyUtil.init when first
 * initialized, and renders itself as JSON in toString. Nothing here computes or compares wkHash;
 * it is stored exactly as set.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class WrapKey {

    static {
        // Executes once at class initialization, ahead of the first instance.
        VerifyUtil.init(WrapKey.class);
    }

    //组约束
    private String appID;

    //组ID
    private String cgID;

    //创建者ciD
    private String creatorCID;

    //工作密钥创建者 sn
    private String sn;

    //工作密钥版本
    private String wkVer;

    //工作密钥算法
    private String wkAlg;

    //工作密钥Hash
    private String wkHash;

    //工作密钥Hash算法
    private String hashAlg;

    /**
     * This is a plain String with no comment in this class; no time format is parsed or enforced
     * here.
     */
    private String ct;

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

    public String getCreatorCID() {
        return creatorCID;
    }

    public void setCreatorCID(String creatorCID) {
        this.creatorCID = creatorCID;
    }

    public String getWkVer() {
        return wkVer;
    }

    public void setWkVer(String wkVer) {
        this.wkVer = wkVer;
    }

    public String getWkAlg() {
        return wkAlg;
    }

    public void setWkAlg(String wkAlg) {
        this.wkAlg = wkAlg;
    }

    public String getWkHash() {
        return wkHash;
    }

    public void setWkHash(String wkHash) {
        this.wkHash = wkHash;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
        }

        // Reached only on JSONException, so callers see "" instead of an error.
        return "";
    }
}
