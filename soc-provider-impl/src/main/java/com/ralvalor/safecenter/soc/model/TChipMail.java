/*
 * Maps one row of t_chip_mail, which links a chip id to a mail id with a creation time. ChipDao
 * reads the mail id for a chip and deletes these rows when a chip's links are cleared.
 */
package com.ralvalor.safecenter.soc.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_chip_mail")
@Comment("芯片手机关系表")
public class TChipMail {

    /**
     * Auto generation is off, so the caller supplies the id, and the only field constructor takes
     * it.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private Long id;

    /**
     * Holds the numeric n_id of t_chip, not the chip number string; deleteChipRelation deletes by
     * this column.
     */
    @Column("n_chip_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("芯片信息表id")
    private Long chipId;

    /**
     * Holds the n_id of a t_mail row; findMailIdByChipId returns it, or 0 when no link exists.
     */
    @Column("n_mail_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("邮箱信息表id")
    private Long mailId;

    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("创建时间")
    private Long time;

    public TChipMail() {

    }

    public TChipMail(Long id, Long chipId, Long mailId, Long time) {
        super();
        this.id = id;
        this.chipId = chipId;
        this.mailId = mailId;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getChipId() {
        return chipId;
    }

    public void setChipId(Long chipId) {
        this.chipId = chipId;
    }

    public Long getMailId() {
        return mailId;
    }

    public void setMailId(Long mailId) {
        this.mailId = mailId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
