/*
 * Pairs a chip group ID with a terminal identifier in two String fields with plain accessors; the
 * class is annotated @NotNull(notEmpty = true), passes itself to VerifyUtil.init when first
 * initialized, and prints itself as JSON, falling back to an empty string when serialization
 * throws JSONException.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class EntityInfo {


    /**
     * 芯片组ID
     */
    private String cgID;

    /**
     * 终端标识
     * */
    private String adID;


    public String getCgID() {
        return cgID;
    }

    public void setCgID(String cgID) {
        this.cgID = cgID;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    static {
        VerifyUtil.init(EntityInfo.class);
    }

    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
            return "";
        }
    }
}
