/*
 * Holds one group key as ciphertext, with the versions of both the group key and the work key,
 * their algorithms, and group and creator IDs, all as Strings. It shares ver, pgID, cgID, wkVer,
 * pgkVer and pgkAlg with SyncedPgKey but has wkAlg where that class has skID and skAlg. The
 * class-level @NotNull(notEmpty = true) and a VerifyUtil.init call at class initialization apply,
 * and toString emits JSON.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class WrapedPgKey {

    static {
        // Runs a single time when the class is initialized, before any constructor.
        VerifyUtil.init(WrapedPgKey.class);
    }

    //版本号
    private String ver;

    //群组id
    private String pgID;

    //创建者cgID
    private String cgID;

    //工作密钥版本
    private String wkVer;

    //工作密钥算法
    private String wkAlg;

    //群组密钥的版本
    private String pgkVer;

    //群组密钥的密钥算法
    private String pgkAlg;

    //群组密钥密钥密文
    private String wrapedPgKey;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getPgID() {
        return pgID;
    }

    public void setPgID(String pgID) {
        this.pgID = pgID;
    }

    public String getCgID() {
        return cgID;
    }

    public void setCgID(String cgID) {
        this.cgID = cgID;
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

    public String getPgkVer() {
        return pgkVer;
    }

    public void setPgkVer(String pgkVer) {
        this.pgkVer = pgkVer;
    }

    public String getPgkAlg() {
        return pgkAlg;
    }

    public void setPgkAlg(String pgkAlg) {
        this.pgkAlg = pgkAlg;
    }

    public String getWrapedPgKey() {
        return wrapedPgKey;
    }

    public void setWrapedPgKey(String wrapedPgKey) {
        this.wrapedPgKey = wrapedPgKey;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
        }

        // Only a JSONException leads here, and it yields an empty string with the cause dropped.
        return "";
    }
}
