/*
 * Holds a chip's user record: its record id, the bound mobile number and mail, and the chip's SN
 * and chip ID. An instance is either built empty and filled through setters, or built in one step
 * through the five-argument constructor.
 */
package com.ralvalor.safecenter.soc.provider.userinfo.bean;

import java.io.Serializable;

/**
 * 芯片用户信息：芯片记录id、手机号、邮箱、芯片SN、芯片号
 */
public class UserInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so the id can be null instead of defaulting to 0.
     */
    private Long id;

    private String mobile;

    private String mail;

    private String sn;

    private String chipId;

    /**
     * Leaves every field null; it keeps a no-argument form available alongside the full
     * constructor.
     */
    public UserInfoBean() {
    }

    /**
     * Arguments go in the order id, mobile, mail, sn, chipId. The four strings share one type, so
     * swapping two still compiles.
     */
    public UserInfoBean(Long id, String mobile, String mail, String sn, String chipId) {
        this.id = id;
        this.mobile = mobile;
        this.mail = mail;
        this.sn = sn;
        this.chipId = chipId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getChipId() {
        return chipId;
    }

    public void setChipId(String chipId) {
        this.chipId = chipId;
    }
}
