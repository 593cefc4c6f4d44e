/*
 * Maps t_sync_public_key, a two-column relation from a String key to the numeric id of a public
 * key metadata row. The DAO builds instances through the empty constructor, and callers can use
 * the two-argument one.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("t_sync_public_key")
@Comment("设备同步公钥与公钥元数据关系")
public class TSyncPublicKey {

    @Name
    @Column("n_id")
    @Comment("主键")
    private String id;

    /**
     * The field is a boxed Long, so it is null in Java until set, while the column is declared NOT
     * NULL. Set it before insert.
     */
    @Column("n_public_key_data_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("公钥元数据标识")
    private Long publicKeyDataId;

    public TSyncPublicKey(){}

    public TSyncPublicKey(String id, Long publicKeyDataId) {
        this.id = id;
        this.publicKeyDataId = publicKeyDataId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPublicKeyDataId() {
        return publicKeyDataId;
    }

    public void setPublicKeyDataId(Long publicKeyDataId) {
        this.publicKeyDataId = publicKeyDataId;
    }

    @Override
    public String toString() {
        // The output is labelled SyncPublicKey, and it wraps the data id in quotes but not the
        // String id.
        return "SyncPublicKey{" +
                "id=" + id +
                ", publicKeyDataId='" + publicKeyDataId + '\'' +
                '}';
    }
}
