/*
 * Maps one row of t_device, a device's membership in a sync circle. A row holds the device's SN
 * and chip ID, the circle's long id, when and how the device was added and which device confirmed
 * it. It also holds the start and end version numbers of its sync range with their times, the
 * owning entity and app, and a deregistration status. The full constructor sets thirteen fields
 * and fixes status at 1, meaning not deregistered. The no-arg constructor leaves status at 0, so a
 * row built that way carries 0 unless setStatus is called.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 设备数据表操作实体。只针对t_device表数据库操作有效。
 */
@Table("t_device")
@Comment("设备数据表")
public class TDevice {

    /**
     * With auto = false Nutz does not generate n_id, so it must be assigned before insert.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private long id;

    /**
     * 设备标识。
     */
    @Column("c_sn")
    @ColDefine(width = 16, notNull = true)
    @Comment("设备标识")
    private String sn;

    /**
     * 同步圈标识。
     */
    @Column("n_cellgroup_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("同步圈标识")
    private long cellGroupID;

    /**
     * 设备芯片标识。
     */
    @Column("c_chip_id")
    @ColDefine(width = 32, notNull = true)
    @Comment("设备芯片标识")
    private String chipID;

    /**
     * 设备加入同步圈时间。
     */
    @Column("n_add_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("添加时间")
    private long addTime;

    /**
     * 添加类型
     */
    @Column("n_add_type")
    @ColDefine(type = ColType.INT, notNull = true)
    @Comment("添加类型")
    private int addType;

    /**
     * 确认设备标识
     */
    @Column("c_confirm_dev")
    @ColDefine(width = 16, notNull = true)
    @Comment("确认设备标识")
    private String confirmDev;

    /**
     * 同步的起始版本号
     */
    @Column("n_start")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("起始版本号")
    private long start;

    /**
     * 同步的终止版本号
     */
    @Column("n_end")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("终止版本号")
    private long end;

    /**
     * 起始时间。添加设备时，添加设备中设备的起始时间
     */
    @Column("n_start_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("起始时间")
    private long startTime;
    /**
     * 终止时间。终止版本号的时间。
     */
    @Column("n_end_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("终止时间")
    private long endTime;

    /**
     * 第三方实体标识
     */
    @Column("c_entity_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("第三方实体标识")
    private String entityID;

    /**
     * 应用ID
     */
    @Column("c_app_id")
    @ColDefine(width = 64,  notNull = true)
    @Comment("应用标识")
    private String appID;

    /**
     * 注销状态，1-未注销；2-已注销
     */
    @Column("n_status")
    @ColDefine(type = ColType.INT, width = 4, notNull = true)
    @Comment("注销状态，1-未注销；2-已注销")
    private int status;

    /**
     * Empty instance: every long and int is 0 and every String null, including status.
     */
    public TDevice() {
    }

    /**
     * Parameters follow the field order, except that status is not a parameter. id, cellGroupID,
     * addTime, start, end, startTime and endTime are all long, so swapping any two of them
     * compiles silently.
     */
    public TDevice(long id, String sn, long cellGroupID, String chipID, long addTime,
                   int addType, String confirmDev, long start, long end,
                   long startTime, long endTime, String entityID, String appID) {
        this.id = id;
        this.sn = sn;
        this.cellGroupID = cellGroupID;
        this.chipID = chipID;
        this.addTime = addTime;
        this.addType = addType;
        this.confirmDev = confirmDev;
        this.start = start;
        this.end = end;
        this.startTime = startTime;
        this.endTime = endTime;
        this.entityID = entityID;
        this.appID = appID;
        // Every device built through this constructor starts as 1, not deregistered; status 2
        // (deregistered) is only reached later through setStatus.
        this.status = 1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getCellGroupID() {
        return cellGroupID;
    }

    public void setCellGroupID(long cellGroupID) {
        this.cellGroupID = cellGroupID;
    }

    public String getChipID() {
        return chipID;
    }

    public void setChipID(String chipID) {
        this.chipID = chipID;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * addType is a bare int, and the shown code defines no values for it.
     */
    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    /**
     * confirmDev holds the identifier of the confirming device and shares the 16-character width
     * of sn.
     */
    public String getConfirmDev() {
        return confirmDev;
    }

    public void setConfirmDev(String confirmDev) {
        this.confirmDev = confirmDev;
    }

    /**
     * start and end bound the version numbers this device syncs, per the field comments; nothing
     * here keeps start at or below end.
     */
    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * startTime goes with start and endTime with end, per the field comments; the class itself
     * does not derive either time from its version number.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Status codes are 1 not deregistered and 2 deregistered; setStatus accepts any int.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * This setter belongs with getEndTime, which appears above the status accessors.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // status is an int but is wrapped in single quotes, so the output reads status='1';
        // anything parsing this text must expect that.
        return "TDevice{" +
                "id=" + id +
                ", sn='" + sn + '\'' +
                ", cellGroupID=" + cellGroupID +
                ", chipID='" + chipID + '\'' +
                ", addTime=" + addTime +
                ", addType=" + addType +
                ", confirmDev='" + confirmDev + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", entityID='" + entityID + '\'' +
                ", appID='" + appID + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
