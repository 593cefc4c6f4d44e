/*
 * Describes one chip within a chip group: its ID, certificate SN, agreed public key and that key's
 * ID, terminal ID, an add-or-update marker and two wrap-key version strings. The fields are plain
 * Strings, and the accessors pass them through unchanged. The class is annotated @NotNull(notEmpty
 * = true), passes itself to VerifyUtil.init on class initialization, and prints itself as JSON.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

/**
 * 芯片的身份信息
 */
@NotNull(notEmpty = true)
public class ChipInfos {

    /**
     * 芯片ID
     */
    private String ciD;

    /**
     * 芯片证书的SN
     */
    private String sn;

    /**
     * 芯片的agreed公钥的ID
     */
    private String skID;

    /**
     * 芯片的agreed公钥
     */
    private String skPub;

    /**
     * 芯片所属终端ID
     */
    private String cdID;

    /**
     * 标识更新芯片时，是新增还是更新芯片组信息
     */
    private String atype;

    /**
     * 包裹密钥版本
     */
    private String swkver;

    /**
     * 包裹密钥版本
     */
    private String ewkver;

    public String getCiD() {
        return ciD;
    }

    public void setCiD(String ciD) {
        this.ciD = ciD;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSkID() {
        return skID;
    }

    public void setSkID(String skID) {
        this.skID = skID;
    }

    public String getSkPub() {
        return skPub;
    }

    public void setSkPub(String skPub) {
        this.skPub = skPub;
    }

    public String getCdID() {
        return cdID;
    }

    public void setCdID(String cdID) {
        this.cdID = cdID;
    }

    public String getAtype() {
        return atype;
    }

    /**
     * Any string is stored, and this class does not check which values mean add and which mean
     * update.
     */
    public void setAtype(String atype) {
        this.atype = atype;
    }

    public String getSwkver() {
        return swkver;
    }

    /**
     * The field comments describe swkver and ewkver the same way, but each is stored on its own,
     * and this class keeps no relation between them.
     */
    public void setSwkver(String swkver) {
        this.swkver = swkver;
    }

    public String getEwkver() {
        return ewkver;
    }

    public void setEwkver(String ewkver) {
        this.ewkver = ewkver;
    }

    static {
        VerifyUtil.init(ChipInfos.class);
    }

    /**
     * Returns JSON, or an empty string when the mapper throws JSONException.
     */
    @Override
    public String toString() {
        try {
            return JsonMapper.alwaysMapper().toJson(this);
        } catch (JSONException ignored) {
            return "";
        }
    }
}
