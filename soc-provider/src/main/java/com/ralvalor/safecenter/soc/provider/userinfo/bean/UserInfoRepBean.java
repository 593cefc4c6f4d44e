/*
 * Reply pair of a chip's bound mobile number and mail. Both are fixed by the constructor and
 * exposed through getters only, with no setters.
 */
package com.ralvalor.safecenter.soc.provider.userinfo.bean;

import java.io.Serializable;

/**
 * 芯片绑定的手机号与邮箱（应答体）
 */
public class UserInfoRepBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mobile;

    private String mail;

    public UserInfoRepBean(String mobile, String mail) {
        this.mobile = mobile;
        this.mail = mail;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMail() {
        return mail;
    }
}
