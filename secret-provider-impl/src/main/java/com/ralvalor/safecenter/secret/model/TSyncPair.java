/*
 * Maps one row of the t_sync_pair table through Nutz DAO annotations. Each row describes a
 * public/private key pair tied to a chip, an application, a signing certificate SN and a sync
 * circle (cellGroupID). The public key text is stored inline, and each key also points to a
 * separate metadata row by numeric id (publicKeyDataID, privateKeyDataID). The class only holds
 * state: the DAO uses the no-argument constructor when reading rows, the full constructor fills
 * every field for an insert, and the getters and setters give plain field access.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("t_sync_pair")
@Comment("同步公私钥对")
public class TSyncPair {

    @Name
    @Column("n_id")
    @Comment("主键")
    private String id;

    @Column("c_chip_id")
    @ColDefine(width=32, notNull=true)
    @Comment("设备芯片标识")
    private String chipID;

    @Column("c_app_id")
    @ColDefine(width=64, notNull=true)
    @Comment("应用标识")
    private String appID;

    /**
     * The generated table declares this column 16 characters wide and NOT NULL.
     */
    @Column("c_sn")
    @ColDefine(width=16, notNull=true)
    @Comment("签名证书SN标识")
    private String SN ;  // 标识同步密钥对对应哪个签名证书


    /**
     * Declared as an INT column of width 16 in the generated schema, while the Java field is a
     * long.
     */
    @Column("n_cellgroup_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("同步圈标识")
    private long cellGroupID;

    /**
     * Nothing in this class fills the timestamp; it is set only through the constructor or setter.
     */
    @Column("n_add_time")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("生成时间")
    private long addTime;  // 时间戳

    /**
     * The public key is kept inline as text of at most 512 characters, next to the id of its
     * metadata row below.
     */
    @Column("c_public_key")
    @ColDefine(width=512, notNull=true)
    @Comment("公钥")
    private String publicKey;

    @Column("n_public_key_data_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("公钥元数据标识")
    private long publicKeyDataID;

    @Column("n_private_key_data_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("私钥元数据标识")
    private long privateKeyDataID;

    public TSyncPair(){}

    /**
     * The parameters follow the field order except sn, which comes last. Swapping the String
     * arguments id, chipID, appID or sn still compiles, so check call sites when changing this
     * signature.
     */
    public TSyncPair(String id, String chipID, String appID, long cellGroupID, long addTime, String publicKey, long publicKeyDataID, long privateKeyDataID,String sn) {
        this.id = id;
        this.chipID = chipID;
        this.appID = appID;
        this.cellGroupID = cellGroupID;
        this.addTime = addTime;
        this.publicKey = publicKey;
        this.publicKeyDataID = publicKeyDataID;
        this.privateKeyDataID = privateKeyDataID;
        this.SN = sn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChipID() {
        return chipID;
    }

    public void setChipID(String chipID) {
        this.chipID = chipID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public long getCellGroupID() {
        return cellGroupID;
    }

    public void setCellGroupID(long cellGroupID) {
        this.cellGroupID = cellGroupID;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public long getPublicKeyDataID() {
        return publicKeyDataID;
    }

    public void setPublicKeyDataID(long publicKeyDataID) {
        this.publicKeyDataID = publicKeyDataID;
    }

    public long getPrivateKeyDataID() {
        return privateKeyDataID;
    }

    public void setPrivateKeyDataID(long privateKeyDataID) {
        this.privateKeyDataID = privateKeyDataID;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    @Override
    public String toString() {
        // Prints every field, including the full public key text.
        return "TSyncPair{" +
                "id='" + id + '\'' +
                ", chipID='" + chipID + '\'' +
                ", appID='" + appID + '\'' +
                ", SN='" + SN + '\'' +
                ", cellGroupID=" + cellGroupID +
                ", addTime=" + addTime +
                ", publicKey='" + publicKey + '\'' +
                ", publicKeyDataID=" + publicKeyDataID +
                ", privateKeyDataID=" + privateKeyDataID +
                '}';
    }
}
