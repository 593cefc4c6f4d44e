/*
 * Holds metadata for data protected under a party group key. It keeps the creation timestamp, app
 * ID, party group ID and key version, the party group key encrypted with a key-encryption key
 * along with that cipher suite, the data cipher suite, and a digest with its algorithm. All fields
 * are Strings that the accessors move without checks, and this class does not compute the digest.
 * The class is annotated @NotNull(notEmpty = true), passes itself to VerifyUtil.init at class
 * initialization, and prints itself as JSON.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class Meta {

    /**
     * 创建时间戳
     */
    private String ct;

    /**
     * 调用应用ID
     */
    private String appID;

    /**
     * 派对组ID
     */
    private String pgID;

    /**
     * 派对组密钥版本
     */
    private String pgkVer;

    /**
     * 用KEK加密派对组密钥使用的加密算法套件
     */
    private String kcSuit;

    /**
     * 用KEK加密密钥派对组密钥
     * */
    private String dkenc;

    /**
     * 用对应的数据的加密算法算法套件
     * */
    private String dataCipherSuit;

    /**
     * 摘要算法
     * */
    private String hashAlg;

    /**
     * 元数据的摘要值
     * */
    private String hash;

    public String getCt() {
        return ct;
    }

    /**
     * This setter is spelled setCT with a capital T while the getter is getCt, so callers, and any
     * code that finds setters by name, must use setCT.
     */
    public void setCT(String ct) {
        this.ct = ct;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPgID() {
        return pgID;
    }

    public void setPgID(String pgID) {
        this.pgID = pgID;
    }

    public String getPgkVer() {
        return pgkVer;
    }

    public void setPgkVer(String pgkVer) {
        this.pgkVer = pgkVer;
    }

    public String getKcSuit() {
        return kcSuit;
    }

    public void setKcSuit(String kcSuit) {
        this.kcSuit = kcSuit;
    }

    public String getDkenc() {
        return dkenc;
    }

    public void setDkenc(String dkenc) {
        this.dkenc = dkenc;
    }

    public String getDataCipherSuit() {
        return dataCipherSuit;
    }

    public void setDataCipherSuit(String dataCipherSuit) {
        this.dataCipherSuit = dataCipherSuit;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    static {
        VerifyUtil.init(Meta.class);
    }

    /**
     * Falls back to an empty string when JsonMapper throws JSONException.
     */
    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
            return "";
        }
    }
}
