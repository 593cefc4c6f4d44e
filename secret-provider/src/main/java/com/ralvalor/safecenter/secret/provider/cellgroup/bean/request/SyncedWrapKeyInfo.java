/*
 * Pairs one wrap key with one synced wrap key, and hands the class to VerifyUtil.init once, when
 * the class is first initialized.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

@NotNull(notEmpty = true)
public class SyncedWrapKeyInfo {
    private SourceDataStruct wrapKey;
    private SyncedWrapKey syncedWrapKey;

    static {
        VerifyUtil.init(SyncedWrapKeyInfo.class);
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public SyncedWrapKeyInfo(){}

    /**
     * Stores both arguments as given, so passing null for either argument is possible.
     */
    public SyncedWrapKeyInfo(SourceDataStruct wrapKey, SyncedWrapKey syncedWrapKey){
        this.wrapKey = wrapKey;
        this.syncedWrapKey = syncedWrapKey;
    }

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

    @Override
    public String toString() {
        return "SyncedWrapKeyInfo{" +
                "wrapKey=" + wrapKey +
                ", syncedWrapKey=" + syncedWrapKey +
                '}';
    }
}
