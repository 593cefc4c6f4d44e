package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers every cell group ID linked to one entity. The constructor starts cgIDs as an empty
 * ArrayList, so callers can append through getCgIDs().add right away.
 */
public class EntityCellGroupsBean {

    private String entityId;

    private List<Long> cgIDs;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<Long> getCgIDs() {
        return cgIDs;
    }

    /**
     * Replaces the whole list reference; passing null makes getCgIDs return null, so it no longer
     * returns the list the constructor made.
     */
    public void setCgIDs(List<Long> cgIDs) {
        this.cgIDs = cgIDs;
    }

    public EntityCellGroupsBean(String entityId) {
        this.entityId = entityId;
         this.cgIDs = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "EntityCellGroupsBean{" +
                "entityId='" + entityId + '\'' +
                ", cgIDs=" + cgIDs +
                '}';
    }
}
