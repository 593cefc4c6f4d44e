/*
 * Groups the entities of one application under its appId. A list of these forms the secretKeys of
 * an UploadRestoreKeyReq.
 */
package com.ralvalor.safecenter.secret.provider.restore.bean;

import java.util.List;

/**
 * 应用的信息
 */
public class UploadSecretkeyInfo {
    private String appId;
    private List<EntityInfo> entities;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }

    public void setEntities(List<EntityInfo> entities) {
        this.entities = entities;
    }

    @Override
    public String toString() {
        // The entities list is rendered through its own toString, which for a standard List prints
        // each EntityInfo's toString in turn.
        return "UploadSecretkeyInfo{" +
                "appId=" + appId +
                ", entities='" + entities +
                '}';
    }
}
