/*
 * Holds a sync key pair as two SourceDataStruct values, one public key and one private key.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

public class GetSyncPairResp {
    private SourceDataStruct syncPubKey;
    private SourceDataStruct syncPriKey;

    /**
     * With the no-arg form both keys stay null until their setters run.
     */
    public GetSyncPairResp(){}
    public GetSyncPairResp(SourceDataStruct syncPubKey, SourceDataStruct syncPriKey){
        this.syncPubKey = syncPubKey;
        this.syncPriKey = syncPriKey;
    }
    public SourceDataStruct getSyncPubKey() {
        return syncPubKey;
    }

    public void setSyncPubKey(SourceDataStruct syncPubKey) {
        this.syncPubKey = syncPubKey;
    }

    public SourceDataStruct getSyncPriKey() {
        return syncPriKey;
    }

    public void setSyncPriKey(SourceDataStruct syncPriKey) {
        this.syncPriKey = syncPriKey;
    }

    @Override
    public String toString() {
        // The output includes both the public key and the private key structures.
        return "GetSyncPairResp{" +
                "syncPubKey=" + syncPubKey +
                ", syncPriKey=" + syncPriKey +
                '}';
    }
}
