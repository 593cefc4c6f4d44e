/*
 * Maps table t_kek_wrapkey, linking a KEK identifier string to a numeric wrap key identifier and
 * its text metadata. Because @Id(auto = false) is set, the database does not generate id. The
 * caller chooses it, and a value already in the table is rejected by the primary key.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * KEK的密钥保护密钥：封装密钥
 */
@Table("t_kek_wrapkey")
@Comment("密钥保护密钥保护的封装密钥")
public class TKekWrapKey {

    //主键
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private long id;

    //kek标识
    @Column("c_kek_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("KEK标识")
    private String kekID;

    //封装密钥标识
    @Column("n_wrapkey_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("封装密钥标识")
    private long wrapKeyID;

    //元数据
    @Column("c_data")
    @ColDefine(type = ColType.TEXT, notNull = true)
    @Comment("元数据")
    private String data;

    public TKekWrapKey() {
    }

    /**
     * Sets every field, including id, which must be unique because nothing else assigns it.
     */
    public TKekWrapKey(long id, String kekID, long wrapKeyID, String data) {
        this.id = id;
        this.kekID = kekID;
        this.wrapKeyID = wrapKeyID;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKekID() {
        return kekID;
    }

    public void setKekID(String kekID) {
        this.kekID = kekID;
    }

    public long getWrapKeyID() {
        return wrapKeyID;
    }

    public void setWrapKeyID(long wrapKeyID) {
        this.wrapKeyID = wrapKeyID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Prints all four fields in declaration order and quotes the two strings; the whole data text
     * is included, so its length sets the length of the output.
     */
    @Override
    public String toString() {
        return "TKekWrapKey{" +
                "id=" + id +
                ", kekID='" + kekID + '\'' +
                ", wrapKeyID=" + wrapKeyID +
                ", data='" + data + '\'' +
                '}';
    }
}
