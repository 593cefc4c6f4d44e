/*
 * Holds a party group key's SourceDataStruct together with its encrypted WrapedPgKey form, and
 * IPartyGroupKeyProvider.getWrapedPgKeyDatas returns a list of these. The constructor sets both
 * members, and the setters can replace them later.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.response;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

/**
 * 加密partyGroupKey 复合bean
 * 查询党群组密钥时使用到，规范封装数据
 */
public class WrapedPartyGroupKeyBean {
    private SourceDataStruct partyGroupKey;
    private WrapedPgKey wrapedPgKey;

    public WrapedPartyGroupKeyBean(SourceDataStruct partyGroupKey, WrapedPgKey wrapedPgKey) {
        this.partyGroupKey = partyGroupKey;
        this.wrapedPgKey = wrapedPgKey;
    }

    public SourceDataStruct getPartyGroupKey() {
        return partyGroupKey;
    }

    public void setPartyGroupKey(SourceDataStruct partyGroupKey) {
        this.partyGroupKey = partyGroupKey;
    }

    public WrapedPgKey getWrapedPgKey() {
        return wrapedPgKey;
    }

    public void setWrapedPgkey(WrapedPgKey wrapedPgKey) {
        this.wrapedPgKey = wrapedPgKey;
    }

    @Override
    public String toString() {
        // Each member is printed through its own toString, and a null member appears as the text
        // "null".
        StringBuilder sb = new StringBuilder();
        sb.append("partyGroupKey:").append(partyGroupKey).append(",");
        sb.append("wrapedPgKey").append(wrapedPgKey);
        return sb.toString();
    }
}
