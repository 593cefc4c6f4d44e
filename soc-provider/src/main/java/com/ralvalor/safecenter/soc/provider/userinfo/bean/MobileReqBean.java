/*
 * Carries a mobile-number bind or change request: the target number and the SMS code sent to it,
 * exposed through plain getters and setters.
 */
package com.ralvalor.safecenter.soc.provider.userinfo.bean;

import java.io.Serializable;

/**
 * 手机号绑定/更换请求体：手机号与短信验证码
 */
public class MobileReqBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mobile;

    private String smsCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
