/*
 * Serializable holder for a region's record: numeric id, names, interface id, description, int
 * status and long time, with plain getters and setters. No serialVersionUID is declared, so the
 * JVM computes one from the class shape, and changing fields changes it for earlier serialized
 * forms.
 */
package com.ralvalor.safecenter.secret.provider.region.bean;

import java.io.Serializable;

/**
 * 私有域（应用）信息
 */
public class RegionBean implements Serializable {

    private long id;
    private String name;
    private String appName;
    private String pkName;
    private String interfaceId;
    private String desc;
    /**
     * Unset status and time stay 0, which a reader cannot tell apart from an explicit 0.
     */
    private int status;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkName() {
        return pkName;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
