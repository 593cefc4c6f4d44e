/*
 * Names each kind of stored record. Every constant's value is the same text as its constant name,
 * so value and name() agree.
 */
package com.ralvalor.safecenter.secret.struct.v1;

/**
 * 数据对象enum
 *
 */
public enum SourceDataKey {
    cellGroup("cellGroup"),
    wrapKey("wrapKey"),
    syncedWrapKey("syncedWrapKey"),
    reqAddCellGroup("reqAddCellGroup"),
    syncPubKey("syncPubKey"),
    syncPriKey("syncPriKey"),
    partyGroup("partyGroup"),
    partyGroupKey("partyGroupKey"),
    syncedPgKey("syncedPgKey"),
    wrapedPgKey("wrapedPgKey"),
    destroyInfo("destroyInfo"),
    quitInfo("quitInfo"),
    meta("meta");

    /**
     * Callers read this field directly, since there is no getter.
     */
    public String value;
    SourceDataKey(String value) {
        this.value = value;
    }
}
