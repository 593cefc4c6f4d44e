package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;

/**
 * 恢复pgk待办任务对应的数据结构体
 */
public class RestoreWrapPgkData {

    /**
     * pgk明文
     */
    private SourceDataStruct partyGroupKey;

    /**
     * 包裹pgk的同步pgk相关
     */
    private SyncedPgKey syncedPgKey;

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

    public SourceDataStruct getPartyGroupKey() {
        return partyGroupKey;
    }

    public void setPartyGroupKey(SourceDataStruct partyGroupKey) {
        this.partyGroupKey = partyGroupKey;
    }

    public SyncedPgKey getSyncedPgKey() {
        return syncedPgKey;
    }

    public void setSyncedPgKey(SyncedPgKey syncedPgKey) {
        this.syncedPgKey = syncedPgKey;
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
    public RestoreWrapPgkData() {
    }

    /**
     * Arguments follow field order. partyGroupKey and syncPriKey share a type, as do encKek and
     * encKekId, so a swapped pair compiles and stores the wrong values.
     */
    public RestoreWrapPgkData(SourceDataStruct partyGroupKey, SyncedPgKey syncedPgKey, SourceDataStruct syncPriKey, String encKek, String encKekId) {
        this.partyGroupKey = partyGroupKey;
        this.syncedPgKey = syncedPgKey;
        this.syncPriKey = syncPriKey;
        this.encKek = encKek;
        this.encKekId = encKekId;
    }

    @Override
    public String toString() {
        // Prints encKek and encKekId without quotes.
        return "RestoreWrapPgkData{" +
                "partyGroupKey=" + partyGroupKey +
                ", syncedPgKey=" + syncedPgKey +
                ", syncPriKey=" + syncPriKey +
                ", encKek=" + encKek +
                ", encKekId=" + encKekId +
                '}';
    }
}
