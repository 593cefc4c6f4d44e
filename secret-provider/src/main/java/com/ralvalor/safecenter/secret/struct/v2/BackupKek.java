/*
 * Holds one backup record of a key-encryption key as plain String fields, and each getter and
 * setter reads or stores its field with no checks or conversion. The class carries the
 * @NotNull(notEmpty = true) annotation and passes itself to VerifyUtil.init in a static
 * initializer. That initializer runs once, when the class is first initialized, before any
 * instance exists. The class does not override toString, so printing an instance gives Object's
 * class name and hash code rather than its fields, unlike the JSON form the other structs here
 * produce.
 */
package com.ralvalor.safecenter.secret.struct.v2;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class BackupKek {

    /**
     * 密钥加密密钥ID
     */
    private String kekID;

    /**
     * 对密钥加密密钥的备份记录（备份凭证）
     */
    private String backupSn;

    /**
     * 备份公钥算法
     */
    private String backupKeyAlg;

    /**
     * 备份公钥加密 密钥加密密钥
     */
    private String encKEK;

    /**
     * 密钥加密密钥算法标识
     */
    private String kekAlg;

    /**
     * 源芯片ID
     */
    private String ciD;

    /**
     * 签名SN
     */
    private String sn;

    /**
     * 摘要算法
     */
    private String hashAlg;

    /**
     * 整个密钥加密密钥备份数据的摘要值
     */
    private String hash;

    /**
     * 备份时间戳
     */
    private String ct;

    public String getKekID() {
        return kekID;
    }

    public void setKekID(String kekID) {
        this.kekID = kekID;
    }

    public String getBackupSn() {
        return backupSn;
    }

    public void setBackupSn(String backupSn) {
        this.backupSn = backupSn;
    }

    public String getBackupKeyAlg() {
        return backupKeyAlg;
    }

    public void setBackupKeyAlg(String backupKeyAlg) {
        this.backupKeyAlg = backupKeyAlg;
    }

    public String getEncKEK() {
        return encKEK;
    }

    public void setEncKEK(String encKEK) {
        this.encKEK = encKEK;
    }

    public String getKekAlg() {
        return kekAlg;
    }

    public void setKekAlg(String kekAlg) {
        this.kekAlg = kekAlg;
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

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    static {
        // Runs at class initialization, so the call happens once per class loader whether or not
        // an instance is ever built.
        VerifyUtil.init(BackupKek.class);
    }
}
