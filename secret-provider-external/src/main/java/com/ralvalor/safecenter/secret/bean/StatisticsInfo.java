/*
 * Holds a snapshot of statistics (entity, group, wrap-key and group-key counts) together with the
 * business appId they belong to. It is a plain Serializable bean: setters store values as given,
 * getters return them, and toString renders all five fields for logging.
 */
package com.ralvalor.safecenter.secret.bean;

import java.io.Serializable;

/**
 * 统计信息：实体和集合信息
 */
public class StatisticsInfo implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 实体个数
     */
    private String entityNum;
    /**
     * 集合个数
     */
    private String groupNum;
    /**
     * 实体钥个数
     */
    private String wrapKeyNum;
    /**
     * 集合钥个数
     */
    private String groupKeyNum;

    /**
     * 所属业务
     */
    private String appId;

    /**
     * Counts are kept as Strings, so callers must parse them; no numeric check is made and null is
     * accepted.
     */
    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getWrapKeyNum() {
        return wrapKeyNum;
    }

    public void setWrapKeyNum(String wrapKeyNum) {
        this.wrapKeyNum = wrapKeyNum;
    }

    public String getGroupKeyNum() {
        return groupKeyNum;
    }

    public void setGroupKeyNum(String groupKeyNum) {
        this.groupKeyNum = groupKeyNum;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        // appId is printed first, ahead of the declaration order; a null field appears quoted as
        // text, e.g. entityNum='null'.
        final StringBuilder sb = new StringBuilder("StatisticsInfo{");
        sb.append("appId='").append(appId).append('\'');
        sb.append(", entityNum='").append(entityNum).append('\'');
        sb.append(", groupNum='").append(groupNum).append('\'');
        sb.append(", wrapKeyNum='").append(wrapKeyNum).append('\'');
        sb.append(", groupKeyNum='").append(groupKeyNum).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
