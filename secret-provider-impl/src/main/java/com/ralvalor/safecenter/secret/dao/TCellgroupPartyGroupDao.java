/*
 * Maintains the many-to-many link between cell groups and party groups in t_cellgroup_partygroup
 * and answers lookups across it. Writes insert one link row per pair through the base insert.
 * Deletes first select the ids of the link rows that match a filter, then delete by that id list,
 * and skip the delete when nothing matched. Reads either return a single column as a list or join
 * t_cellgroup to group rows into maps keyed by app id or entity id.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TCellGroupPartyGroupRelation;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.PEntityBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 描述：业务模块 - cellgroup-partyGroup 库表操作
 */
@Repository
public class TCellgroupPartyGroupDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TCellGroupPartyGroupRelation> {

    /**
     * Parameter-name constants must match the :name placeholders in the SQL, and column-name
     * constants must match the selected column names.
     */
    private static final String IDS = "ids";
    private static final String N_ID = "n_id";
    private static final String PG_ID = "pgId";
    private static final String APPID = "appId";
    private static final String PARTY_GROUP_ID = "partyGroupID";
    private static final String OP = "=";
    private static final String N_CELLGROUP_ID = "n_cellgroup_id";
    private static final String C_ENTITY_ID = "c_entity_id";
    private static final String CG_ID = "cgID";
    private static final String C_PARTYGROUP_ID = "c_partygroup_id";
    private static final String ADD_TIME = "n_add_time";
    private static final String ADD_DEVICE_ID = "c_add_dev_id";
    private static final String APP_ID = "c_app_id";


    private static final String SELECT_CELLGROUP_PARTYGROUP_BY_PARTYGROUP_ID = "SELECT n_id FROM t_cellgroup_partygroup WHERE c_partygroup_id=:pgId";
    private static final String DELETE_CELLGROUP_PARTYGROUP = "DELETE FROM t_cellgroup_partygroup WHERE n_id IN(:ids)";
    private static final String SELECT_CELLGROUP_PARTYGROUP = "SELECT n_id FROM t_cellgroup_partygroup WHERE c_partygroup_id = :pgId and n_cellgroup_id IN(:ids)";
    /**
     * Ordered by cell group id so that callers get a stable entity order.
     */
    private static final String SELECT_ENTITYID_PARTYGROUP_BY_PARTYGROUP_ID_ORDER = "SELECT cg.c_entity_id FROM t_cellgroup cg INNER JOIN  t_cellgroup_partygroup cp ON cg.n_id = cp.n_cellgroup_id WHERE cp.c_partygroup_id=:pgId ORDER BY cg.n_id";
    private static final String SELECT_CELLGROUP_PARTYGROUP_BY_CELLGROUP_ID = "SELECT c_partygroup_id FROM t_cellgroup_partygroup WHERE n_cellgroup_id=:cgID ORDER BY n_id";
    private static final String SELECT_ENTITY_BY_PARTYGROUP_ID = "SELECT cg.c_entity_id, cg.n_id, cp.n_add_time,cp.c_add_dev_id, cg.c_app_id FROM t_cellgroup cg INNER JOIN  t_cellgroup_partygroup cp ON cg.n_id = cp.n_cellgroup_id WHERE cp.c_partygroup_id=:pgId ORDER BY cg.n_id";
    private static final String SELECT_PARTYGROUP_ID_BY_ENTITY = "SELECT cg.c_entity_id, cp.c_partygroup_id FROM t_cellgroup cg INNER JOIN t_cellgroup_partygroup cp ON cg.n_id = cp.n_cellgroup_id WHERE cg.c_app_id=:appId AND cg.c_entity_id IN(:ids)";

    // 根据党群组id查询cellgroupid列表
    private static final String SELECT_CELLGROUP_ID_BY_PARTYGROUP_ID = "SELECT n_cellgroup_id FROM t_cellgroup_partygroup WHERE c_partygroup_id=:pgId";

    public void save(String partyGroupID, Long cellGroupID) {
        TCellGroupPartyGroupRelation relation = new TCellGroupPartyGroupRelation();
        relation.setPartyGroupID(partyGroupID);
        relation.setCellGroupID(cellGroupID);

        insert(relation);
    }

    /**
     * Inserts one row per element with a separate insert call; an empty list writes nothing.
     */
    public void save(List<TCellGroupPartyGroupRelation> list) {
        for (TCellGroupPartyGroupRelation relation : list) {
            insert(relation);
        }
    }

    /**
     * Removes only the links between partyGroupID and the listed cell groups and leaves its other
     * links in place. The link ids are looked up first, and the delete runs only when at least one
     * link matched.
     */
    public void delete(String partyGroupID, List<Long> cellGroupIDs) {

        List<Long> ltIds = this.queryColumnLongForList(SELECT_CELLGROUP_PARTYGROUP,new MapSqlParameterSource(PG_ID,partyGroupID).addValue(IDS, cellGroupIDs), N_ID);
        if (ltIds != null && !ltIds.isEmpty()) {
            deleteBySql(DELETE_CELLGROUP_PARTYGROUP, new MapSqlParameterSource(IDS, ltIds));
        }
    }




