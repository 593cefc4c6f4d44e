/*
 * Pairs one cell group's source data with the list of KekWrapKeyInfo entries that belong to it. It
 * is a plain holder with no checks, so either field stays null until it is set.
 */
package com.ralvalor.safecenter.secret.provider.restore.bean;

import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.KekWrapKeyInfo;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.List;

public class Entity {
    private SourceDataStruct cellGroup;
    private List<KekWrapKeyInfo> kekWrapKeyInfos;

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
    }

    public List<KekWrapKeyInfo> getKekWrapKeyInfos() {
        return kekWrapKeyInfos;
    }

    public void setKekWrapKeyInfos(List<KekWrapKeyInfo> kekWrapKeyInfos) {
        this.kekWrapKeyInfos = kekWrapKeyInfos;
    }
}
