/*
 * Carries one chip's backup record: chip, row, backup-key and KEK identifiers plus two
 * SourceDataStruct payloads. IBackupDataSyncProvider.doSyncBackupData receives a list of these
 * over a remote call, hence Serializable.
 */
package com.ralvalor.safecenter.secret.bean;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.io.Serializable;

public class BackupData implements Serializable {

	/**
	 * A fixed version id lets both ends deserialize each other's instances while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String chipNo;       //芯片id（即tdeviceSn）
	private String sn;           //tbackup主键
	private String bKeySn;       //ukey备份密钥ID
	private String kekId;        //ukey中KEK Key id
	/**
	 * Non-transient, so kek and bKek are serialized with the object; SourceDataStruct must be
	 * serializable whenever they are non-null.
	 */
	private SourceDataStruct kek;  //kek\ba\vi\data
    private SourceDataStruct bKek;  //bkek\ba\vi\data
    
    public BackupData() {
        super();
    }
    public BackupData(String chipNo, String sn, String bKeySn, String kekId, SourceDataStruct kek, SourceDataStruct bKek) {
        super();
        this.chipNo = chipNo;
        this.sn = sn;
        this.bKeySn = bKeySn;
        this.kekId = kekId;
        this.kek = kek;
        this.bKek = bKek;
    }
    public String getChipNo() {
        return chipNo;
    }
    public void setChipNo(String chipNo) {
        this.chipNo = chipNo;
    }
    public String getSn() {
        return sn;
    }
    public void setSn(String sn) {
        this.sn = sn;
    }
    /**
     * The lowercase b keeps the java.beans property name "bKeySn" equal to the field; getBKeySn
     * would yield "BKeySn".
     */
    public String getbKeySn() {
        return bKeySn;
    }
    public void setbKeySn(String bKeySn) {
        this.bKeySn = bKeySn;
    }
    public String getKekId() {
        return kekId;
    }
    public void setKekId(String kekId) {
        this.kekId = kekId;
    }
    public SourceDataStruct getKek() {
        return kek;
    }
    public void setKek(SourceDataStruct kek) {
        this.kek = kek;
    }
    public SourceDataStruct getbKek() {
        return bKek;
    }
    public void setbKek(SourceDataStruct bKek) {
        this.bKek = bKek;
    }
    @Override
    public String toString() {
        return "BackupData [chipNo=" + chipNo + ", sn=" + sn + ", bKeySn=" + bKeySn + ", kekId=" + kekId + ", kek=" + kek
                + ", bKek=" + bKek + "]";
    }
    
}
