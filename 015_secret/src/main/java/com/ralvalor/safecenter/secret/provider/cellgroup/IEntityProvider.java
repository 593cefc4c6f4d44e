package com.ralvalor.safecenter.secret.provider.cellgroup;

import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.EntityCellGroupBean;

import java.util.List;
import java.util.Map;

/**
 * Links cell groups to entity ids. The deleteCellGroupEntityRelation overloads take the cell group
 * id either as Long with an entity list or as String with no list, so a caller holding a Long
 * converts it to use the second.
 */
public interface IEntityProvider {
    /**
     * 获取cg的实体数据
     *
     * @param entityIDs
     * @param appID
     * @return
     */
    List<EntityCellGroupBean> getEntitiesByEntityIDs(List<String> entityIDs, String appID);


    /**
     * 创建集群和entity的关系
     *
     * @param chipID
     * @param cellGroupID
     * @param entityIDs
     */
    void createCellGroupEntityRelation(String chipID, Long cellGroupID, List<String> entityIDs);

    /**
     * 解除集群和entity的关系
     *
     * @param chipID
     * @param cellGroupID
     * @param entityIDs
     */
    void deleteCellGroupEntityRelation(String chipID, Long cellGroupID, List<String> entityIDs);

    /**
     * 解除集群和entity的关系
     *
     * @param chipID
     * @param cellGroupID
     */
    void deleteCellGroupEntityRelation(String chipID, String cellGroupID);

    /**
     * 根据集群id查询实体id
     *
     * @param cellGroupID
     * @return
     */
    List<String> getEntityIDsByCellGroupID(Long cellGroupID);

    /**
     * 根据集群ID集合获取各集群对应的实体id
     *
     * @param cellgroupids
     * @return
     */
    Map<Long, List<String>> getEntityIDsByCellGroupIDs(List<Long> cellgroupids);

    /**
     * 根据集群id获取一个实体ID
     *
     * @param cgID
     * @return
     */
    String getEntityIDByCellGroupID(Long cgID);
}
