/*
 * Maps one t_chip row: a chip number, the serial of the SM2 signing certificate used at
 * registration, and a creation time. ChipDao fetches it by chip number, and its numeric id is the
 * value the mobile and mail link tables hold.
 */
package com.ralvalor.safecenter.soc.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_chip")
@Comment("芯片信息表")
public class TChip {

    /**
     * With auto = false the database does not assign n_id, so callers must set it before
     * inserting.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private Long id;

    /**
     * ChipDao.findByChipId matches on this column, not on the numeric id.
     */
    @Column("c_chip_no")
    @ColDefine(width = 64, notNull = true)
    @Comment("芯片号")
    private String chipNo;

    @Column("c_chip_sn")
    @ColDefine(width = 64, notNull = true)
    @Comment("注册时芯片SM2签名证书SN")
    private String chipSn;

    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("创建时间")
    private Long time;

    public TChip() {

    }

    /**
     * Leaves id null, so it must be set afterwards before this object can be inserted.
     */
    public TChip(String chipNo, String chipSn, Long time) {
        super();
        this.chipNo = chipNo;
        this.chipSn = chipSn;
        this.time = time;
    }

    /**
     * Sets every field, including the caller-chosen id that auto = false requires.
     */
    public TChip(Long id, String chipNo, String chipSn, Long time) {
        super();
        this.id = id;
        this.chipNo = chipNo;
        this.chipSn = chipSn;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChipNo() {
        return chipNo;
    }

    public void setChipNo(String chipNo) {
        this.chipNo = chipNo;
    }

    public String getChipSn() {
        return chipSn;
    }

    public void setChipSn(String chipSn) {
        this.chipSn = chipSn;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
