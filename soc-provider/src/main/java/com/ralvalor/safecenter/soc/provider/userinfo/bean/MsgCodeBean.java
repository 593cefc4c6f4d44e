/*
 * Records what was cached alongside an issued SMS verification code: the code itself, the mobile
 * number and mail it was issued for, and a SubType. All of it is exposed through plain accessors.
 */
package com.ralvalor.safecenter.soc.provider.userinfo.bean;

import com.ralvalor.safecenter.soc.provider.chip.bean.SubType;

import java.io.Serializable;

/**
 * 短信验证码缓存信息
 */
public class MsgCodeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String mobile;

    private String mail;

    /**
     * Java serialization of this bean works only if SubType is itself serializable.
     */
    private SubType type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public SubType getType() {
        return type;
    }

    public void setType(SubType type) {
        this.type = type;
    }
}
