/*
 * Holds one application's record as a serializable bean with plain getters and setters and no
 * checks. The test receives these objects from IAuthService.getAppInfoBatch over RPC, filled
 * either from the database or from a Redis cache hash.
 */
package com.ralvalor.safecenter.oauth.service.pojo;

import java.io.Serializable;

/**
 * 应用信息（t_open_app_info 一行）
 */
public class AppInfo implements Serializable {

    /**
     * Fixed so that both ends of Java serialization agree on the class version.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String name;
    /**
     * The Redis cache hash the test reads uses the same field names, such as secretKey and name.
     */
    private String secretKey;
    private String pkgName;
    private String pkgSign;
    private int suit;
    private int type;
    /**
     * Kept as long because the test's seeded value 1700000000000 is far above the int maximum of
     * 2147483647.
     */
    private long time;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgSign() {
        return pkgSign;
    }

    public void setPkgSign(String pkgSign) {
        this.pkgSign = pkgSign;
    }

    public int getSuit() {
        return suit;
    }

    public void setSuit(int suit) {
        this.suit = suit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
