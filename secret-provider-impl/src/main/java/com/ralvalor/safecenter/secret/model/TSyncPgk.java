/*
 * Maps the t_sync_pgk table. Each row links a sync key pair, by its String id, to one Pgk version,
 * to the metadata row holding that protected Pgk, to a sync circle and to a sharing circle
 * (partyGroupID). There is no explicit constructor, so the DAO builds instances through the
 * implicit no-argument one and callers fill them through setters.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_sync_pgk")
@Comment("同步公钥保护的PGK")
public class TSyncPgk {

    @Id
    @Column("n_id")
    @Comment("主键")
    private long id;             // id 主键

    /**
     * The column name carries the n_ prefix used by the numeric columns, but it holds a String of
     * up to 128 characters.
     */
    @Column("n_sync_pair_id")
    @ColDefine(width=128, notNull=true)
    @Comment("同步公私钥对标识")
    private String syncPairID;   // 同步公私钥对标识

    /**
     * Together with syncPairID, this version says which Pgk revision the row protects.
     */
    @Column("n_pgk_version")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("Pgk版本号")
    private long pgkVersion;     // pgk版本号

    @Column("n_sync_pgk_data_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("同步公私钥保护的主密钥的元数据标识")
    private long syncPgkDataID; // 同步公私钥保护的主密钥的元数据标识

    @Column("n_cellgroup_id")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("同步圈标识")
    private long cellGroupID;   // 同步圈标识

    /**
     * Unlike cellGroupID, the sharing circle id is a String of up to 128 characters.
     */
    @Column("c_partygroup_id")
    @ColDefine(width=128, notNull=true)
    @Comment("共享圈标识")
    private String partyGroupID;// 共享圈的标识

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSyncPairID() {
        return syncPairID;
    }

    public void setSyncPairID(String syncPairID) {
        this.syncPairID = syncPairID;
    }

    public long getPgkVersion() {
        return pgkVersion;
    }

    public void setPgkVersion(long pgkVersion) {
        this.pgkVersion = pgkVersion;
    }

    public long getSyncPgkDataID() {
        return syncPgkDataID;
    }

    public void setSyncPgkDataID(long syncPgkDataID) {
        this.syncPgkDataID = syncPgkDataID;
    }

    public long getCellGroupID() {
        return cellGroupID;
    }

    public void setCellGroupID(long cellGroupID) {
        this.cellGroupID = cellGroupID;
    }

    public String getPartyGroupID() {
        return partyGroupID;
    }

    public void setPartyGroupID(String partyGroupID) {
        this.partyGroupID = partyGroupID;
    }
}
