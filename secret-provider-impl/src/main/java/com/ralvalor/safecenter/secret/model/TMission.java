/*
 * Maps table t_mission, a to-do item that ties an application ID, a third-party entity ID, a
 * device SN and a party group ID to a numeric type, a mission identifier mid and a creation time.
 * Only the default constructor exists, so rows are filled through the setters.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 待办事项信息表
 */
@Table(value = "t_mission")
@Comment(value = "待办事项信息表")
public class TMission {

    @Id
    @Column("n_id")
    @Comment("主键")
    private long id;

    @Column("c_app_id")
    @ColDefine(width = 64, notNull = true)
    @Comment("应用标识")
    private String appID;

    @Column("c_entity_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("第三方实体标识")
    private String entityId;

    /**
     * This SN column is 16 characters wide, the same as the one in t_kek.
     */
    @Column("c_sn")
    @ColDefine(width = 16, notNull = true)
    @Comment("设备标识")
    private String sn;

    @Column("c_partygroup_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("共享圈标识")
    private String partyGroupId;

    /**
     * Stored as an int in a width-4 column; the values and what they mean are not defined in this
     * class.
     */
    @Column("n_type")
    @ColDefine(width = 4, notNull = true)
    @Comment("待办事项类型")
    private int type;

    //待办事项标识
    @Column("n_mid")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("待办事项标识")
    private long mid;

    //创建时间
    @Column("n_create_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("创建时间")
    private long createTime;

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

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPartyGroupId() {
        return partyGroupId;
    }

    public void setPartyGroupId(String partyGroupId) {
        this.partyGroupId = partyGroupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    /**
     * Returns 0 until set. The column is NOT NULL, but a primitive long can never be null, so an
     * unset time is stored as 0 and the insert does not fail.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
