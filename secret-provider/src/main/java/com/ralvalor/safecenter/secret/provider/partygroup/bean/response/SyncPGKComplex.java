/*
 * Pairs a synced party group key with the SourceDataStruct of the party group key it belongs to,
 * and IPartyGroupKeyProvider.getUnwrapedPGK returns a list of these. Both fields start null and
 * are filled only through the setters.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.response;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;

/**
 * PGK复合信息
 *
 */
public class SyncPGKComplex {

    private SyncedPgKey syncedPgKey;
    private SourceDataStruct partyGroupKey;

    public SyncedPgKey getSyncedPgKey() {
        return syncedPgKey;
    }

    public void setSyncedPgKey(SyncedPgKey syncedPgKey) {
        this.syncedPgKey = syncedPgKey;
    }

    public SourceDataStruct getPartyGroupKey() {
        return partyGroupKey;
    }

    public void setPartyGroupKey(SourceDataStruct partyGroupKey) {
        this.partyGroupKey = partyGroupKey;
    }
}
