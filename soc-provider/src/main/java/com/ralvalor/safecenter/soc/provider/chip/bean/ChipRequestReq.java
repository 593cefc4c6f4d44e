/*
 * Carries the two strings a client sends with a chip unlock or PIN-reset submission, the dynamic
 * code and the SMS code, through plain getters and setters.
 */
package com.ralvalor.safecenter.soc.provider.chip.bean;

import java.io.Serializable;

public class ChipRequestReq implements Serializable {
    /**
     * A fixed version id lets serialized copies stay readable after changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 动态口令
     */
    private String dynamicCode;

    /**
     * 短信验证码
     */
    private String smsCode;

    public String getDynamicCode() {
        return dynamicCode;
    }

    public void setDynamicCode(String dynamicCode) {
        this.dynamicCode = dynamicCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
