/*
 * Maps rows of t_wrap_pgk_data through Nutz DAO annotations: one caller-assigned numeric id and
 * one required text payload per row.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_wrap_pgk_data")
@Comment("加密的pgk数据")
public class TWrapPgkData {

    /**
     * auto = false leaves key assignment to the caller; two rows built with the same id map to the
     * same primary key.
     */
    @Id(auto = false)
    @Column("n_id")
    private long id;

    /**
     * TEXT column with notNull = true, so data must be set before insert when the schema comes
     * from these annotations.
     */
    @Column("c_data")
    @ColDefine(type = ColType.TEXT, notNull = true)
    private String data;

    public TWrapPgkData() {
    }

    public TWrapPgkData(long id, String data) {
        this.id = id;
        this.data = data;
    }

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
}
