/*
 * Maps t_wrapkey, one row per wrap key, holding its sync circle, a change version and a creation
 * time. All four fields are long and the id is set by the caller. The four-argument constructor
 * builds a complete row for insert, and the empty one serves the DAO when reading.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_wrapkey")
@Comment("封装密钥")
public class TWrapKey {

    /**
     * With auto=false the id must be chosen before insert; the empty constructor leaves it 0.
     */
    @Id(auto=false)
    @Column("n_id")
    @Comment("主键")
    private long id;                    // 主键

    @Column("n_cellgroup_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("同步圈标识")
    private long cellGroupID;           // 同步圈标识

    /**
     * Nothing in this class increments the version, so whoever updates a row must set the next
     * value.
     */
    @Column("n_version")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("变更版本号")
    private long version;               // 变更版本号

    /**
     * Set only through the constructor or setter; no time is read here.
     */
    @Column("n_create_time")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("创建时间")
    private long createTime;            // 时间戳

    public TWrapKey(){}

    /**
     * The argument order matches the field order, so new TWrapKey(5, 2, 1, t) gives id 5,
     * cellGroupID 2 and version 1.
     */
    public TWrapKey(long id, long cellGroupID, long version, long createTime) {
        this.id = id;
        this.cellGroupID = cellGroupID;
        this.version = version;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCellGroupID() {
        return cellGroupID;
    }

    public void setCellGroupID(long cellGroupID) {
        this.cellGroupID = cellGroupID;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
