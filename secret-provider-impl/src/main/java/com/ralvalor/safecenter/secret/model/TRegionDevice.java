/*
 * Maps table t_region_device, which places a device SN in a private region through a numeric
 * region ID. The caller assigns id because @Id(auto = false) is set.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 *@Description:设备所在域
 */
@Table(value = "t_region_device")
@Comment(value = "设备私有域关系表")
public class TRegionDevice {
    //主键
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键、唯一")
    private long id;
    //设备唯一标识
    @Column("c_sn")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("设备SN")
    private String sn;
    //所属私有域标识
    @Column("n_region_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("私有域id，对应t_region表n_id字段")
    private long regionId ;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This SN holds up to 64 characters, wider than the 16-character SN columns of t_kek and
     * t_mission.
     */
    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * A plain long with no relation annotation, so this class neither checks nor loads the
     * referenced row.
     */
    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }
}
