package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

/**
 * 恢复wrapkey待办任务对应的数据结构体
 */
public class RestoreWrapKeyData {

    /**
     * 主密钥明文
     */
    private SourceDataStruct wrapKey;

    /**
     * 包裹主密钥明文的同步密钥包裹密钥相关信息
     */
    private SyncedWrapKey syncedWrapKey;

    /**
     * 解pgk密钥或者解wrapkey密钥，实际(网模密钥包裹)
     */
    private SourceDataStruct syncPriKey;

    /**
     * 包裹用密钥的kek2
     */
    private String encKek;

    /**
     * kek2的id
     */
    private String encKekId;

    public SourceDataStruct getWrapKey() {
        return wrapKey;
    }

    public void setWrapKey(SourceDataStruct wrapKey) {
        this.wrapKey = wrapKey;
    }

    public SyncedWrapKey getSyncedWrapKey() {
        return syncedWrapKey;
    }

    public void setSyncedWrapKey(SyncedWrapKey syncedWrapKey) {
        this.syncedWrapKey = syncedWrapKey;
    }

    public SourceDataStruct getSyncPriKey() {
        return syncPriKey;
    }

    public void setSyncPriKey(SourceDataStruct syncPriKey) {
        this.syncPriKey = syncPriKey;
    }

    public String getEncKek() {
        return encKek;
    }

    public void setEncKek(String encKek) {
        this.encKek = encKek;
    }

    public String getEncKekId() {
        return encKekId;
    }

    public void setEncKekId(String encKekId) {
        this.encKekId = encKekId;
    }

    /**
     * Leaves all five fields null until their setters are called.
     */
    public RestoreWrapKeyData() {
    }

    /**
     * Arguments follow field order. wrapKey and syncPriKey are both SourceDataStruct, and encKek
     * and encKekId are both String, so passing either pair swapped still compiles and silently
     * stores the wrong values.
     */
    public RestoreWrapKeyData(SourceDataStruct wrapKey, SyncedWrapKey syncedWrapKey, SourceDataStruct syncPriKey, String encKek, String encKekId) {
        this.wrapKey = wrapKey;
        this.syncedWrapKey = syncedWrapKey;
        this.syncPriKey = syncPriKey;
        this.encKek = encKek;
        this.encKekId = encKekId;
    }

    @Override
    public String toString() {
        // Unlike UpdatePgkData, the String fields are printed without quotes.
        return "RestoreWrapKeyData{" +
                "wrapKey=" + wrapKey +
                ", syncedWrapKey=" + syncedWrapKey +
                ", syncPriKey=" + syncPriKey +
                ", encKek=" + encKek +
                ", encKekId=" + encKekId +
                '}';
    }
}
