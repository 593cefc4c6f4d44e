/*
 * Maps one row of t_chip_syncwrapk_request, a device chip's request to sync the wrap key. Each row
 * is identified by entity ID, chip ID, device SN and app ID. The id and these four columns match
 * the first five columns of TChipAddRequest, with the same widths, but there is no key pair.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 设备同步wrapkey请求信息表。
 */
@Table("t_chip_syncwrapk_request")
@Comment("设备同步wrapkey请求信息")
public class TChipSyncWKRequest {

    /**
     * auto = false, so the id comes from the constructor or setId, not from Nutz.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private long id;

    /**
     * 第三方实体标识
     */
    @Column("c_entity_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("第三方实体标识")
    private String entityID;

    /**
     * 设备芯片标识
     */
    @Column("c_chip_id")
    @ColDefine(width = 32, notNull = true)
    @Comment("设备芯片标识")
    private String chipID;

    /**
     * 设备标识
     */
    @Column("c_sn")
    @ColDefine(width = 16, notNull = true)
    @Comment("设备标识")
    private String sn;

    /**
     * 应用标识
     */
    @Column("c_app_id")
    @ColDefine(width = 64, notNull = true)
    @Comment("应用标识")
    private String appID;

    public TChipSyncWKRequest() {
    }

    /**
     * All four arguments after id are Strings, so the order entityID, chipID, sn, appID must match
     * the parameter list exactly.
     */
    public TChipSyncWKRequest(long id, String entityID, String chipID, String sn, String appID) {
        this.id = id;
        this.entityID = entityID;
        this.chipID = chipID;
        this.sn = sn;
        this.appID = appID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getChipID() {
        return chipID;
    }

    public void setChipID(String chipID) {
        this.chipID = chipID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        // Lists all five fields, quoting the String ones.
        return "TChipSyncWKRequest{" +
                "id=" + id +
                ", entityID='" + entityID + '\'' +
                ", chipID='" + chipID + '\'' +
                ", sn='" + sn + '\'' +
                ", appID='" + appID + '\'' +
                '}';
    }
}
