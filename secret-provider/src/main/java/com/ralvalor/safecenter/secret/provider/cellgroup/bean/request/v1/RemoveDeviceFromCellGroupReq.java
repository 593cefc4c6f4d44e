/*
 * Holds the data of a remove-device request: the cell group, its wrap key and a list of synced
 * wrap keys, plus two lists of chip IDs. The class-level NotNull annotation sets notEmpty, and the
 * static block hands the class to VerifyUtil.init once, at class initialization.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.v1;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

import java.util.List;

/**
 * Fields are package-private, so code in this package can read and set them without the accessors.
 */
@NotNull(notEmpty = true)
public class RemoveDeviceFromCellGroupReq {

    SourceDataStruct cellGroup;

    /**
     * Marked Ignore, as chips is too; cellGroup, wrapKey and syncedWrapKey carry no such mark.
     */
    @Ignore
    List<String>    toDelChips;

    @Ignore
    List<String>    chips;

    SourceDataStruct wrapKey;

    List<SyncedWrapKey> syncedWrapKey;

    static {
        VerifyUtil.init(RemoveDeviceFromCellGroupReq.class);
    }

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by this request.
     */
    public List<String> getToDelChips() {
        return toDelChips;
    }

    public void setToDelChips(List<String> toDelChips) {
        this.toDelChips = toDelChips;
    }

    public List<String> getChips() {
        return chips;
    }

    public void setChips(List<String> chips) {
        this.chips = chips;
    }

    public SourceDataStruct getWrapKey() {
        return wrapKey;
    }

    public void setWrapKey(SourceDataStruct wrapKey) {
        this.wrapKey = wrapKey;
    }

    public List<SyncedWrapKey> getSyncedWrapKey() {
        return syncedWrapKey;
    }

    public void setSyncedWrapKey(List<SyncedWrapKey> syncedWrapKey) {
        this.syncedWrapKey = syncedWrapKey;
    }
}
