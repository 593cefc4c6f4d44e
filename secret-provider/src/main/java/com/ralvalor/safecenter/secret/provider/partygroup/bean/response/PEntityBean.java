/*
 * Carries one entity entry: its ID, when it was added and the chip number of the device that added
 * it. It is built either empty and filled through setters, or with all three values at once.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.response;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class PEntityBean {
    private String entityID;
    /**
     * A boxed Long, so it stays null until it is set.
     */
    private Long addTime;
    private String addDevID; //添加人员的chipNo

    static {
        // Runs once, when the class is first initialized, handing the class to VerifyUtil before
        // any instance is built.
        VerifyUtil.init(PEntityBean.class);
    }
    public PEntityBean() {
    }

    public PEntityBean(String entityID, Long addTime, String addDevID) {
        this.entityID = entityID;
        this.addTime = addTime;
        this.addDevID = addDevID;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public String getAddDevID() {
        return addDevID;
    }

    public void setAddDevID(String addDevID) {
        this.addDevID = addDevID;
    }


}
