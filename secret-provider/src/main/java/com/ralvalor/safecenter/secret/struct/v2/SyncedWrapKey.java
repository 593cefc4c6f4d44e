/*
 * Holds seven String fields for a synced work key, with getters, setters and a JSON toString. It
 * shares ver, cgID, wkVer, skID and skAlg with SyncedPgKey, and like that class is annotated
 * @NotNull(notEmpty = true) and passed to VerifyUtil.init on class initialization. Version fields
 * are Strings, so any ordering of them is textual unless a caller parses them.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class SyncedWrapKey {

    static {
        // Runs once when the class is initialized, before any instance exists.
        VerifyUtil.init(SyncedWrapKey.class);
    }

    //版本号
    private String ver;

    //创建者cgID
    private String cgID;

    //工作密钥版本
    private String wkVer;

    //工作密钥密钥算法
    private String wkAlg;

    //同步密钥id
    private String skID;

    //同步密钥算法
    private String skAlg;

    //同步工作密钥
    private String syncedWrapKey;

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

    public String getSyncedWrapKey() {
        return syncedWrapKey;
    }

    public void setSyncedWrapKey(String syncedWrapKey) {
        // Stored as given; nothing here ties it to wkAlg or skAlg.
        this.syncedWrapKey = syncedWrapKey;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
        }

        // Only a JSONException leads here, and it turns the failure into an empty string.
        return "";
    }
}
