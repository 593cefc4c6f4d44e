/*
 * Pairs a wrap key with a KEK wrap key; GetEntityResp carries a list of these.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;

public class WrapKeyInfo {
    /**
     * The fields have package-private access, so code in this package can read or write them
     * without the setters.
     */
    SourceDataStruct wrapKey;
    KekWrapKey kekWrapKey;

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
        return "WrapKeyInfo{" +
                "wrapKey=" + wrapKey +
                ", kekWrapKey=" + kekWrapKey +
                '}';
    }
}
