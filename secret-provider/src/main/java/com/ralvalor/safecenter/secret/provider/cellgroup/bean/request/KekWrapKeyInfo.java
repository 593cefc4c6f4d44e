/*
 * Pairs a wrap key SourceDataStruct with a KekWrapKey in one value object; unlike the request
 * classes beside it, it carries no @NotNull marker and makes no VerifyUtil.init call.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;

public class KekWrapKeyInfo {

    private SourceDataStruct wrapKey;
    private KekWrapKey kekWrapKey;

    /**
     * The only constructor, so both parts are given at creation; the setters can replace either
     * one later.
     */
    public KekWrapKeyInfo(SourceDataStruct wrapKey, KekWrapKey kekWrapKey) {
        this.wrapKey = wrapKey;
        this.kekWrapKey = kekWrapKey;
    }

    public SourceDataStruct getWrapKey() {
        return wrapKey;
    }

    public void setWrapKey(SourceDataStruct wrapKey) {
        this.wrapKey = wrapKey;
    }

    public KekWrapKey getKekWrapKey() {
        return kekWrapKey;
    }

    public void setKekWrapKey(KekWrapKey kekWrapKey) {
        this.kekWrapKey = kekWrapKey;
    }

    @Override
    public String toString() {
        return "KekWrapKeyInfo{" +
                "wrapKey=" + wrapKey +
                ", kekWrapKey=" + kekWrapKey +
                '}';
    }
}
