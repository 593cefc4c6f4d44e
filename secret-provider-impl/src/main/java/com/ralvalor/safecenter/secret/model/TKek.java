/*
 * Maps one row of table t_kek through Nutz DAO annotations, pairing a device chip identifier and a
 * device SN with a text metadata blob under a string key. The key is marked @Name rather than @Id
 * and has no generator, so the caller must set it before inserting, for example through the
 * four-argument constructor. The other three columns are declared NOT NULL, so a null chipID, sn
 * or data makes the insert fail.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 密钥保护秘钥
 */
@Table("t_kek")
@Comment("密钥保护密钥")
public class TKek {

    //主键
    @Name
    @Column("n_id")
    @Comment("主键")
    private String id;

    //芯片唯一标识
    @Column("c_chip_id")
    @ColDefine(width = 32, notNull = true)
    @Comment("设备芯片标识")
    private String chipID;

    /**
     * This column is only 16 characters wide, while chipID allows 32.
     */
    @Column("c_sn")
    @ColDefine(width = 16, notNull = true)
    @Comment("设备标识")
    private String sn;

    //元数据
    @Column("c_data")
    @ColDefine(type = ColType.TEXT, notNull = true)
    @Comment("元数据")
    private String data;

    public TKek() {
    }

    public TKek(String id, String chipID, String sn, String data) {
        this.id = id;
        this.chipID = chipID;
        this.sn = sn;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChipID() {
        return chipID;
    }

    public void setChipID(String chipID) {
        this.chipID = chipID;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
