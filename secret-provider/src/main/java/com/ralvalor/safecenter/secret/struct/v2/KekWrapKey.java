/*
 * Records a wrap key encrypted under a key-encryption key. Alongside it sit the struct version,
 * the chip group ID, the wrap key version and algorithm, and the ID and algorithm of the
 * key-encryption key. Every field is a String stored and returned unchanged, so callers decide how
 * the encrypted key is encoded. The class is annotated @NotNull(notEmpty = true), passes itself to
 * VerifyUtil.init once at class initialization, and prints itself as JSON.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class KekWrapKey {

    /**
     * 版本
     */
    private String ver;

    /**
     * 芯片组ID
     */
    private String cgID;

    /**
     * 包裹密钥版本
     */
    private String wkVer;

    /**
     * 包裹密钥加密算法
     */
    private String wkAlg;

    /**
     * 密钥加密密钥ID
     */
    private String kekID;

    /**
     * 密钥加密密钥算法标识
     */
    private String kekAlg;

    /**
     * 密钥加密密钥加密的包裹密钥
     */
    private String kekWrapKey;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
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

    public String getKekID() {
        return kekID;
    }

    public void setKekID(String kekID) {
        this.kekID = kekID;
    }

    public String getKekAlg() {
        return kekAlg;
    }

    public void setKekAlg(String kekAlg) {
        this.kekAlg = kekAlg;
    }

    public String getKekWrapKey() {
        return kekWrapKey;
    }

    /**
     * Stores the value as given, and nothing here checks that it matches wkAlg or kekAlg.
     */
    public void setKekWrapKey(String kekWrapKey) {
        this.kekWrapKey = kekWrapKey;
    }

    static {
        VerifyUtil.init(KekWrapKey.class);
    }

    /**
     * Returns an empty string instead of throwing when JSON conversion fails.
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
