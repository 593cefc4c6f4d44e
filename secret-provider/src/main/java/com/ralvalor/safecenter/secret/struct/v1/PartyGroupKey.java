/*
 * Describes one party group key version without holding the key: appID, creatorCgID, pgID,
 * creatorCID, the version pgkVer, the algorithm pgkAlg, the key hash pgKeyHash with its hashAlg,
 * and the strings cT and uT. pgkVer is a string, while the provider interfaces index versions by
 * Long. toString yields JSON or an empty string on failure, and VerifyUtil.init registers the
 * class when it loads.
 */
package com.ralvalor.safecenter.secret.struct.v1;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class PartyGroupKey {
    private String appID;
    private String creatorCgID;
    private String pgID;
    private String creatorCID;
    private String pgkVer;
    private String pgkAlg;
    /**
     * Hash of the key, read together with hashAlg. The key value itself has no field in this
     * class.
     */
    private String pgKeyHash;
    private String hashAlg;
    private String cT;
    private String uT;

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

    public void setPgKeyHash(String pgKeyHash) {
        this.pgKeyHash = pgKeyHash;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    /**
     * The accessors here are named getCT/setCT, while CellGroupStruct and PartyGroupStruct use
     * getcT/setcT for a field of the same name.
     */
    public String getCT() {
        return cT;
    }

    public void setCT(String cT) {
        this.cT = cT;
    }

    public String getUT() {
        return uT;
    }

    public void setUT(String uT) {
        this.uT = uT;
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
        VerifyUtil.init(PartyGroupKey.class);
    }
}
