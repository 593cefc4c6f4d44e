/*
 * Response that collects SyncedWrapKeyInfo and KekWrapKeyInfo entries in two lists that callers
 * can fill.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.KekWrapKeyInfo;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.SyncedWrapKeyInfo;

import java.util.ArrayList;
import java.util.List;

public class GetWrapKeysResp {
    List<SyncedWrapKeyInfo> syncedWrapKeyInfos;

    List<KekWrapKeyInfo> kekWrapKeyInfos;

    /**
     * Both lists start out empty rather than null, so a caller can add to them straight away.
     */
    public GetWrapKeysResp(){
        syncedWrapKeyInfos = new ArrayList<>();
        kekWrapKeyInfos = new ArrayList<>();
    }

    /**
     * Returns the live list, so adding to it changes this response directly.
     */
    public List<SyncedWrapKeyInfo> getSyncedWrapKeyInfos() {
        return syncedWrapKeyInfos;
    }

    public void setSyncedWrapKeyInfos(List<SyncedWrapKeyInfo> syncedWrapKeyInfos) {
        this.syncedWrapKeyInfos = syncedWrapKeyInfos;
    }

    public List<KekWrapKeyInfo> getKekWrapKeyInfos() {
        return kekWrapKeyInfos;
    }

    /**
     * Replaces the list outright, and passing null here undoes the empty list that the constructor
     * set.
     */
    public void setKekWrapKeyInfos(List<KekWrapKeyInfo> kekWrapKeyInfos) {
        this.kekWrapKeyInfos = kekWrapKeyInfos;
    }

    @Override
    public String toString() {
        return "GetWrapKeysResp{" +
                " syncedWrapKeyInfos=" + syncedWrapKeyInfos +
                ", kekWrapKeyInfos=" + kekWrapKeyInfos +
                "}";
    }
}
