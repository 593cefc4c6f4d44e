/*
 * Maps one row of t_mail, a mail address with its id and creation time. MailDao finds it by exact
 * address, and TChipMail refers to it by id.
 */
package com.ralvalor.safecenter.soc.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_mail")
@Comment("邮箱信息表")
public class TMail {

    /**
     * Without auto generation, the id given to the constructor or setter is the key that gets
     * stored.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private Long id;

    /**
     * Required and up to 64 characters; findByMail compares this column for equality.
     */
    @Column("c_mail")
    @ColDefine(width = 64, notNull = true)
    @Comment("邮箱信息")
    private String mail;

    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("创建时间")
    private Long time;

    public TMail() {

    }

    public TMail(Long id, String mail, Long time) {
        super();
        this.id = id;
        this.mail = mail;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
