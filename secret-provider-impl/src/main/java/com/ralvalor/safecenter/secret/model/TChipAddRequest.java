/*
 * Maps one row of t_chip_add_request, a request to add a device chip under an entity and an app. A
 * row holds the entity ID, chip ID, device SN, app ID and a public/private key pair, with the keys
 * stored as text of up to 512 and 1024 characters. An empty constructor and a full one taking the
 * fields in declaration order build instances, and accessors and toString expose them.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 添加设备请求信息表操作。
 * 只针对t_chip_add_request表数据库操作有效。
 */
@Table("t_chip_add_request")
@Comment("添加设备请求信息")
public class TChipAddRequest {

    /**
     * With auto = false, the caller must assign the id before insert.
     */
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private long id;

    /**
     * 第三方实体标识
     */
    @Column("c_entity_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("第三方实体标识")
    private String entityID;

    /**
     * 设备芯片标识
     */
    @Column("c_chip_id")
    @ColDefine(width = 32, notNull = true)
    @Comment("设备芯片标识")
    private String chipID;

    /**
     * 设备标识
     */
    @Column("c_sn")
    @ColDefine(width = 16, notNull = true)
    @Comment("设备标识")
    private String sn;

    /**
     * 应用标识
     */
    @Column("c_app_id")
    @ColDefine(width = 64, notNull = true)
    @Comment("应用标识")
    private String appID;

    /**
     * 公钥
     */
    @Column("c_public_key")
    @ColDefine(width = 512,  notNull = true)
    @Comment("公钥")
    private String publicKey;

    /**
     * 私钥
     */
    @Column("c_private_key")
    @ColDefine(width = 1024,  notNull = true)
    @Comment("私钥")
    private String privateKey;

    public TChipAddRequest() {
    }

    /**
     * Six of the seven arguments are Strings, so the order entityID, chipID, sn, appID, publicKey,
     * privateKey must be followed exactly; the compiler cannot catch a swap.
     */
    public TChipAddRequest(long id, String entityID, String chipID, String sn, String appID, String publicKey, String privateKey) {
        this.id = id;
        this.entityID = entityID;
        this.chipID = chipID;
        this.sn = sn;
        this.appID = appID;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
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

    /**
     * Both keys are kept as plain Strings, and the class applies no encoding or conversion, so the
     * column receives whatever text format the caller stores.
     */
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

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        // Renders every field in declaration order and quotes each String value.
        return "TChipAddRequest{" +
                "id=" + id +
                ", entityID='" + entityID + '\'' +
                ", chipID='" + chipID + '\'' +
                ", sn='" + sn + '\'' +
                ", appID='" + appID + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", privateKey='" + privateKey + '\'' +
                '}';
    }
}
