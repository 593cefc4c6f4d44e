/*
 * Maps one row of the t_unlock_request table through Nutz DAO annotations: a chip unlock or reset
 * request with its identify, unlock and camouflage codes, a processing status and two timestamps.
 * It is a plain mutable bean. ChipProviderImpl reads these rows to rebuild request info and check
 * codes. It also builds instances holding only an id and a few changed fields, which it passes to
 * the DAO as partial updates.
 */
package com.ralvalor.safecenter.soc.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_unlock_request")
@Comment("解锁请求信息表")
public class TUnlockRequest {

    /**
     * auto = false means Nutz does not generate the key, so whoever inserts a row must set id
     * first.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private Long id;

    @Column("c_chip_no")
    @ColDefine(width = 64, notNull = true)
    @Comment("芯片号")
    private String chipNo;

    /**
     * The stored identify code is compared case-insensitively when the dynamic unlock code is
     * released, so "abc" and "ABC" both match.
     */
    @Column("c_dynamic_identify_code")
    @ColDefine(width = 64, notNull = true)
    @Comment("动态标识码")
    private String dynamicICode;

    @Column("n_type")
    @ColDefine(type = ColType.INT, width = 2, notNull = true)
    @Comment("解锁类型；1-解锁芯片，2-重置")
    private Integer type;

    /**
     * On resubmission ChipProviderImpl moves a status-1 request to 2. Any other value is left as
     * it is.
     */
    @Column("n_status")
    @ColDefine(type = ColType.INT, width = 2, notNull = true)
    @Comment("处理状态；0-未处理，1-已处理，2-已激活，默认为0")
    private Integer status;

    /**
     * Returned to callers as the "type" entry of the info map built from a stored request.
     */
    @Column("n_sub_type")
    @ColDefine(type = ColType.INT, width = 2, notNull = true)
    @Comment("提交类型，1-手机；2-邮箱")
    private Integer subType;

    /**
     * Nullable, so a request may carry no operator.
     */
    @Column("n_operator_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = false)
    @Comment("添加类型")
    private Long operatorId;

    /**
     * Handed out as the "code" entry only after the camouflage and identify codes both match.
     */
    @Column("c_dynamic_unlock_code")
    @ColDefine(width = 64, notNull = false)
    @Comment("动态解锁码")
    private String dynamicUCode;

    /**
     * Compared with an exact, case-sensitive equals, unlike the identify code.
     */
    @Column("c_camouflage_unlock_code")
    @ColDefine(width = 32, notNull = false)
    @Comment("伪解锁码")
    private String camouflageUCode;

    /**
     * Holds epoch milliseconds from System.currentTimeMillis(). Each resubmission overwrites it
     * with the new time.
     */
    @Column("n_sub_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("提交时间")
    private Long subTime;

    @Column("n_process_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("处理时间，默认为0")
    private Long processTime;

    /**
     * Needed for the DAO to create instances, and for partial-update objects whose unset fields
     * stay null.
     */
    public TUnlockRequest() {
    }

    /**
     * Arguments follow field declaration order, and no value is checked or defaulted.
     */
    public TUnlockRequest(Long id, String chipNo, String dynamicICode, Integer type, Integer status, Integer subType,
                          Long operatorId, String dynamicUCode, String camouflageUCode, Long subTime, Long processTime) {
        this.id = id;
        this.chipNo = chipNo;
        this.dynamicICode = dynamicICode;
        this.type = type;
        this.status = status;
        this.subType = subType;
        this.operatorId = operatorId;
        this.dynamicUCode = dynamicUCode;
        this.camouflageUCode = camouflageUCode;
        this.subTime = subTime;
        this.processTime = processTime;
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

    public String getDynamicICode() {
        return dynamicICode;
    }

    public void setDynamicICode(String dynamicICode) {
        this.dynamicICode = dynamicICode;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public String getDynamicUCode() {
        return dynamicUCode;
    }

    public void setDynamicUCode(String dynamicUCode) {
        this.dynamicUCode = dynamicUCode;
    }

    public String getCamouflageUCode() {
        return camouflageUCode;
    }

    public void setCamouflageUCode(String camouflageUCode) {
        this.camouflageUCode = camouflageUCode;
    }

    public Long getSubTime() {
        return subTime;
    }

    public void setSubTime(Long subTime) {
        this.subTime = subTime;
    }

    public Long getProcessTime() {
        return processTime;
    }

    public void setProcessTime(Long processTime) {
        this.processTime = processTime;
    }
}
