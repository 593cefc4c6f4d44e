/*
 * Reads and deletes TMission rows through Nutz conditions and named-parameter SQL from the generic
 * base DAO. Most lookups filter by serial number, app and entity, and return at most one mission,
 * the oldest by n_create_time. deleteByMids removes missions, their data rows and their mdata_
 * Redis cache entries together.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TMission;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.util.cri.SqlExpression;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

@Repository
public class MissionDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TMission> {

    /**
     * Row limit for every limited query here, so each of those returns a list of zero or one
     * mission.
     */
    private static int DEFAULT_PAGE_SIZE = 1;

    public List<TMission> getMissionsBySns(String sn, String appID) {
        // A null or empty appID drops the app filter, so the oldest mission for the serial number
        // in any app is returned.
        if(StringUtils.isEmpty(appID)){
            return query(Cnd.where("c_sn", "=", sn)
                    .limit(DEFAULT_PAGE_SIZE)
                    .asc("n_create_time"));
        }else{
            return query(Cnd.where("c_sn", "=", sn)
                    .and("c_app_id", "=", appID)
                    .limit(DEFAULT_PAGE_SIZE)
                    .asc("n_create_time"));
        }
    }

    public void deleteByMids(List<String> mids) {
        if(mids == null || mids.isEmpty()) return;
        MapSqlParameterSource parameter = new MapSqlParameterSource("mids",mids);

        // The mids are matched against n_mid, and the n_id values found drive the t_mission
        // delete; the t_mission_data delete and the cache keys use the mids directly.
        String queryMissionsByMids = "SELECT n_id FROM t_mission WHERE n_mid IN (:mids)";
        List<Long> missions = queryColumnLongForList(queryMissionsByMids,parameter,"n_id");
        if (missions != null && missions.size()>0){
            String delMissions = "DELETE FROM t_mission WHERE n_id IN (:mids)";
            this.deleteBySql(delMissions,new MapSqlParameterSource("mids",missions));
        }

        // Runs even when no mission matched, so data rows keyed by these mids are removed either
        // way.
        String delMissionDatas = "DELETE FROM t_mission_data WHERE n_id IN (:ids)";
        this.deleteBySql(delMissionDatas,new MapSqlParameterSource("ids",mids));
        for (String mid:mids ) {
            RedisUtil.del("mdata_"+mid);
        }
    }

    public List<TMission> getMissionsByGetEntity(String sn, String appID, String entityID, boolean wrapPgkFlag) {
        // Types 0, 4 and 6 are always included; with wrapPgkFlag the second expression is ORed in,
        // so for the same sn, app and entity the match widens to types 0, 4, 5, 6 and 7, still
        // only the oldest one.
        SqlExpression createWrapKeyEx = Cnd.exps("c_sn", "=", sn)
                .and("c_app_id", "=", appID)
                .and("c_entity_id", "=", entityID)
                .and(Cnd.exps("n_type", "=", 0)
                        .or("n_type", "=", 4)
                        .or("n_type", "=", 6)
                );
        SqlExpression wrapPgkEx = Cnd.exps("c_sn", "=", sn)
                .and("c_app_id", "=", appID)
                .and("c_entity_id", "=", entityID)
                .and(Cnd.exps("n_type", "=", 5)
                        .or("n_type", "=", 4)
                        .or("n_type", "=", 7)
                        .or("n_type", "=", 6)
                );
        return wrapPgkFlag ? query(Cnd.where(createWrapKeyEx).or(wrapPgkEx).limit(DEFAULT_PAGE_SIZE).asc("n_create_time"))
                       : query(Cnd.where(createWrapKeyEx).limit(DEFAULT_PAGE_SIZE).asc("n_create_time"));
    }

    public List<TMission> getMissionsByEntityAndType(String sn, String appID, String entityId, String type) {
        return query(Cnd
                .where("c_sn", "=", sn)
                .and("c_app_id", "=", appID)
                .and("c_entity_id", "=", entityId)
                .and("n_type", "=", type)
                .limit(DEFAULT_PAGE_SIZE)
                .asc("n_create_time"));
    }

    public void deleteMissions(List<Long> ids) {
        String deleteMissionSql = "DELETE FROM t_mission WHERE n_id in (:mid)";
        this.deleteBySql(deleteMissionSql, new MapSqlParameterSource("mid", ids));
    }

	/**
	 * Unlike the other lookups this has no limit and returns every mission for the serial number,
	 * oldest first.
	 */
	public List<TMission> getMissionsBySn(String sn) {
        return query(Cnd.where("c_sn", "=", sn).asc("n_create_time"));
    }
}
