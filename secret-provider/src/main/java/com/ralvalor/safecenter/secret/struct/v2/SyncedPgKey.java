/*
 * Holds the version, identifier, algorithm and key-text fields of one synced group key as Strings,
 * with plain getters and setters and a JSON toString. The class sits under @NotNull(notEmpty =
 * true) and is passed to VerifyUtil.init when it is first initialized. No version field is parsed
 * here, so comparing two of them with String.compareTo is textual: "10" sorts before "9".
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class SyncedPgKey {

    static {
        // Executes once, on class initialization, before the first instance can be created.
        VerifyUtil.init(SyncedPgKey.class);
    }

    //版本号
    private String ver;

    //群组id
    private String pgID;

    //创建者cgID
    private String cgID;

    //群组密钥的版本
    private String pgkVer;

    //工作密钥版本
    private String wkVer;

    //群组密钥的密钥算法
    private String pgkAlg;

    //同步密钥的id
    private String skID;

    //同步密钥的密钥算法
    private String skAlg;

    //同步后的群组密钥
    private String syncedPgKey;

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

    public String getSyncedPgKey() {
        return syncedPgKey;
    }

    /**
     * Stores the text as given; this class neither decodes it nor checks it against pgkAlg or
     * skAlg.
     */
    public void setSyncedPgKey(String syncedPgKey) {
        this.syncedPgKey = syncedPgKey;
    }

    public String getWkVer() {
        return wkVer;
    }

    public void setWkVer(String wkVer) {
        this.wkVer = wkVer;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
        }

        // Reached only on JSONException, so callers get "" rather than an error.
        return "";
    }
}
