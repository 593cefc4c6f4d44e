/*
 * Maps t_sync_wrapkey, which records the wrap key version held by a sync key pair. The primary key
 * is not generated. The three-argument constructor takes it from its last argument, named as a
 * data id, so that one value serves as both.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_sync_wrapkey")
@Comment("同步公私钥保护的封装密钥")
public class TSyncWrapKey {

    /**
     * With auto=false the database does not generate this id. An instance made with the empty
     * constructor keeps 0 until setId is called.
     */
    @Id(auto=false)
    @Column("n_id")
    @Comment("主键")
    private long id;                  // id

    @Column("c_sync_pair_id")
    @ColDefine(width=128, notNull=true)
    @Comment("公私钥对标识")
    private String syncPairID;         // 同步公私钥对标识

    @Column("n_wrapkey_version")
    @ColDefine(type=ColType.INT, width=16, notNull=true)
    @Comment("封装密钥版本")
    private long wrapKeyVersion;    // 封装密钥版本

    public TSyncWrapKey(){}

    /**
     * The arguments arrive in a different order from the fields: the third, syncWrapKeyDataID,
     * becomes id. For example, new TSyncWrapKey("p1", 3, 42) gives id 42, syncPairID "p1" and
     * wrapKeyVersion 3.
     */
    public TSyncWrapKey(String syncPairID, long wrapKeyVersion, long syncWrapKeyDataID) {
        this.syncPairID = syncPairID;
        this.wrapKeyVersion = wrapKeyVersion;
        this.id = syncWrapKeyDataID;
    }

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

    public long getWrapKeyVersion() {
        return wrapKeyVersion;
    }

    public void setWrapKeyVersion(long wrapKeyVersion) {
        this.wrapKeyVersion = wrapKeyVersion;
    }

    @Override
    public String toString() {
        // Prints the id, the pair id and the version.
        return "TSyncWrapKey{" +
                "id=" + id +
                ", syncPairID='" + syncPairID + '\'' +
                ", wrapKeyVersion=" + wrapKeyVersion +
                '}';
    }
}
