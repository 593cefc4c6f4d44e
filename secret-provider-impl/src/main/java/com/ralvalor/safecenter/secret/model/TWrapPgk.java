/*
 * Maps t_wrap_pgk. Each row records one Pgk version protected under a given wrap key version,
 * within a sync circle and a sharing circle, plus the id of the metadata row holding the protected
 * data. Unlike TWrapKey and TSyncWrapKey, its own id is database-generated. The five-argument
 * constructor leaves id at 0, and the DAO supplies the id on insert. The getters and setters only
 * move field values.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

// 封装密钥保护的PGK数据
@Table("t_wrap_pgk")
@Comment("封装密钥保护的PGK")
public class TWrapPgk {

    @Id
    @Column("n_id")
    @Comment("主键")
    private long id;                    // id 主键

    /**
     * Refers to a wrap key by its version number, not by a row id.
     */
    @Column("n_wrapkey_version")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("wrapKey版本号")
    private long wrapKeyVersion;        // wrapKey的版本号

    @Column("n_cellgroup_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("同步圈标识")
    private long cellGroupID;           // 同步圈标识

    /**
     * Paired with wrapKeyVersion, this identifies which Pgk revision is protected under which wrap
     * key version.
     */
    @Column("n_pgk_version")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("Pgk版本号")
    private long pgkVersion;            // pgk版本号

    /**
     * Numeric id of the metadata row, stored as an INT of width 16 like the other long columns.
     */
    @Column("n_wrap_pgk_data_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("元数据标识")
    private long wrapPgkDataID;
    @Column("c_partygroup_id")
    @ColDefine(width=128, notNull=true)
    @Comment("共享圈标识")
    private String partyGroupID;        // 共享圈的标识

    public TWrapPgk(){}

    /**
     * id is not a parameter, so it stays 0 until an insert assigns one. The remaining arguments
     * follow the field order.
     */
    public TWrapPgk(long wrapKeyVersion, long cellGroupID, long pgkVersion, long wrapPgkDataID,String partyGroupID) {
        this.wrapKeyVersion = wrapKeyVersion;
        this.cellGroupID = cellGroupID;
        this.pgkVersion = pgkVersion;
        this.wrapPgkDataID = wrapPgkDataID;
        this.partyGroupID = partyGroupID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWrapKeyVersion() {
        return wrapKeyVersion;
    }

    public void setWrapKeyVersion(long wrapKeyVersion) {
        this.wrapKeyVersion = wrapKeyVersion;
    }

    public long getCellGroupID() {
        return cellGroupID;
    }

    public void setCellGroupID(long cellGroupID) {
        this.cellGroupID = cellGroupID;
    }

    public long getPgkVersion() {
        return pgkVersion;
    }

    public void setPgkVersion(long pgkVersion) {
        this.pgkVersion = pgkVersion;
    }

    public long getWrapPgkDataID() {
        return wrapPgkDataID;
    }

    public void setWrapPgkDataID(long wrapPgkDataID) {
        this.wrapPgkDataID = wrapPgkDataID;
    }

    public String getPartyGroupID() {
        return partyGroupID;
    }

    public void setPartyGroupID(String partyGroupID) {
        this.partyGroupID = partyGroupID;
    }

    @Override
    public String toString() {
        // The output is labelled WrapPgk, without the T of the class name.
        return "WrapPgk{" +
                "id=" + id +
                ", wrapKeyVersion=" + wrapKeyVersion +
                ", cellGroupID=" + cellGroupID +
                ", pgkVersion=" + pgkVersion +
                ", wrapPgkDataID=" + wrapPgkDataID +
                ", partyGroupID='" + partyGroupID + '\'' +
                '}';
    }
}
