/*
 * Maps table t_region_restore_record. Each row is one restore of a private region from a backup
 * card and holds the card number, the chip number and SN of both the restoring device and the
 * backup device, the region ID, a restore status and the last operation time. The caller sets id
 * because @Id(auto = false) is used, and the fields are filled only through the setters.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 *@Description:恢复记录
 */
@Table(value = "t_region_restore_record")
@Comment(value = "私有域恢复记录表")
public class TRegionRestoreRecord {
    //主键
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键、唯一")
    private long id;
    //备份卡号
    @Column("c_back_no")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("备份卡号")
    private String backNo;
    //恢复SE芯片卡号
    @Column("c_restore_chip_no")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("恢复设备芯片卡号")
    private String restoreChipNo;
    //恢复设备SN
    @Column("c_restore_sn")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("复恢设备SN")
    private String restoreSn;

    //备份SE芯片卡号
    @Column("c_back_chip_no")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("备份设备芯片卡号")
    private String backChipNo;

    //备份设备SN
    @Column("c_back_sn")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("备份设备SN")
    private String backSn;
    //所属私有域
    @Column("n_region_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("私有域id，对应t_region表n_id字段")
    private long regionId ;

    //状态
    @Column("n_status")
    @ColDefine(type = ColType.INT, width = 4, notNull = true)
    @Comment("恢复状态；1-未恢复，2-已恢复")
    private int status ;
    //最后操作时间
    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 20,notNull = true)
    @Comment("最后操作时间")
    private long time;

    /**
     * Nothing generates id, so two records given the same value collide on the primary key.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBackNo() {
        return backNo;
    }

    public void setBackNo(String backNo) {
        this.backNo = backNo;
    }

    /**
     * restoreChipNo and restoreSn belong to the restoring device, and backChipNo and backSn to the
     * backup device. All four are 64-character NOT NULL strings.
     */
    public String getRestoreChipNo() {
        return restoreChipNo;
    }

    public void setRestoreChipNo(String restoreChipNo) {
        this.restoreChipNo = restoreChipNo;
    }

    public String getRestoreSn() {
        return restoreSn;
    }

    public void setRestoreSn(String restoreSn) {
        this.restoreSn = restoreSn;
    }

    public String getBackChipNo() {
        return backChipNo;
    }

    public void setBackChipNo(String backChipNo) {
        this.backChipNo = backChipNo;
    }

    public String getBackSn() {
        return backSn;
    }

    public void setBackSn(String backSn) {
        this.backSn = backSn;
    }

    /**
     * A plain long. The link to t_region given in the column comment is neither enforced nor
     * loaded here.
     */
    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    /**
     * An int defaults to 0, which is not one of the two statuses the column comment lists. A
     * record inserted without calling setStatus therefore stores a value outside that list.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Like status, a primitive, so an unset time is stored as 0 in the NOT NULL column.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
