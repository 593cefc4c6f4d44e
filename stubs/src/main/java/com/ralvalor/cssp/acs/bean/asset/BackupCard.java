/*
 * Stand-in for the asset product's backup card bean.
 */
package com.ralvalor.cssp.acs.bean.asset;

public class BackupCard {

    private String bakCardSn;
    private String publicKey;
    private String privateKey;
    private int bKeyPairAlg;
    private int encBkeyPairAlg;
    private String verifyCode;
    private String recoveryCode;
    private int bakCardStatus;

    public String getBakCardSn() {
        return bakCardSn;
    }

    public void setBakCardSn(String bakCardSn) {
        this.bakCardSn = bakCardSn;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public int getbKeyPairAlg() {
        return bKeyPairAlg;
    }

    public void setbKeyPairAlg(int bKeyPairAlg) {
        this.bKeyPairAlg = bKeyPairAlg;
    }

    public int getEncBkeyPairAlg() {
        return encBkeyPairAlg;
    }

    public void setEncBkeyPairAlg(int encBkeyPairAlg) {
        this.encBkeyPairAlg = encBkeyPairAlg;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getRecoveryCode() {
        return recoveryCode;
    }

    public void setRecoveryCode(String recoveryCode) {
        this.recoveryCode = recoveryCode;
    }

    public int getBakCardStatus() {
        return bakCardStatus;
    }

    public void setBakCardStatus(int bakCardStatus) {
        this.bakCardStatus = bakCardStatus;
    }
}
