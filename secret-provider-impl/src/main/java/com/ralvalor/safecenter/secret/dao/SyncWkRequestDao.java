/*
 * Removes every wrap-key sync request for one device serial, app and entity. It deletes the
 * request rows, then the data rows that share their ids.
 */
package com.ralvalor.safecenter.secret.dao;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class SyncWkRequestDao extends BaseDao {


    public void deleteDeviceSyncWkRequest(String sn, String appID, String entityID) {
      String querySql = "SELECT n_id FROM t_chip_syncwrapk_request WHERE c_sn = :sn AND c_entity_id = :eid AND c_app_id = :aid";
      List<Long> dIds =  daoTemplate.queryColumnLongForList(querySql, new MapSqlParameterSource("sn",sn).addValue("eid",entityID).addValue("aid",appID),"n_id");
      // Skipped when no request matches, so the IN list is never bound empty. Both deletes reuse
      // the same id list.
      if (!dIds.isEmpty()) {
          MapSqlParameterSource mapSqlParameterSource = new MapSqlParameterSource("ids",dIds);
          String deleteSql = "DELETE FROM t_chip_syncwrapk_request WHERE  n_id IN(:ids)";
          daoTemplate.deleteBySql(deleteSql,mapSqlParameterSource);
          String deleteDataSql = "DELETE FROM t_chip_syncwrapk_request_data WHERE  n_id IN(:ids)";
          daoTemplate.deleteBySql(deleteDataSql,mapSqlParameterSource);
      }
    }

}
