/*
 * Holds three String fields with getters and setters, annotated @NotNull(notEmpty = true) and
 * passed to VerifyUtil.init on class initialization. It does not override toString, so printing it
 * shows Object's class-name-and-hash text, not JSON.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class UNBindInfo {

    static {
        VerifyUtil.init(UNBindInfo.class);
    }

    //解绑设备串号
    private String sn;

    private String ciD;

    private String backupSn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCiD() {
        return ciD;
    }

    public void setCiD(String ciD) {
        this.ciD = ciD;
    }

    public String getBackupSn() {
        return backupSn;
    }

    public void setBackupSn(String backupSn) {
        this.backupSn = backupSn;
    }
}
