/*
 * Pairs a cell group's source data with the chip IDs waiting to be deleted from it, the same two
 * things the provider returns separately through getCellGroupDatasByIDs and getToDelChips. Both
 * values come from the constructor, and the list is kept by reference, not copied.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.List;

public class CellGroupsInfo {
    private List<String> toDelChips;
    private SourceDataStruct cellGroup;

    public List<String> getToDelChips() {
        return toDelChips;
    }

    public void setToDelChips(List<String> toDelChips) {
        this.toDelChips = toDelChips;
    }

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
    }

    public CellGroupsInfo(List<String> toDelChips, SourceDataStruct cellGroup) {
        this.toDelChips = toDelChips;
        this.cellGroup = cellGroup;
    }

    @Override
    public String toString() {
        return "CellGroupsInfo{" +
                "toDelChips=" + toDelChips +
                ", cellGroup=" + cellGroup +
                '}';
    }
}
