/*
 * Carries one chip group: its identifiers and versions, the creator chip, the key agreement
 * algorithm, a list of ChipInfos entries, and two text fields, ct and ut. Every field is a String
 * except the list, and the accessors store and return values unchanged. Like the other structs
 * here, it is annotated @NotNull(notEmpty = true), passes its class to VerifyUtil.init when first
 * initialized, and renders itself as JSON through JsonMapper in toString.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

import java.util.List;

/**
 * 用于存放芯片组
 */
@NotNull(notEmpty = true)
public class CellGroupStruct {

    /**
     * 调用接口的应用ID
     */
    private String appID;

    /**
     * 芯片组ID
     */
    private String cgID;

    /**
     * 签名SN
     */
    private String sn;
    /**
     * 芯片组版本
     * */
    private String cgVer;
    /**
     * 芯片组包裹密钥的版本
     * */
    private String wkVer;
    /**
     * 创建该芯片组的芯片ID
     * */
    private String creatorCID;
    /**
     * 芯片组下的终端标识列表
     * */
    private String agID;
    /**
     * 密钥协商算法
     * */
    private String skAlg;
    /**
     * 芯片集合
     * */
    private List<ChipInfos> chipInfos;
    /**
     * Kept as free text like the other fields, and this class neither parses nor checks its
     * format.
     */
    private String ct;
    private String ut;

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

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * struct.
     */
    public List<ChipInfos> getChipInfos() {
        return chipInfos;
    }

    /**
     * Keeps the given reference as it is, and this setter accepts a null or empty list.
     */
    public void setChipInfos(List<ChipInfos> chipInfos) {
        this.chipInfos = chipInfos;
    }

    public String getWkVer() {
        return wkVer;
    }

    public void setWkVer(String wkVer) {
        this.wkVer = wkVer;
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

    static {
        VerifyUtil.init(CellGroupStruct.class);
    }

    /**
     * Serializes the struct to JSON. A JSONException yields an empty string instead of
     * propagating, so an empty result means the conversion failed.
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
