/*
 * Clears rows from t_deleted_chips for a cell group, either all of them or only those with the
 * listed chip ids. Both methods first select the matching n_id values, then run one DELETE by that
 * id list, and only when the list is non-empty. The class extends the local BaseDao and calls the
 * inherited queryColumnLongForList and deleteBySql.
 */
package com.ralvalor.safecenter.secret.dao;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 被删除芯片
 *
 */
@Repository
public class DeleteChipDao extends BaseDao {

    private static final String CHIP_IDS = "chipIDs";
    private static final String CID = "CID";
    private static final String N_ID = "n_id";
    private static final String IDS = "ids";

    private final static String SELECT_DELETED_CHIPS_ID = "SELECT n_id FROM t_deleted_chips WHERE n_cellgroup_id = :CID";
    private final static String DELETE_DELETED_CHIPS_ID = "DELETE FROM t_deleted_chips WHERE  n_id IN(:ids)";
    /**
     * chipIDs is bound as a list into IN(:chipIDs), alongside the cell group id bound to :CID.
     */
    private final static String SELECT_DELETED_CHIPS_ID_BY_CID_AND_CHIP_IDS = "SELECT n_id FROM t_deleted_chips WHERE n_cellgroup_id = :CID AND c_chip_id IN(:chipIDs)";

    //清除根据cellgroupID
    public void clearBycellGroupID(Long cellGroupID) {
        List<Long> dataIds = this.queryColumnLongForList(SELECT_DELETED_CHIPS_ID, new MapSqlParameterSource(CID, cellGroupID), N_ID);
        if (!dataIds.isEmpty()) {
            this.deleteBySql(DELETE_DELETED_CHIPS_ID, new MapSqlParameterSource(IDS, dataIds));
        }
    }

    //清除ChipId ByCellGroupID
    public void clearByChipIdCellGroupID(List<String> chipIDs, Long cellGroupID) {
        // Only rows that match both the cell group and one of the listed chip ids are selected, so
        // other chips of the group keep their rows.
        List<Long> dataIds = this.queryColumnLongForList(SELECT_DELETED_CHIPS_ID_BY_CID_AND_CHIP_IDS, new MapSqlParameterSource(CID, cellGroupID).addValue(CHIP_IDS, chipIDs), N_ID);
        if (!dataIds.isEmpty()) {
            this.deleteBySql(DELETE_DELETED_CHIPS_ID, new MapSqlParameterSource(IDS, dataIds));
        }
    }
}
