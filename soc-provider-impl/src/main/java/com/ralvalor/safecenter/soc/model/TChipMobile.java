/*
 * Maps one row of t_chip_mobile, the link between a chip id and a mobile id with a creation time.
 * ChipDao queries these rows from either side, counts them per phone number, and deletes them by
 * row id or by chip.
 */
package com.ralvalor.safecenter.soc.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_chip_mobile")
@Comment("芯片手机关系表")
public class TChipMobile {

    /**
     * Auto generation is off, so this id must be filled in before insert.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private Long id;

    /**
     * queryMobileRelationByChip and deleteChipRelation select on this column.
     */
    @Column("n_chip_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("芯片信息表id")
    private Long chipId;

    /**
     * Holds the n_id of a t_mobile row; queryMobileRelation, clearMobileRelatioin and
     * countChipNoByMobile all go through this column.
     */
    @Column("n_mobile_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("手机信息表id")
    private Long mobileId;

    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("创建时间")
    private Long time;

    public TChipMobile() {

    }

    /**
     * Builds a link without an id, so setId must be called before insert.
     */
    public TChipMobile(Long chipId, Long mobileId, Long time) {
        super();
        this.chipId = chipId;
        this.mobileId = mobileId;
        this.time = time;
    }

    /**
     * Sets every field, including the id that auto = false requires.
     */
    public TChipMobile(Long id, Long chipId, Long mobileId, Long time) {
        super();
        this.id = id;
        this.chipId = chipId;
        this.mobileId = mobileId;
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

    public Long getMobileId() {
        return mobileId;
    }

    public void setMobileId(Long mobileId) {
        this.mobileId = mobileId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
