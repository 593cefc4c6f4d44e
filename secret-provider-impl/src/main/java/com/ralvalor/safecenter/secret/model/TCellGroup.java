/*
 * Maps one row of t_cellgroup, a sync circle owned by an app ID and a third-party entity ID. Each
 * row carries a change version number, the version and ID of the wrap key, and an ID pointing to
 * the circle's metadata. TDevice and TCellGroupPartyGroupRelation each hold a long cellGroupID
 * column described as the sync circle identifier. The class is a plain carrier with two
 * constructors, accessors and a toString.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/***
 * 同步圈对应实体
 */
@Table("t_cellgroup")
@Comment("同步圈信息")
public class TCellGroup {

    /**
     * Nutz does not generate this key (auto = false); the caller supplies the id through the
     * constructor or setId before insert.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private long id;

    /**
     * 应用标识
     */
    @Column("c_app_id")
    @ColDefine(width = 64, notNull = true)
    @Comment("应用标识")
    private String appID;

    /**
     * 变更版本号
     */
    @Column("n_version")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("变更版本号")
    private long version;

    /**
     * 封装密钥版本
     */
    @Column("n_wrapkey_version")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("封装密钥版本")
    private long wrapKeyVersion;

    /**
     * 封装密钥标识
     */
    @Column("n_wrapkey_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("封装密钥标识")
    private long WrapKeyID;

    /**
     * 元数据标识
     */
    @Column("n_cellgroup_data_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("元数据标识")
    private long CellGroupDataID;

    /**
     * 第三方实体标识
     */
    @Column("c_entity_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("第三方实体标识")
    private String entityID;

    /**
     * Empty constructor: every long starts at 0 and every String at null until the setters run.
     */
    public TCellGroup() {
    }

    /**
     * Fills all seven columns in one call, in the order id, appID, version, wrapKeyVersion,
     * wrapKeyID, cellGroupDataID, entityID. Five of these are long, so swapping two of them still
     * compiles.
     */
    public TCellGroup(long id, String appID, long version, long wrapKeyVersion, long wrapKeyID, long cellGroupDataID, String entityID) {
        this.id = id;
        this.appID = appID;
        this.version = version;
        this.wrapKeyVersion = wrapKeyVersion;
        // The parameter wrapKeyID differs from the field WrapKeyID only in letter case, so this
        // unqualified assignment reaches the field; the same holds for CellGroupDataID on the next
        // line.
        WrapKeyID = wrapKeyID;
        CellGroupDataID = cellGroupDataID;
        this.entityID = entityID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getWrapKeyVersion() {
        return wrapKeyVersion;
    }

    public void setWrapKeyVersion(long wrapKeyVersion) {
        this.wrapKeyVersion = wrapKeyVersion;
    }

    public long getWrapKeyID() {
        return WrapKeyID;
    }

    public void setWrapKeyID(long wrapKeyID) {
        WrapKeyID = wrapKeyID;
    }

    public long getCellGroupDataID() {
        return CellGroupDataID;
    }

    public void setCellGroupDataID(long cellGroupDataID) {
        CellGroupDataID = cellGroupDataID;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    @Override
    public String toString() {
        // Renders all seven fields, with the two String fields in single quotes.
        return "TCellGroup{" +
                "id=" + id +
                ", appID='" + appID + '\'' +
                ", version=" + version +
                ", wrapKeyVersion=" + wrapKeyVersion +
                ", WrapKeyID=" + WrapKeyID +
                ", CellGroupDataID=" + CellGroupDataID +
                ", entityID='" + entityID + '\'' +
                '}';
    }
}
