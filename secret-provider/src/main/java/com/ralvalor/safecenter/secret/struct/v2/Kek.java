/*
 * Holds the four strings kekID, ciD, sn and encAlg behind plain getters and setters. These are the
 * same keys the tests sign and post to /api/v2/kek. The class carries @NotNull(notEmpty = true),
 * and its static block passes the class to VerifyUtil.init once, when it loads.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

/**
 * 密钥加密密钥
 */
@NotNull(notEmpty = true)
public class Kek {

    private String kekID;
    private String ciD;
    private String sn;
    private String encAlg;

    public String getKekID() {
        return kekID;
    }

    public void setKekID(String kekID) {
        this.kekID = kekID;
    }

    public String getCiD() {
        return ciD;
    }

    public void setCiD(String ciD) {
        this.ciD = ciD;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getEncAlg() {
        return encAlg;
    }

    public void setEncAlg(String encAlg) {
        this.encAlg = encAlg;
    }

    static {
        VerifyUtil.init(Kek.class);
    }
}
