/*
 * Holds an identity, the algorithm name encAlg and the encrypted value encSyncPri. Unlike the
 * other v1 structs, it has no @NotNull marker and registers nothing with VerifyUtil. toString
 * still yields JSON, or an empty string on failure.
 */
package com.ralvalor.safecenter.secret.struct.v1;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;

public class SkPriKey {
    private String identity;
    private String encAlg;
    private String encSyncPri;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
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
        } catch (JSONException e) {
            return "";
        }
    }
}
