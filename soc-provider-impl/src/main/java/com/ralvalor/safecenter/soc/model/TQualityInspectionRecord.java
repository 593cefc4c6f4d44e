/*
 * Maps one row of t_quality_inspection_record, the outcome of checking a backup card: chip number,
 * maker code, card serial, the area checked and a result code. BackupDao.saveCheckBackupCardRecord
 * inserts it as given, so the caller fills every field, including the id.
 */
package com.ralvalor.safecenter.soc.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_quality_inspection_record")
@Comment("备份卡质检记录表")
public class TQualityInspectionRecord {

    /**
     * With auto = false the id must be set before saveCheckBackupCardRecord, which only inserts.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键、唯一")
    private Long id;
    @Column("c_chip_no")
    @ColDefine(width = 64, notNull = true)
    @Comment("芯片卡号")
    private String chipNo;
    /**
     * Unlike chipNo and sn, the maker code has no not-null rule and may be left null.
     */
    @Column("c_firm")
    @ColDefine(width = 16)
    @Comment("厂商名称，对应字典表c_code字段")
    private String firm;
    @Column("c_sn")
    @ColDefine(width = 32, notNull = true)
    @Comment("备份卡序列号")
    private String sn;
    /**
     * The column comment gives 1 for the backup area and 2 for the recovery area.
     */
    @Column("n_area")
    @ColDefine(type = ColType.INT, width = 2, notNull = true)
    @Comment("检测区域，1-备份区；2-恢复区")
    private Integer area;
    /**
     * 0 means success and 1 to 5 are the failure kinds listed in the column comment; other values
     * have no stated meaning.
     */
    @Column("n_result")
    @ColDefine(type = ColType.INT, width = 2, notNull = true)
    @Comment("检测结果，0-成功；1-设备未授权；2-备份卡不存在；3-备份校验码不一致；4-恢复校验码不一致；5-备份卡已使用")
    private Integer result;
    /**
     * The creation time is kept as a Long in a width-20 column, with no unit fixed here.
     */
    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("建创时间")
    private Long time;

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

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getArea() {
        return area;
    }

    public void setArea(Integer area) {
        this.area = area;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
