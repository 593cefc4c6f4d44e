/*
 * Holds the data of an add-device request: cell group data, a chip ID, an index and a list of
 * synced wrap keys. Each value sits in a package-private field with a plain getter and setter. The
 * class-level NotNull annotation sets notEmpty, and the static block hands the class to
 * VerifyUtil.init once, when the class is loaded.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.v1;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

import java.util.List;

@NotNull(notEmpty = true)
public class AddDeviceReq {

    SourceDataStruct   cellGroup;

    String            chipID;

    /**
     * A boxed Long, so it stays null until set, unlike a primitive long.
     */
    Long              index;

    List<SyncedWrapKey>         syncedWrapKey;

    static {
        // Runs once when the class is initialized, before any instance exists.
        VerifyUtil.init(AddDeviceReq.class);
    }

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
    }

    public String getChipID() {
        return chipID;
    }

    public void setChipID(String chipID) {
        this.chipID = chipID;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public List<SyncedWrapKey> getSyncedWrapKey() {
        return syncedWrapKey;
    }

    public void setSyncedWrapKey(List<SyncedWrapKey> syncedWrapKey) {
        this.syncedWrapKey = syncedWrapKey;
    }
}
