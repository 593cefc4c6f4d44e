/*
 * Maps one row of the t_backup_card table through Nutz DAO annotations. Each row records a backup
 * medium by its own serial number, the SM2 signing-certificate SN of the chip behind it, a type
 * code and a status code, plus a creation time. The class holds no logic: callers fill the fields
 * through the setters, and Nutz maps each field to the column named in its @Column.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 备份卡信息表
 */
@Table("t_backup_card")
@Comment("备份卡信息表")
public class TBackupCard {

    /**
     * With auto = false Nutz does not generate this key, so the caller must assign a unique id
     * before inserting; an unset id stays 0.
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
     * 备份设备SM2签名证书SN
     */
    @Column("c_chip_sn")
    @ColDefine(type = ColType.VARCHAR, width = 16, notNull = true)
    @Comment("备份设备芯片SM2签名证书SN")
    private String chipSn;
    /**
     * 备份类型
     * 1-备份卡
     * 2-备份key
     */
    @Column("n_type")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("备份类型；1-备份卡，2-备份KEY")
    private int type;
    /**
     * 状态
     * 1-已使用
     * 2-已解绑
     * 3-已失效
     */
    @Column("n_status")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("状态，1-已使用；2-已解绑；3-已失效")
    private int status;
    /**
     * 创建时间
     */
    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 5, notNull = true)
    @Comment("创建时间")
    private Long time;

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

    public String getChipSn() {
        return chipSn;
    }

    public void setChipSn(String chipSn) {
        this.chipSn = chipSn;
    }

    /**
     * Type codes, per the field comment, are 1 for backup card and 2 for backup key; setType
     * accepts any int.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Status codes are 1 used, 2 unbound and 3 invalidated; nothing here stops other values.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * time is a boxed Long, unlike the other fields, so it is null until setTime is called, and a
     * caller that unboxes it must handle that.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
