/*
 * Holds one restore-record row: the backup chip, the restoring chip, the serial of the backup
 * content and the restore time. The only constructor takes all four values, so the class has no
 * no-argument constructor for tools that need one.
 */
package com.ralvalor.safecenter.secret.provider.restore.bean;

public class GetRestoreRecordResp {
    /**
     * 备份的芯片号
     */
    private String baChipNo;
    /**
     * 恢复的芯片号
     */
    private String reChipNo;
    /**
     * 备份内容的序列号
     */
    private String baSn;
    /**
     * 恢复时间
     */
    private Long time;

    public String getBaChipNo() {
        return baChipNo;
    }

    public void setBaChipNo(String baChipNo) {
        this.baChipNo = baChipNo;
    }

    public String getReChipNo() {
        return reChipNo;
    }

    public void setReChipNo(String reChipNo) {
        this.reChipNo = reChipNo;
    }

    public String getBaSn() {
        return baSn;
    }

    public void setBaSn(String baSn) {
        this.baSn = baSn;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Arguments follow field order. Swapping baChipNo and reChipNo still compiles because both are
     * Strings, so callers must keep the order.
     */
    public GetRestoreRecordResp(String baChipNo, String reChipNo, String baSn, Long time) {
        this.baChipNo = baChipNo;
        this.reChipNo = reChipNo;
        this.baSn = baSn;
        this.time = time;
    }

    @Override
    public String toString() {
        // Every value, time included, is wrapped in quotes, so a null time prints as 'null'.
        return "GetRestoreRecordResp{" +
                "baChipNo='" + baChipNo + '\'' +
                ", reChipNo='" + reChipNo + '\'' +
                ", baSn='" + baSn + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

}
