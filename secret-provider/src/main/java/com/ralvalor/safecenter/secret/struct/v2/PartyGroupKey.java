/*
 * Describes a party group key record: the calling app, the chip group and chip that submitted it,
 * the party group ID, and the key version and algorithm. It also holds a hash of the key with its
 * digest algorithm, a signature SN, and two free-text fields, ct and ut. Only the hash of the key
 * is held here, not the key itself. The accessors store and return each String unchanged. The
 * class is annotated @NotNull(notEmpty = true), passes itself to VerifyUtil.init when first
 * initialized, and renders itself as JSON in toString.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class PartyGroupKey {

    /**
     * 调用接口的应用ID
     */
    private String appID;

    /**
     * 提交创建的芯片组ID
     */
    private String creatorCgID;

    /**
     * 派对组ID
     */
    private String pgID;

    /**
     * 提交创建的芯片ID
     */
    private String creatorCID;

    /**
     * 签名SN
     */
    private String sn;

    /**
     * 派对组密钥版本
     */
    private String pgkVer;

    /**
     * 派对组密钥算法
     */
    private String pgkAlg;

    /**
     * 派对组密钥的hash值
     */
    private String pgKeyHash;

    /**
     * 摘要算法
     */
    private String hashAlg;

    /**
     * Kept as text, and this class does not parse or validate its format.
     */
    private String ct;

    private String ut;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getCreatorCgID() {
        return creatorCgID;
    }

    public void setCreatorCgID(String creatorCgID) {
        this.creatorCgID = creatorCgID;
    }

    public String getPgID() {
        return pgID;
    }

    public void setPgID(String pgID) {
        this.pgID = pgID;
    }

    public String getCreatorCID() {
        return creatorCID;
    }

    public void setCreatorCID(String creatorCID) {
        this.creatorCID = creatorCID;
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

    public String getPgKeyHash() {
        return pgKeyHash;
    }

    /**
     * Stored as given; nothing here recomputes it with hashAlg or compares it to a key.
     */
    public void setPgKeyHash(String pgKeyHash) {
        this.pgKeyHash = pgKeyHash;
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

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    static {
        VerifyUtil.init(PartyGroupKey.class);
    }

    /**
     * Produces JSON through JsonMapper.alwaysMapper(). On JSONException it returns an empty
     * string, so an empty result means serialization failed.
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
