/*
 * Lists the business kinds an SMS verification code can serve; each constant carries its own name
 * as its value.
 */
package com.ralvalor.safecenter.soc.core;

/**
 * 短信验证码业务标识，value 为验证码缓存key（sms:value:chip）中的业务段
 */
public enum BUSINESS_ID {
    /** 芯片解锁 */
    unlock("unlock"),
    /** 重置PIN码 */
    resetPin("resetPin"),
    /** 绑定手机号 */
    bindMobile("bindMobile"),
    /** 更换手机号 */
    changeMobile("changeMobile");

    public String value;

    BUSINESS_ID(String value) {
        this.value = value;
    }
}
