/*
 * Describes one party group as strings: appID, pgID, the version pgVer, creatorCID, agID, cT and
 * uT, with member cell groups listed in cgIDs. A separate v2 PartyGroupStruct is the type
 * IPartyGroupProvider.doQuit takes, so changes here do not affect that type. toString gives JSON
 * or an empty string on failure, and the class registers with VerifyUtil when it loads.
 */
package com.ralvalor.safecenter.secret.struct.v1;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

import java.util.List;

@NotNull(notEmpty = true)
public class PartyGroupStruct {
    private String appID;
    private String pgID;
    private String pgVer;
    private String creatorCID;
    private String agID;
    private String cT;
    private String uT;
    /**
     * Membership is stored as cell group IDs, not entity IDs. The setter keeps the caller's list
     * object rather than a copy.
     */
    private List<String> cgIDs;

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

    public List<String> getCgIDs() {
        return cgIDs;
    }

    public void setCgIDs(List<String> cgIDs) {
        this.cgIDs = cgIDs;
    }

    public String getPgVer() {
        return pgVer;
    }

    public void setPgVer(String pgVer) {
        this.pgVer = pgVer;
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
            return "";
        }
    }

    static {
        VerifyUtil.init(PartyGroupStruct.class);
    }
}
