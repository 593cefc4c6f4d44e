/*
 * Holds one party group record as plain String fields plus a map from cgID keys to lists of
 * EntityInfo, with a getter and setter for each field. The class carries @NotNull(notEmpty = true)
 * and is handed to VerifyUtil.init when it is first initialized, and toString renders an instance
 * as JSON. No method checks or changes a value; every setter just stores what it is given.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

import java.util.List;
import java.util.Map;

@NotNull(notEmpty = true)
public class PartyGroupStruct {

    static {
        // Runs once, when the JVM initializes the class, so VerifyUtil.init sees the class before
        // the first instance exists.
        VerifyUtil.init(PartyGroupStruct.class);
    }

    //组约束
    private String appID;

    //组ID
    private String pgID;

    //组版本
    private String pgVer;

    //创建者ciD
    private String creatorCID;

    //创建者cgID
    private String creatorCgID;

    //创建者sN
    private String sn;

    //授权cgID
    private String agID;

    //创建时间
    private String ct;

    //修改时间
    private String ut;

    //允许加入的cgID以及服务实例
    private Map<String, List<EntityInfo>> cgIDs;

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

    public String getCreatorCID() {
        return creatorCID;
    }

    public void setCreatorCID(String creatorCID) {
        this.creatorCID = creatorCID;
    }

    public String getAgID() {
        return agID;
    }

    public void setAgID(String agID) {
        this.agID = agID;
    }

    /**
     * Returns the stored map itself, so a caller's changes to it or its lists show up in this
     * object.
     */
    public Map<String, List<EntityInfo>> getCgIDs() {
        return cgIDs;
    }

    /**
     * Keeps the caller's map reference, not a copy; null is stored as given.
     */
    public void setCgIDs(Map<String, List<EntityInfo>> cgIDs) {
        this.cgIDs = cgIDs;
    }

    public String getPgVer() {
        return pgVer;
    }

    public void setPgVer(String pgVer) {
        this.pgVer = pgVer;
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

    public String getCreatorCgID() {
        return creatorCgID;
    }

    public void setCreatorCgID(String creatorCgID) {
        this.creatorCgID = creatorCgID;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
        }

        // Reached only when toJson throws JSONException, so a failed serialization yields ""
        // instead of an exception; any other exception still propagates.
        return "";
    }
}
