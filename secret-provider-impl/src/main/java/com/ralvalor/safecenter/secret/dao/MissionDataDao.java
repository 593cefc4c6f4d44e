/*
 * Removes t_mission_data rows whose n_id is in the given list, binding the whole list to the :did
 * parameter of one DELETE run through the inherited deleteBySql.
 */
package com.ralvalor.safecenter.secret.dao;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 任务数据dao
 *
 */
@Repository
public class MissionDataDao extends BaseDao {

    /**
     * Deletes mission data rows by primary key.
     */
    public void deleteMissions(List<Long> ids) {
        String deleteMissionSql = "DELETE FROM t_mission_data WHERE n_id in (:did)";
        this.deleteBySql(deleteMissionSql,new MapSqlParameterSource("did",ids));
    }
}
