/*
 * Groups descriptive fields as strings: cT, appID, pgID, the party group key version pgkVer, the
 * suite names kcSuit and dataCipherSuit, dkenc, and a hash with its hashAlg. Because pgkVer is
 * text, it does not match the Long versions used by the key provider interfaces without
 * conversion. toString returns JSON or an empty string when serialization fails, and the class
 * registers with VerifyUtil when it loads.
 */
package com.ralvalor.safecenter.secret.struct.v1;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class Meta {
    private String cT;
    private String appID;
    private String pgID;
    private String pgkVer;
    private String kcSuit;
    private String dkenc;
    private String dataCipherSuit ;
    /**
     * Pairs with hash below: hashAlg names the algorithm the hash value was produced with.
     */
    private String hashAlg;
    private String hash;

    public String getCT() {
        return cT;
    }

    public void setCT(String cT) {
        this.cT = cT;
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

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException e) {
            return "";
        }
    }

    static {
        VerifyUtil.init(Meta.class);
    }
}
