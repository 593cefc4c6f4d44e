package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.List;

/**
 * update_pgk 待办类型对应的数据
 */
public class UpdatePgkData {
    /**
     * 实体id
     */
    private String entityId;

    /**
     * 更新的group，并不一定包含
     * cellGroups和partyGroupKey
     */
    private String groupId;

    /**
     * 对应label的分组报文密钥
     */
    private SourceDataStruct partyGroupKey;

    /**
     * 对应在entityId下的
     * 对应label的所有二级分组密钥
     */
    private List<SourceDataStruct> cellGroups;

    public UpdatePgkData() {
    }

    /**
     * Parameter order is groupId then entityId, the reverse of field order. Both are String, so
     * swapping them compiles and silently mixes the two ids.
     */
    public UpdatePgkData(String groupId, String entityId) {
        this.groupId = groupId;
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public SourceDataStruct getPartyGroupKey() {
        return partyGroupKey;
    }

    public void setPartyGroupKey(SourceDataStruct partyGroupKey) {
        this.partyGroupKey = partyGroupKey;
    }

    /**
     * Returns null, not an empty list, until setCellGroups has been called.
     */
    public List<SourceDataStruct> getCellGroups() {
        return cellGroups;
    }

    public void setCellGroups(List<SourceDataStruct> cellGroups) {
        this.cellGroups = cellGroups;
    }

    @Override
    public String toString() {
        return "UpdatePgkData{" +
                "entityId='" + entityId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", partyGroupKey=" + partyGroupKey +
                ", cellGroups=" + cellGroups +
                '}';
    }
}
