/*
 * Maps t_sync_wrapkey_data, which holds the serialized data of a wrapped key for one sync circle.
 * The id is assigned by the caller through the constructor's gid argument or setId. The payload
 * goes in an unbounded TEXT column.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_sync_wrapkey_data")
@Comment("同步公私钥保护的封装密钥元数据")
public class TSyncWrapKeyData {


    /**
     * With auto=false the id comes from the caller. The constructor names it gid, and the empty
     * constructor leaves it 0.
     */
    @Id(auto=false)
    @Column("n_id")
    @Comment("主键")
    private long id ;                   // id

    @Column("n_cellgroup_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("同步圈标识")
    private long cellGroupID;    // 同步圈标识

    /**
     * TEXT has no width limit in the generated schema, unlike the 128- and 512-character String
     * columns of the other entities.
     */
    @Column("c_data")
    @ColDefine(type=ColType.TEXT, notNull=true)
    @Comment("元数据")
    private String data;        // 同步公私钥封装密钥Data

    public TSyncWrapKeyData(){}

    /**
     * The argument order matches the field order: gid becomes id, then cellGroupID, then data.
     */
    public TSyncWrapKeyData(long gid, long cellGroupID, String data) {
        this.id = gid;
        this.cellGroupID = cellGroupID;
        this.data = data;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The output includes the full data text, so a line from this method is as long as the
        // stored payload.
        return "SyncWrapKeyData{" +
                "id=" + id +
                ", cellGroupID=" + cellGroupID +
                ", data='" + data + '\'' +
                '}';
    }
}
