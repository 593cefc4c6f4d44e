/*
 * Carries one cell group record as strings: appID, cgID, the version cgVer, creatorCID,
 * defaultPgID, agID, skAlg, cT and uT, plus the member chips as a ChipInfos list. toString
 * serializes the whole object with JsonMapper and returns an empty string if that fails, so a
 * failed serialization looks like empty output. The @NotNull(notEmpty = true) marker and the
 * static VerifyUtil.init call register the class for verification.
 */
package com.ralvalor.safecenter.secret.struct.v1;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

import java.util.List;

@NotNull (notEmpty = true)
public class CellGroupStruct {
    private String appID;
    private String cgID;
    private String cgVer;
    private String creatorCID;
    private String defaultPgID;
    private String agID;
    private String skAlg;
    private String cT;
    private String uT;

    // The setter stores the caller's list object, so later changes to that list show up here. The
    // nested ChipInfos entries are serialized inline by toString.
    private List<ChipInfos> chipInfos;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getCgID() {
        return cgID;
    }

    public void setCgID(String cgID) {
        this.cgID = cgID;
    }

    public String getCgVer() {
        return cgVer;
    }

    public void setCgVer(String cgVer) {
        this.cgVer = cgVer;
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

    public String getSkAlg() {
        return skAlg;
    }

    public void setSkAlg(String skAlg) {
        this.skAlg = skAlg;
    }

    public List<ChipInfos> getChipInfos() {
        return chipInfos;
    }

    public void setChipInfos(List<ChipInfos> chipInfos) {
        this.chipInfos = chipInfos;
    }

    public String getDefaultPgID() {
        return defaultPgID;
    }

    public void setDefaultPgID(String defaultPgID) {
        this.defaultPgID = defaultPgID;
    }

    public String getcT() {
        return cT;
    }

    public void setcT(String cT) {
        this.cT = cT;
    }

    public String getuT() {
        return uT;
    }

    public void setuT(String uT) {
        this.uT = uT;
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException e) {
            // Unlike SourceDataStruct, this class caches nothing, so every call serializes again.
            return "";
        }
    }

    static {
        // Registration happens when the class is initialized, before any instance is built.
        VerifyUtil.init(CellGroupStruct.class);
    }
}
