/*
 * Describes one entity within an application's upload: its cell group data, the entity's sync key
 * pair, the KEK-wrapped entries holding that key, and an index. Instances sit in
 * UploadSecretkeyInfo's entities list, which in turn sits in UploadRestoreKeyReq's secretKeys, so
 * a request nests as KEK, then applications, then entities. No field is checked, and any reference
 * field may be null.
 */
package com.ralvalor.safecenter.secret.provider.restore.bean;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;

import java.util.List;

/**
 * secretkey的信息
 */
public class EntityInfo {
    /**
     * Uses the same SourceDataStruct type as the two sync key fields and is reached only through
     * the accessors below.
     */
    private SourceDataStruct cellGroup;
    /**
     * 实体同步密钥公钥
     */
    private SourceDataStruct syncPubKey;
    /**
     * 实体同步密钥私钥
     */
    private SourceDataStruct syncPriKey;
    /**
     * 包含实体同步密钥的kek密钥
     */
    private List<KekWrapKey> kekWrapKey;

    /**
     *应用内索引， 用来标识entity的唯一性否则 相同的pg和cellkey的情况就覆盖了
     */
    private int in;

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
    }

    public SourceDataStruct getSyncPubKey() {
        return syncPubKey;
    }

    public void setSyncPubKey(SourceDataStruct syncpubkey) {
        this.syncPubKey = syncpubkey;
    }

    public SourceDataStruct getSyncPriKey() {
        return syncPriKey;
    }

    public void setSyncPriKey(SourceDataStruct syncprikey) {
        this.syncPriKey = syncprikey;
    }

    public List<KekWrapKey> getKekWrapKey() {
        return kekWrapKey;
    }

    public void setKekWrapKey(List<KekWrapKey> kekWrapKey) {
        this.kekWrapKey = kekWrapKey;
    }

    public int getIn() {
        return in;
    }

    /**
     * Because in is a primitive int, an entity whose index was never set reports 0. That cannot be
     * told apart from a real index of 0.
     */
    public void setIn(int in) {
        this.in = in;
    }

    @Override
    public String toString() {
        // Builds the text from all five fields in declaration order, relying on each struct's and
        // the list's own toString.
        return "EntityInfo{" +
                "cellGroup='" + cellGroup + '\'' +
                ", syncPubKey='" + syncPubKey + '\'' +
                ", syncPriKey='" + syncPriKey + '\'' +
                ", kekWrapKey='" + kekWrapKey +
                ", in='" + in +
                '}';
    }


}
