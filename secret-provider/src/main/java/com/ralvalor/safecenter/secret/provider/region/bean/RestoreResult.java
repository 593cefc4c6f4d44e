/*
 * A serializable record of one restore outcome: the backup number, the backup serial and the
 * region IDs involved, read and written through plain getters and setters.
 */
package com.ralvalor.safecenter.secret.provider.region.bean;

import java.io.Serializable;
import java.util.List;

public class RestoreResult implements Serializable {
   private static final long serialVersionUID=1L;
    private String backNo;
    private String backSn;
    private List<Long> regionIds;

    public String getBackNo() {
        return backNo;
    }

    public void setBackNo(String backNo) {
        this.backNo = backNo;
    }

    public String getBackSn() {
        return backSn;
    }

    public void setBackSn(String backSn) {
        this.backSn = backSn;
    }

    public List<Long> getRegionIds() {
        return regionIds;
    }

    /**
     * The setter stores the caller's list reference as given, and a null list is kept as null.
     */
    public void setRegionIds(List<Long> regionIds) {
        this.regionIds = regionIds;
    }
}
