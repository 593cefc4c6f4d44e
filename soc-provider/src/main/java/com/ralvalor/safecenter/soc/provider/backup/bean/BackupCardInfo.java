/*
 * Serializable carrier for a backup-card check: the card's serial number plus either bCode or
 * rCode. The class comment says only one of the two is sent, so a reader of this bean should
 * expect the other to be null.
 */
package com.ralvalor.safecenter.soc.provider.backup.bean;

import java.io.Serializable;

/**
 * 备份卡检测信息：备份卡序列号，备份校验码与恢复校验码（二者只传其一）
 */
public class BackupCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sn;

    private String bCode;

    private String rCode;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getbCode() {
        return bCode;
    }

    public void setbCode(String bCode) {
        this.bCode = bCode;
    }

    public String getrCode() {
        return rCode;
    }

    public void setrCode(String rCode) {
        this.rCode = rCode;
    }
}
