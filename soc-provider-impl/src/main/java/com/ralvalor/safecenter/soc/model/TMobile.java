/*
 * Maps one row of t_mobile, a phone number with its id and creation time. MobileDao finds it by
 * number, and ChipDao joins it to t_chip_mobile to count links.
 */
package com.ralvalor.safecenter.soc.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_mobile")
@Comment("手机信息表")
public class TMobile {

    /**
     * Auto generation is off, so the caller supplies this key.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private Long id;

    /**
     * Width 16 and not null; findByMobile and countChipNoByMobile both match this column exactly.
     */
    @Column("c_mobile")
    @ColDefine(width = 16, notNull = true)
    @Comment("手机号")
    private String mobile;

    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("创建时间")
    private Long time;

    public TMobile() {

    }

    /**
     * Leaves id null, and it must be filled before insert because auto generation is off.
     */
    public TMobile(String mobile, Long time) {
        super();
        this.mobile = mobile;
        this.time = time;
    }

    public TMobile(Long id, String mobile, Long time) {
        super();
        this.id = id;
        this.mobile = mobile;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
