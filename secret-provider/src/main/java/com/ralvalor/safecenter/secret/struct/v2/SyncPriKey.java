/*
 * Holds three String fields for an encrypted sync private key, with getters, setters and a JSON
 * toString. It carries no @NotNull annotation and no VerifyUtil.init call.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;

public class SyncPriKey {

    //kek
    private String kekID;

    //密钥算法
    private String encAlg;

    //同步私钥密钥
    private String encSyncPri;

    public String getKekID() {
        return kekID;
    }

    public void setKekID(String kekID) {
        this.kekID = kekID;
    }

    public String getEncAlg() {
        return encAlg;
    }

    public void setEncAlg(String encAlg) {
        this.encAlg = encAlg;
    }

    public String getEncSyncPri() {
        return encSyncPri;
    }

    public void setEncSyncPri(String encSyncPri) {
        this.encSyncPri = encSyncPri;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
        }

        // Falls back to "" when toJson throws JSONException.
        return "";
    }
}
