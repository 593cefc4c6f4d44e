/*
 * Maps table t_pgk_data, which holds the text metadata for one version of a party group's wrap key
 * pgk, keyed by the party group ID and pgkVersion. Because of @Id(auto = false), id comes from the
 * caller, for example through the gid argument of the four-argument constructor.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 共享圈封装秘钥pgk验证元数据
 */
@Table(value = "t_pgk_data")
@Comment(value = "pgk验证元数据")
public class TPgkData {

    //主键
    @Id(auto = false)
    @Column("n_id")
    @Comment("主键")
    private long id;

    /**
     * Uses the same column name and the same 128-character width as partyGroupID in t_partygroup
     * and t_mission.
     */
    @Column("c_partygroup_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("共享圈标识")
    private String partyGroupID;

    //封装密钥pgk的版本
    @Column("n_pgk_version")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("Pgk版本号")
    private long pgkVersion;

    //元数据
    @Column("c_data")
    @ColDefine(type = ColType.TEXT, notNull = true)
    @Comment("元数据")
    private String data;

    public TPgkData() {
    }

    /**
     * gid is stored as the primary key id. The database does not generate it, so a gid already in
     * the table makes the insert fail.
     */
    public TPgkData(long gid, String partyGroupID, long pgkVersion, String data) {
        this.id = gid;
        this.partyGroupID = partyGroupID;
        this.pgkVersion = pgkVersion;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPartyGroupID() {
        return partyGroupID;
    }

    public void setPartyGroupID(String partyGroupID) {
        this.partyGroupID = partyGroupID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getPgkVersion() {
        return pgkVersion;
    }

    public void setPgkVersion(long pgkVersion) {
        this.pgkVersion = pgkVersion;
    }

    /**
     * Prints the fields as id, pgkVersion, partyGroupID and data, which is not their declaration
     * order.
     */
    @Override
    public String toString() {
        return "pgkData{" +
                "id=" + id +
                ", pgkVersion=" + pgkVersion +
                ", partyGroupID='" + partyGroupID + '\'' +
                ", data='" + data + '\'' +
                '}';
    }


}
