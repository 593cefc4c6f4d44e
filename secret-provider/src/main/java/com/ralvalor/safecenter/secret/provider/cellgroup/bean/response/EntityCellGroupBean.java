package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

/**
 * Links one entity ID to a single cell group ID. With no constructor defined, a new instance
 * starts with a null entityId and a cgID of 0 until the setters run.
 */
public class EntityCellGroupBean {

    private String entityId;

    private long   cgID;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public long getCgID() {
        return cgID;
    }

    public void setCgID(long cgID) {
        this.cgID = cgID;
    }

    @Override
    public String toString() {
        return "EntityCellGroupBean{" +
                "entityId='" + entityId + '\'' +
                ", cgID=" + cgID +
                '}';
    }
}
