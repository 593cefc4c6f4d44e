/*
 * Immutable description of one device under an entity: every field is set once by the constructor
 * and has only a getter, all as Strings, including the times.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

/**
 * 实体下的设备
 */
public class GetDeviciesResp {

    private String chipID;
    private String sn;
    private String addTime;
    private String addType;
    private String confirmDev;
    private String startTime;
    private String endTime;

    /**
     * All seven arguments are Strings in a fixed order, so swapping two, such as startTime and
     * endTime, compiles without error.
     */
    public GetDeviciesResp(String chipID, String sn, String addTime, String addType, String confirmDev,
                           String startTime, String endTime) {
        this.chipID = chipID;
        this.sn = sn;
        this.addTime = addTime;
        this.addType = addType;
        this.confirmDev = confirmDev;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getChipID() {
        return chipID;
    }

    public String getSn() {
        return sn;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getAddType() {
        return addType;
    }

    public String getConfirmDev() {
        return confirmDev;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
