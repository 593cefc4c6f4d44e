/*
 * Maps one row of t_backup_record through Nutz DAO annotations, logging a single backup-restore
 * event. It stores the backup card's serial number and two pairs of device values: the chip number
 * and SM2 signing-certificate SN of the device the backup came from, and the same pair for the
 * device it was restored onto. A creation time completes the row. The fields are plain values with
 * getters and setters, and the Java side does not check the @ColDefine widths: 32 for the card SN,
 * 64 for chip numbers and 16 for certificate SNs.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 备份恢复记录表
 */
@Table("t_backup_record")
@Comment("备份恢复记录表")
public class TBackupRecord {

    /**
     * auto = false means Nutz expects the caller to set a unique id before insert rather than
     * generating one.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private long id;

    /**
     * 备份卡序列号
     */
    @Column("c_sn")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("备份卡序列号")
    private String sn;
    /**
     * 备份卡备份设备芯片号
     */
    @Column("c_backup_chip_no")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("备份设备芯片号")
    private String backupChipNo;
    /**
     * 备份卡备份设备SM2签名证书SN
     */
    @Column("c_backup_chip_sn")
    @ColDefine(type = ColType.VARCHAR, width = 16, notNull = true)
    @Comment("备份设备SM2签名证书sn")
    private String backupChipSn;
    /**
     * 恢复设备芯片号
     */
    @Column("c_restore_chip_no")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("恢复设备芯片号")
    private String restoreChipNo;
    /**
     * 恢复设备SM2签名证书sn
     */
    @Column("c_restore_chip_sn")
    @ColDefine(type = ColType.VARCHAR, width = 16, notNull = true)
    @Comment("恢复设备SM2签名证书sn")
    private String restoreChipSn;
    /**
     * 创建时间
     */
    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 5, notNull = true)
    @Comment("创建时间")
    private long time;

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

    /**
     * The backupChipNo/backupChipSn pair describes the source device. The
     * restoreChipNo/restoreChipSn pair further down describes the target device, so the two pairs
     * must not be mixed up when a record is filled.
     */
    public String getBackupChipNo() {
        return backupChipNo;
    }

    public void setBackupChipNo(String backupChipNo) {
        this.backupChipNo = backupChipNo;
    }

    public String getBackupChipSn() {
        return backupChipSn;
    }

    public void setBackupChipSn(String backupChipSn) {
        this.backupChipSn = backupChipSn;
    }

    public String getRestoreChipNo() {
        return restoreChipNo;
    }

    public void setRestoreChipNo(String restoreChipNo) {
        this.restoreChipNo = restoreChipNo;
    }

    public String getRestoreChipSn() {
        return restoreChipSn;
    }

    public void setRestoreChipSn(String restoreChipSn) {
        this.restoreChipSn = restoreChipSn;
    }

    /**
     * time is a primitive long here, so an unset time reads as 0 rather than null, unlike
     * TBackupCard.getTime.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
