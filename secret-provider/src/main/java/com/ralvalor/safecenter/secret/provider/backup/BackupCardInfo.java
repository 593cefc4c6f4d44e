/*
 * Mutable holder for a backup card's serial, key pair, two int algorithm codes and two code
 * strings, with no validation; unset strings stay null and unset ints stay 0.
 */
package com.ralvalor.safecenter.secret.provider.backup;

/**
 * 备份卡信息（备份卡服务）
 */
public class BackupCardInfo {

    private String sn;
    private String pubKey;
    /**
     * The private key is kept and returned as a plain String, unchanged by this class.
     */
    private String priKey;
    private int baAlg;
    private int prAlg;
    private String bCode;
    private String rCode;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public int getBaAlg() {
        return baAlg;
    }

    public void setBaAlg(int baAlg) {
        this.baAlg = baAlg;
    }

    public int getPrAlg() {
        return prAlg;
    }

    public void setPrAlg(int prAlg) {
        this.prAlg = prAlg;
    }

    /**
     * The accessors keep the field's lower-case first letter, as getbCode and setbCode, so callers
     * must use these exact names; the same holds for getrCode and setrCode.
     */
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
