package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

/**
 * 对于node待办，需要额外返回
 * 分组对应的密钥包裹密钥的数据
 *
 * 拉取最新分组密钥的待办返回值
 */
public class GetLastPgkData {

    private SourceDataStruct partyGroupKey;

    private SyncedPgKey syncedPgKey;

    private WrapedPgKey wrapedPgKey;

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

    public WrapedPgKey getWrapedPgKey() {
        return wrapedPgKey;
    }

    public void setWrapedPgKey(WrapedPgKey wrapedPgKey) {
        this.wrapedPgKey = wrapedPgKey;
    }

    @Override
    public String toString() {
        // Any field may still be null here, since only the setters fill them, and null prints as
        // null.
        return "GetLastPgkData{" +
                "partyGroupKey=" + partyGroupKey +
                ", syncedPgKey=" + syncedPgKey +
                ", wrapedPgKey=" + wrapedPgKey +
                '}';
    }
}
