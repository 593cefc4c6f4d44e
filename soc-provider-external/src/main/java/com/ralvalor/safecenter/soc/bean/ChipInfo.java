/*
 * Carries one chip's hardware number and the serial numbers of its RSA and SM2 signing and
 * encryption certificates as a serializable value, which the remote cleanup call takes as its
 * argument; every field is set and read through plain accessors with no validation.
 */
package com.ralvalor.safecenter.soc.bean;

import java.io.Serializable;

public class ChipInfo implements Serializable {

    /**
     * Fixed version id; deserialization rejects a stream whose stored id differs, so change it
     * only to break compatibility on purpose.
     */
    private static final long serialVersionUID = 1L;


    private String chipNo;//芯片硬件号
    private String rsaSignSn;//rsa签名证书SN号
    private String rsaEncSn;//rsa加密证书SN号
    private String sm2SignSn;//SM2签名证书SN号
    private String sm2EecSn;//SM2加密证书SN号

    public String getChipNo() {
        return chipNo;
    }

    public void setChipNo(String chipNo) {
        this.chipNo = chipNo;
    }

    public String getRsaSignSn() {
        return rsaSignSn;
    }

    public void setRsaSignSn(String rsaSignSn) {
        this.rsaSignSn = rsaSignSn;
    }

    public String getRsaEncSn() {
        return rsaEncSn;
    }

    public void setRsaEncSn(String rsaEncSn) {
        this.rsaEncSn = rsaEncSn;
    }

    public String getSm2SignSn() {
        return sm2SignSn;
    }

    public void setSm2SignSn(String sm2SignSn) {
        this.sm2SignSn = sm2SignSn;
    }

    public String getSm2EecSn() {
        return sm2EecSn;
    }

    public void setSm2EecSn(String sm2EecSn) {
        this.sm2EecSn = sm2EecSn;
    }

    @Override
    public String toString() {
        // Joins all five fields in declaration order; unset fields appear as null.
        return "ChipInfo [chipNo=" + chipNo + ", rsaSignSn=" + rsaSignSn
                + ", rsaEncSn=" + rsaEncSn + ", sm2SignSn=" + sm2SignSn
                + ", sm2EecSn=" + sm2EecSn + "]";
    }
}
