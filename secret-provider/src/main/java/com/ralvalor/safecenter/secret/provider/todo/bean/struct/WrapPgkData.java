package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;

/**
 * 创建wrap_pgk类型待办任务，所需要的数据
 */
public class WrapPgkData {

    /**
     * 创建wrap_pgk类型待办任务，所需要的数据
     */
    private SourceDataStruct partyGroupKey;

    /**
     * 创建wrap_pgk类型待办任务，所需要的数据
     */
    private SyncedPgKey syncedPgKey;

    /**
     * No constructor is declared, so both fields start null and are set only through the setters.
     */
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

    /**
     * Same pair of types as the first two fields of RestoreWrapPgkData.
     */
    @Override
    public String toString() {
        return "WrapPgkData{" +
                "partyGroupKey=" + partyGroupKey +
                ", syncedPgKey=" + syncedPgKey +
                '}';
    }
}
