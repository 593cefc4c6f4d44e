/*
 * Describes one chip entry of a cell group: its cID, a skID and the skPub value. toString
 * serializes the entry to JSON and returns an empty string on failure, and the class registers
 * with VerifyUtil when it loads.
 */
package com.ralvalor.safecenter.secret.struct.v1;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class ChipInfos {
    private String cID;
    private String skID;
    private String skPub;

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public String getSkID() {
        return skID;
    }

    public void setSkID(String skID) {
        this.skID = skID;
    }

    /**
     * This getter and setter read and write the field skPub under the name SPub.
     */
    public String getSPub() {
        return skPub;
    }

    public void setSPub(String sPub) {
        this.skPub = sPub;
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
        VerifyUtil.init(ChipInfos.class);
    }
}
