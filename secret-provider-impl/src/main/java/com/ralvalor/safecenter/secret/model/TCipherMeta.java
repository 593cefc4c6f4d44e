/*
 * Nutz entity for table t_cipher_meta, holding a TEXT payload and a creation time. It has only the
 * default constructor, so all fields are filled through setters.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_cipher_meta")
@Comment("密文元数据")
public class TCipherMeta {

    @Id
    @Column("n_id")
    private long id;

    @Column("c_data")
    @ColDefine(type = ColType.TEXT, notNull = true)
    private String data;

    /**
     * Declared NOT NULL, but a long defaults to 0, so an unset createTime is stored as 0 rather
     * than rejected.
     */
    @Column("n_create_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
