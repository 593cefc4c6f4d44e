/*
 * Describes one public key entry: appID, cID, cgID, the key's skID and skAlg, and the skPub value.
 * It mirrors the skID/skPub pair that ChipInfos keeps per chip and adds the app, the group and the
 * algorithm. toString gives JSON or an empty string on failure, and VerifyUtil.init registers the
 * class when it loads.
 */
package com.ralvalor.safecenter.secret.struct.v1;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class SkPubKey {
    private String appID;
    private String cID;
    private String cgID;
    private String skID;
    private String skAlg;
    /**
     * Here the field and its accessors all use the name skPub, while ChipInfos exposes the same
     * field as SPub.
     */
    private String skPub;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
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
        } catch (JSONException e) {
            return "";
        }
    }

    static {
        VerifyUtil.init(SkPubKey.class);
    }
}
