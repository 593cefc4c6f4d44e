package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

/**
 * Holds a chip's ID and its add time, both set by the constructor. The setter for the ID is named
 * setID, while the getter is named getCID.
 */
public class ChipInfoBean {
    private String cID;
    private  long addTime;

    public ChipInfoBean(String cID, long addTime) {
        this.cID = cID;
        this.addTime = addTime;
    }

    public void setID(String cID) {
        this.cID = cID;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getCID() {
        return cID;
    }

    public long getAddTime() {
        return addTime;
    }

}
