/*
 * Maps table t_region_used_backup_card, which records that a backup card number has been used by a
 * restoring device SN, along with a creation time. Unlike the other region tables, id uses a plain
 * @Id, so Nutz auto-increments it.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 *@Description:已恢复的备份卡
 */
@Table(value = "t_region_used_backup_card")
@Comment(value = "私有域已恢复备份卡信息")
public class TRegionUsedBackupCard {
    //主键
    @Id
    @Column("n_id")
    @Comment("主键、自增、唯一")
    private long id;
    //恢复设备SN
    @Column("c_sn")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("恢复设备SN")
    private String sn;
    //备份卡号
    @Column("c_back_no")
    @ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
    @Comment("备份卡号")
    private String backNo;
    //创建时间
    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 20,notNull = true)
    @Comment("创建时间")
    private long time;

    /**
     * Returns 0 before the row is inserted. After the insert, Nutz writes the generated key back
     * into this field.
     */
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
     * No unique constraint is declared on backNo, so nothing here stops the same card number from
     * being recorded twice.
     */
    public String getBackNo() {
        return backNo;
    }

    public void setBackNo(String backNo) {
        this.backNo = backNo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
