/*
 * Names a chip by its id and the serial numbers of its RSA and SM2 signing and encryption
 * certificates. IDataCleanProvider.doCleanBusinessData takes one to tell the ckms service which
 * chip's data to clear, so it is Serializable for that remote call.
 */
package com.ralvalor.safecenter.secret.bean;

import java.io.Serializable;

public class ChipInfo implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable on the remote side while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	  
    private String chipNo;       //芯片id（即tdeviceSn）
    private String rsaSignSn;    //rsa签名证书序列号
    private String rsaEncSn;     //rsa加密证书序列号
    private String sm2SignSn;    //sm2签名证书序列号
    private String sm2EecSn;     //sm2加密证书序列号
    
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
        // Any unset field prints as "null".
        return "ChipInfo [chipNo=" + chipNo + ", rsaSignSn=" + rsaSignSn + ", rsaEncSn=" + rsaEncSn + ", sm2SignSn="
                + sm2SignSn + ", sm2EecSn=" + sm2EecSn + "]";
    }
    
}
