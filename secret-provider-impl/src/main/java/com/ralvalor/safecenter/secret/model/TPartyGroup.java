/*
 * Maps table t_partygroup. Each row records a party group identifier with its change version, the
 * version of its wrap key pgk, and the numeric IDs of the pgk metadata row and the party group
 * metadata row. These links are plain long columns with no Nutz relation annotations, so the
 * calling code must keep them pointing at rows that exist.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 *  共享圈信息
 */
@Table(value = "t_partygroup")
@Comment(value = "共享圈信息")
public class TPartyGroup {

    // id主键
    @Id
    @Column("n_id")
    @Comment("主键")
    private long id;

    // 共享圈Id
    @Column("c_partygroup_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("共享圈标识")
    private String partyGroupID;

    // 共享圈变更版本
    @Column("n_version")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("变更版本号")
    private long version;

    // 封装秘钥pgk数据Id
    @Column("n_pgk_data_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("封装密钥元数据标识")
    private long pgkDataID;

    // 封装秘钥的版本
    @Column("n_pgk_version")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("封装密钥版本")
    private long pgkVersion;

    //共享圈数据主键
    @Column("n_partygroup_data_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("共享圈元数据标识")
    private long partyGroupDataID;

    public TPartyGroup() {
    }

    public TPartyGroup(String partyGroupID, long version, long pgkDataID, long pgkVersion, long partyGroupDataID) {
        this.partyGroupID = partyGroupID;
        this.version = version;
        this.pgkDataID = pgkDataID;
        this.pgkVersion = pgkVersion;
        this.partyGroupDataID = partyGroupDataID;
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

    public long getVersion() {
        return version;
    }

    /**
     * Accepts any long. Nothing here checks that a new version is larger than the previous one.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    public long getPgkDataID() {
        return pgkDataID;
    }

    public void setPgkDataID(long pgkDataID) {
        this.pgkDataID = pgkDataID;
    }

    public long getPgkVersion() {
        return pgkVersion;
    }

    /**
     * pgkVersion is a separate field from version, so the two can be set independently.
     */
    public void setPgkVersion(long pgkVersion) {
        this.pgkVersion = pgkVersion;
    }

    public long getPartyGroupDataID() {
        return partyGroupDataID;
    }

    public void setPartyGroupDataID(long partyGroupDataID) {
        this.partyGroupDataID = partyGroupDataID;
    }

    /**
     * The output is labelled PartyGroup and lists the fields in declaration order, quoting only
     * partyGroupID.
     */
    @Override
    public String toString() {
        return "PartyGroup{" +
                "id=" + id +
                ", partyGroupID='" + partyGroupID + '\'' +
                ", version=" + version +
                ", pgkDataID=" + pgkDataID +
                ", pgkVersion=" + pgkVersion +
                ", partyGroupDataID=" + partyGroupDataID +
                '}';
    }
}
