package com.ralvalor.safecenter.secret.struct.v2;

/**
 * Names fifteen data keys, each with a value string equal to the constant's own name, so value and
 * name() give the same text.
 */
public enum SourceDataKey {

    cellGroup("cellGroup"), wrapKey("wrapKey"), syncedWrapKey("syncedWrapKey"),
    reqAddCellGroup("reqAddCellGroup"), syncPubKey("syncPubKey"), syncPriKey("syncPriKey"),
    partyGroup("partyGroup"), partyGroupKey("partyGroupKey"), syncedPgKey("syncedPgKey"),
    wrapedPgKey("wrapedPgKey"), destroyInfo("destroyInfo"), quitInfo("quitInfo"), meta("meta"),
    kek("kek"), kekWrapKey("kekWrapKey");


    public String value;

    SourceDataKey(String value) {
        this.value = value;
    }

}
