/*
 * Groups, under one app id, the entities to restore and an int suit; the entities list starts null
 * and is stored and returned as given.
 */
package com.ralvalor.safecenter.secret.provider.restore.bean;

import java.util.List;

/**
 * 一个应用下待恢复的实体
 */
public class SecretKey {

    private String appId;
    private List<Entity> entities;
    private int suit;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public void setEntities(List<Entity> entities) {
        this.entities = entities;
    }

    public int getSuit() {
        return suit;
    }

    public void setSuit(int suit) {
        this.suit = suit;
    }

}
