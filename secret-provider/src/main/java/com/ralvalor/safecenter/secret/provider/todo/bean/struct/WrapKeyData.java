package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

/**
 * wrap_wrapkey 待办所需要的数据
 */
public class WrapKeyData {

    /**
     * 创建wrap_wrapkey类型待办任务，所需要的数据
     */
    private SourceDataStruct wrapKey;

    /**
     * 创建wrap_wrapkey类型待办任务，所需要的数据
     */
    private SyncedWrapKey syncedWrapKey;

    /**
     * No constructor is declared, so both fields start null and are set only through the setters.
     */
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

    /**
     * Same pair of types as the first two fields of RestoreWrapKeyData.
     */
    @Override
    public String toString() {
        return "WrapKeyData{" +
                "wrapKey=" + wrapKey +
                ", syncedWrapKey=" + syncedWrapKey +
                '}';
    }
}
