/*
 * Maps one row of t_backup_card_auth_device, which records whether an inspection device,
 * identified by chip number and maker code, is authorised, by whom and when. BackupDao reads it by
 * chip number together with the authorised status. The class holds plain fields with getters and
 * setters and no logic.
 */
package com.ralvalor.safecenter.soc.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_backup_card_auth_device")
@Comment("备份卡检测设备授权表")
public class TBackupCardAuthDevice {

    @Id
    @Column("n_id")
    @Comment("主键、自增、唯一")
    private Long id;
    @Column("c_chip_no")
    @ColDefine(width = 64, notNull = true)
    @Comment("芯片卡号")
    private String chipNo;
    @Column("c_firm")
    @ColDefine(width = 16, notNull = true)
    @Comment("厂商名称，对应字典表c_code字段")
    private String firm;
    /**
     * The column comment gives 1 for authorised and 2 for de-authorised. BackupDao filters on
     * DeviceStatusEnum.ALREADY_AUTH.value, which must equal the stored authorised code.
     */
    @Column("n_status")
    @ColDefine(type = ColType.INT, width = 2, notNull = true)
    @Comment("状态，1-已授权；2-已解除授权")
    private Integer status;
    @Column("c_note")
    @ColDefine(width = 128)
    @Comment("备注信息")
    private String note;
    /**
     * Declared as an INT column of width 20 but held as a Long; it holds an n_id from t_user.
     */
    @Column("c_operate_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("操作者，t_user中的n_id字段")
    private Long operateId;
    /**
     * The operation time is kept as a Long, and this class fixes no unit for it.
     */
    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("操作时间")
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getOperateId() {
        return operateId;
    }

    public void setOperateId(Long operateId) {
        this.operateId = operateId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
