package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

/**
 * Pairs a wrap key payload with its synced v2 form, the same two types that CreateCellGroupReq
 * carries as wrapKey and syncedWrapKey. ICellGroupProvider.getSyncWrapKeyDatas returns a list of
 * these for a cell group, chip ID and index. Both parts are set together in the constructor and
 * can be swapped later through the setters.
 */
public class WrapKeyInfoBean {
    private SourceDataStruct wrapKey;
    private SyncedWrapKey syncedWrapKey;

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

    public WrapKeyInfoBean(SourceDataStruct wrapKey, SyncedWrapKey syncedWrapKey) {
        this.wrapKey = wrapKey;
        this.syncedWrapKey = syncedWrapKey;
    }

    @Override
    public String toString() {
        return "WrapKeyInfoBean{" +
                "wrapKey=" + wrapKey +
                ", syncedWrapKey=" + syncedWrapKey +
                '}';
    }
}
