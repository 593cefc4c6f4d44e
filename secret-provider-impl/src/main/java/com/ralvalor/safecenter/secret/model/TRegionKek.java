/*
 * Maps table t_region_kek, which stores an encrypted KEK as text together with the SN of the
 * restoring device, the backup card number, the backup device SN and a time. Only the default
 * constructor exists, and because of @Id(auto = false) the caller sets id before inserting.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 *@Description:恢复对应的数据到私有域，设备KEK加密的备份设备KEK
 */
@Table(value = "t_region_kek")
@Comment(value = "恢复设备KEK加密的备份设备KEK表")
public class TRegionKek {
    //主键
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键、唯一")
    private long id;
    //恢复设备SN
    @Column("c_restore_sn")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("备份设备SN")
    private String restoreSn;
    //备份卡号
    @Column("c_back_no")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("备份卡号")
    private String backNo;

    //备份设备SN
    @Column("c_back_sn")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("备份设备SN")
    private String backSn;

    //KEK（密文）
    @Column("c_kek")
    @ColDefine(type = ColType.TEXT, notNull = true)
    @Comment("密文KEK")
    private String kek;

//恢复时间
    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 20,notNull = true)
    @Comment("恢复时间")
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The column is NOT NULL, so leaving restoreSn null makes the insert fail. The same holds for
     * backNo, backSn and kek.
     */
    public String getRestoreSn() {
        return restoreSn;
    }

    public void setRestoreSn(String restoreSn) {
        this.restoreSn = restoreSn;
    }

    public String getBackNo() {
        return backNo;
    }

    public void setBackNo(String backNo) {
        this.backNo = backNo;
    }

    public String getBackSn() {
        return backSn;
    }

    public void setBackSn(String backSn) {
        this.backSn = backSn;
    }

    /**
     * Returns the ciphertext exactly as it is stored; this class neither encrypts nor decrypts it.
     */
    public String getKek() {
        return kek;
    }

    public void setKek(String kek) {
        this.kek = kek;
    }

    /**
     * A primitive long, so an unset time is written as 0 into the NOT NULL column instead of
     * making the insert fail.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