    /**
     * Returns the entity ids of all cell groups linked to the party group, in ascending cell group
     * id order.
     */
    public List<String> queryEntityIDs(String partyGroupID) {

        return queryColumnForList(SELECT_ENTITYID_PARTYGROUP_BY_PARTYGROUP_ID_ORDER,new MapSqlParameterSource(PG_ID,partyGroupID), C_ENTITY_ID);
    }

    /**
     * Returns the party groups linked to one cell group, in ascending link n_id order.
     */
    public List<String> queryPartyGroupIDs(Long cellGroupID) {

        return queryColumnForList(SELECT_CELLGROUP_PARTYGROUP_BY_CELLGROUP_ID,  new MapSqlParameterSource(CG_ID,cellGroupID), C_PARTYGROUP_ID);
    }

    /**
     * Removes every link of the party group; when the query matches nothing, no delete is issued.
     */
    public void clearByPartyGroupId(String partyGroupID) {
        List<Long> ltIds = this.queryColumnLongForList(SELECT_CELLGROUP_PARTYGROUP_BY_PARTYGROUP_ID,new MapSqlParameterSource(PG_ID,partyGroupID), N_ID);

        if (ltIds != null && !ltIds.isEmpty()) {
            deleteBySql(DELETE_CELLGROUP_PARTYGROUP, new MapSqlParameterSource(IDS, ltIds));
        }
    }

    /**
     * Groups the entities of the linked cell groups by their c_app_id. Rows arrive ordered by cell
     * group id, so each app's list keeps that order. Example: cell groups 5 (app A), 7 (app B) and
     * 9 (app A) give {A=[e5, e9], B=[e7]}.
     */
    public Map<String, List<PEntityBean>> queryEntitiesByPartyGroupID(String pgID) {

        final Map<String, List<PEntityBean>> result = new HashMap<String, List<PEntityBean>>();

        queryForList(SELECT_ENTITY_BY_PARTYGROUP_ID, new MapSqlParameterSource(PG_ID,pgID), new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

                        // The first row for an app creates its list; later rows for that app
                        // append to it.
                        if (!result.containsKey(rs.getString(APP_ID))) {
                            List<PEntityBean> list = new ArrayList<>();
                            result.put(rs.getString(APP_ID),list);
                            list.add(new PEntityBean(rs.getString(C_ENTITY_ID),rs.getLong(ADD_TIME),rs.getString(ADD_DEVICE_ID)));
                        }else{
                            List<PEntityBean> list = result.get(rs.getString(APP_ID));
                            list.add(new PEntityBean(rs.getString(C_ENTITY_ID),rs.getLong(ADD_TIME),rs.getString(ADD_DEVICE_ID)));
                        }
                        return null;
                    }
                }
        );

        return result;

    }

    /**
     * Maps each entity id in entityIDs, within appID, to the party groups its cell group is linked
     * to. Entities with no link do not appear as keys, so callers get a missing key rather than an
     * empty list.
     */
    public Map<String, List<String>> queryPartyGroupIDsByEntityIDs(String appID, List<String> entityIDs) {

        final Map<String, List<String>> result = new HashMap<String, List<String>>();

        queryForList(SELECT_PARTYGROUP_ID_BY_ENTITY, new MapSqlParameterSource(APPID,appID).addValue(IDS, entityIDs), new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

                        if (!result.containsKey(rs.getString(C_ENTITY_ID))) {
                            List<String> list = new ArrayList<>();
                            result.put(rs.getString(C_ENTITY_ID),list);
                            list.add(rs.getString(C_PARTYGROUP_ID));
                        }else{
                            List<String> list = result.get(rs.getString(C_ENTITY_ID));
                            list.add(rs.getString(C_PARTYGROUP_ID));
                        }
                        return null;
                    }
                }
        );

        return result;

    }


    /**
     * 根据党群组查找cellGroup
     */
    public List<Long> queryCgIdsByPartyGroupId(String partyGroupId) {

        return this.queryColumnLongForList(SELECT_CELLGROUP_ID_BY_PARTYGROUP_ID, new MapSqlParameterSource(PG_ID, partyGroupId),N_CELLGROUP_ID);
    }


    /**
     * No DISTINCT is applied, so a party group linked to several of the given cell groups appears
     * once per link.
     */
    public List<String> queryPgIdsByCgIds(List<Long> cgIds) {
        String sql = "select c_partygroup_id from t_cellgroup_partygroup where n_cellgroup_id in(:cgIds)";
        SqlParameterSource params = new MapSqlParameterSource("cgIds",cgIds);
        return  super.queryColumnForList(sql, params, "c_partygroup_id");
    }
}
