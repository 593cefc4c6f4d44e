/*
 * Deletes chip add requests from t_chip_add_request together with their rows in
 * t_chip_add_request_data. The bulk methods first select matching request ids by app id and entity
 * id, optionally narrowed by device serial. They then remove rows with those ids from both tables.
 * clearRequestAndDataByIds instead deletes by ids the caller supplies.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TChipAddRequest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ChipAddRequestDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TChipAddRequest> {
    /**
     * Parameter names and the n_id column label shared by the statements in this class.
     */
    private static final String SN = "sn";
    private static final String N_ID = "n_id";
    private static final String C_ID = "cId";
    private static final String IDS = "ids";
    private static final String ID = "id";

    private final static String SELECT_N_ID_N_CHIP_ADD_REQUEST_DATA_ID_FROM_T_CHIP_ADD_REQUEST_WHERE_N_CELLGROUP_ID_C_ID = "SELECT n_id FROM t_chip_add_request WHERE n_cellgroup_id = :cId";
    private final static String DELETE_FROM_T_CHIP_ADD_REQUEST_DATA_WHERE_N_ID_IN_IDS = "DELETE FROM t_chip_add_request_data WHERE n_id IN (:ids)";
    private final static String DELETE_FROM_T_CHIP_ADD_REQUEST_WHERE_N_ID_IN_IDS = "DELETE FROM t_chip_add_request WHERE n_id IN (:ids)";
    private final static String DELETE_FROM_T_CHIP_ADD_REQUEST_DATA_WHERE_N_ID_ID = "DELETE FROM t_chip_add_request_data WHERE n_id = :id";
    private final static String DELETE_FROM_T_CHIP_ADD_REQUEST_WHERE_N_ID_ID = "DELETE FROM t_chip_add_request WHERE n_id =:id";



    /**
     * Collects request ids for the app and entity across every serial, then clears both tables
     * through clearByIds.
     */
    public void clearByCellGroup(String appId, String entityId) {

        String sql = "SELECT n_id FROM t_chip_add_request WHERE c_app_id = :appId AND c_entity_id = :entityId";
        final ArrayList<Long> ids = new ArrayList<>();
        this.queryForList(sql, new MapSqlParameterSource("appId", appId).addValue("entityId", entityId), new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                // Reads the n_id column by label into the captured list; the mapper's null return
                // is ignored.
                ids.add(resultSet.getLong(N_ID));
                return null;
            }
        });
        this.clearByIds(ids);
    }

    private void clearByIds(List<Long> ids) {
        // An empty id list skips both deletes, so no statement with an empty IN() is run.
        if (!ids.isEmpty()) {
            // The same ids are deleted from the request table and the data table, so a data row is
            // removed only when its n_id equals its request's n_id.
            deleteBySql(DELETE_FROM_T_CHIP_ADD_REQUEST_WHERE_N_ID_IN_IDS, new MapSqlParameterSource(IDS, ids));
            deleteBySql(DELETE_FROM_T_CHIP_ADD_REQUEST_DATA_WHERE_N_ID_IN_IDS, new MapSqlParameterSource(IDS, ids));
        }
    }

    /**
     * 根据设备sn、entity id、app id删除芯片上线请求数据
     */
    public void clearByChipIdAndCellGroup(String sn, String appId, String entityId) {
        String sql = "SELECT n_id FROM t_chip_add_request WHERE c_app_id = :appId AND c_entity_id=:entityId AND c_sn=:sn";
        // Works like clearByCellGroup but also matches c_sn, so only this device's requests for
        // the app and entity are cleared.
        List<Long> ids = this.queryColumnLongForList(sql, new MapSqlParameterSource("appId", appId)
                .addValue("entityId", entityId).addValue(SN, sn), N_ID);
        this.clearByIds(ids);
    }

    /**
     * The two ids are independent. dataID targets t_chip_add_request_data, id targets
     * t_chip_add_request, and a null one skips its delete.
     */
    public void clearRequestAndDataByIds(Long dataID, Long id) {
        if (dataID != null) {
            deleteBySql(DELETE_FROM_T_CHIP_ADD_REQUEST_DATA_WHERE_N_ID_ID, new MapSqlParameterSource(ID, dataID));
        }
        if (id != null) {
            deleteBySql(DELETE_FROM_T_CHIP_ADD_REQUEST_WHERE_N_ID_ID, new MapSqlParameterSource(ID, id));
        }
    }


    /**
     * Performs the same selection and the same two deletes as clearByChipIdAndCellGroup, with the
     * same argument order.
     */
    public void clearDeviceAddRequestBySnAndEntity(String sn, String appID, String entityID) {
        //	删除存在的设备请求数据
        String querySql = "SELECT n_id FROM t_chip_add_request WHERE c_sn = :sn AND c_entity_id = :eid AND c_app_id = :aid";
        List<Long> dIds = this.queryColumnLongForList(querySql, new MapSqlParameterSource(SN, sn).addValue("eid", entityID).addValue("aid", appID), N_ID);
        if (!dIds.isEmpty()) {
            // One parameter source serves both deletes, because each statement binds only :ids.
            MapSqlParameterSource mapSqlParameterSource = new MapSqlParameterSource(IDS, dIds);
            String deleteSql = "DELETE FROM t_chip_add_request WHERE  n_id IN(:ids)";
            this.deleteBySql(deleteSql, mapSqlParameterSource);
            String deleteDataSql = "DELETE FROM t_chip_add_request_data WHERE  n_id IN(:ids)";
            this.deleteBySql(deleteDataSql, mapSqlParameterSource);
        }
    }
}
