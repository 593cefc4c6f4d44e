/*
 * Queries cell groups in t_cellgroup together with their sync pairs, devices and payload rows in
 * t_cellgroup_data. Parameters are bound by name through MapSqlParameterSource. Results are
 * collected either with queryColumnForList or through a RowMapper that fills a captured list or
 * map and returns null, so the value queryForList returns is discarded. Lookups are scoped by app
 * id combined with entity id, chip id or device serial. queryCellGroupAndDeviceBySn joins device,
 * cell group and payload into one nested map.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TCellGroup;
import com.ralvalor.safecenter.secret.model.TDevice;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CellgroupDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TCellGroup> {

    /**
     * Parameter names that must match the :appid, :chipid and :entityID placeholders in the SQL
     * constants below.
     */
    private static final String APPID = "appid";
    private static final String CHIPID = "chipid";
    private static final String ENTITY_ID = "entityID";
    private final static String SELECT_CELLGROUP_ID = "SELECT n_cellgroup_id FROM t_sync_pair WHERE c_chip_id=:chipid AND c_app_id=:appid";
    /**
     * Aliases the column as appID; queryAppIDByEntityID reads the result as a single string.
     */
    private final static String SELECT_APP_ID = "SELECT cg.c_app_id appID FROM t_cellgroup cg WHERE cg.c_entity_id = :entityID";

    /**
     * Reads the cell group id from t_sync_pair, not t_cellgroup. The declared
     * EmptyResultDataAccessException is Spring's exception for a single-value query that matches
     * no row. Note the argument order: appID comes first and chipID second, the reverse of the
     * method name.
     */
    public Long getCellGroupIDByChipIDAndAppID(String appID, String chipID) throws EmptyResultDataAccessException {

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(APPID, appID);
        params.addValue(CHIPID, chipID);
        return this.queryForLong(SELECT_CELLGROUP_ID, params);
    }

    public boolean existEntity(String appID, String entityId) {
        // True when at least one cell group row matches both the app id and the entity id.
        return this.count(Cnd.where("c_app_id", "=", appID).and("c_entity_id", "=", entityId)) > 0;
    }

    public Map<String, Long> queryCgIDsByEntityIds(String appID, List<String> entityIDs) {
        final Map<String, Long> result = new HashMap<String, Long>();

        String sql = "SELECT c_entity_id, n_id FROM t_cellgroup WHERE c_app_id = :appID AND c_entity_id IN(:ids)";

        // A null or empty list returns the empty map before any SQL runs, so no empty IN() is ever
        // sent.
        if (entityIDs == null || entityIDs.isEmpty()) {
            return result;
        }

        this.queryForList(sql, new MapSqlParameterSource("appID", appID).addValue("ids", entityIDs),
                new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowNum)
                            throws SQLException {

                        // Keyed by entity id. If two rows share an entity id, the later row's n_id
                        // overwrites the earlier one.
                        result.put(rs.getString("c_entity_id"), rs.getLong("n_id"));
                        return null;
                    }
                });

        return result;
    }

    /**
     * Returns the c_data payload of every cell group of the app whose entity id is listed. The
     * varargs array is wrapped with Arrays.asList to bind the IN list.
     */
    public List<String> getCellGroupDatasByEntityIDs(String appID, String... entityIDs) {

        // The app and entity filters sit in the ON clause, which for an INNER JOIN keeps the same
        // rows a WHERE would. There is no ORDER BY, so the order of the result is not tied to the
        // order of entityIDs.
        String sql = "SELECT cgd.c_data " +
                "FROM t_cellgroup cg INNER JOIN t_cellgroup_data cgd " +
                "ON cg.n_cellgroup_data_id = cgd.n_id " +
                "AND cg.c_app_id =:appID AND cg.c_entity_id IN(:ids) ";

        return this.queryColumnForList(sql, new MapSqlParameterSource("appID", appID).addValue("ids",
                Arrays.asList(entityIDs)), "c_data");
    }

    public List<String> queryEntityIDs(String appID, String sn) {
        // Follows the t_sync_pair rows for this serial and app to their cell groups. There is no
        // DISTINCT, so an entity id repeats once per matching pair.
        String sql = " SELECT cg.c_entity_id FROM t_cellgroup cg INNER JOIN t_sync_pair pair " +
                " ON cg.n_id = pair.n_cellgroup_id WHERE pair.c_sn=:sn AND pair.c_app_id=:appid";

        final List<String> ids = new ArrayList<String>();

        this.queryForList(sql, new MapSqlParameterSource("sn", sn).addValue("appid", appID), new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum)
                    throws SQLException {

                ids.add(rs.getString("c_entity_id"));
                return null;
            }
        });

        return ids;
    }

    /**
     * Runs the same query and builds the same map as queryCgIDsByEntityIds, but binds entityIDs as
     * given, with no null or empty check first.
     */
    public Map<String, Long> queryCgIDsEntityIds(String appID, List<String> entityIDs) {
        final Map<String, Long> result = new HashMap<String, Long>();

        String sql = "SELECT c_entity_id, n_id FROM t_cellgroup WHERE c_app_id = :appID AND c_entity_id IN(:ids)";

        this.queryForList(sql, new MapSqlParameterSource("appID", appID).addValue("ids", entityIDs),
                new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowNum)
                            throws SQLException {

                        result.put(rs.getString("c_entity_id"), rs.getLong("n_id"));
                        return null;
                    }
                });

        return result;
    }

    public String queryAppIDByEntityID(String entityID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(ENTITY_ID, entityID);
        // Returns the app id of the cell group that has this entity id, using SELECT_APP_ID.
        return this.queryForString(SELECT_APP_ID, params);
    }

    /**
     * 根据设备sn查询设备及其cellgroup和cellgroup数据
     *
     * @param sn 设备sn
     * @return 设备 -> (cellgroup -> cellgroup数据)
     */
    public Map<TDevice, Map<TCellGroup, String>> queryCellGroupAndDeviceBySn(String sn) {
        // The outer map sends each device to a one-entry map holding its cell group and that
        // group's c_data.
        final Map<TDevice, Map<TCellGroup, String>> result = new HashMap<TDevice, Map<TCellGroup, String>>();

        StringBuffer sql = new StringBuffer();
        // The RowMapper reads columns by these aliases. appId and entityId come from t_device and
        // fill both the device and the cell group.
        sql.append("SELECT dev.n_id dId, dev.c_sn sn, dev.n_cellgroup_id cgId, dev.c_chip_id chipId, dev.n_add_time addTime, dev.n_add_type addType,");
        sql.append(" dev.c_confirm_dev confirmDev, dev.n_start start, dev.n_end end, dev.n_start_time startTime, dev.n_end_time endTime, dev.c_entity_id entityId, dev.c_app_id appId,");
        sql.append(" cel.n_id cId, cel.n_version ver, cel.n_wrapkey_version wVer, cel.n_wrapkey_id wId, cel.n_cellgroup_data_id cdId, celd.c_data data");
        sql.append(" FROM t_device dev");
        // These are inner joins, so a device without a cell group, or a cell group without a data
        // row, is left out.
        sql.append(" JOIN t_cellgroup cel ON dev.n_cellgroup_id = cel.n_id");
        sql.append(" JOIN t_cellgroup_data celd ON cel.n_cellgroup_data_id = celd.n_id");
        sql.append(" WHERE dev.c_sn = :sn");
        SqlParameterSource params = new MapSqlParameterSource("sn", sn);
        this.queryForList(sql.toString(), params, new RowMapper<Map<TDevice, Map<TCellGroup, String>>>() {
            @Override
            public Map<TDevice, Map<TCellGroup, String>> mapRow(ResultSet rs, int rowNum)
                    throws SQLException {

                Map<TCellGroup, String> item = null;
                TDevice device = null;
                TCellGroup cellGroup = null;
                // 回到结果集开头，一次性读取全部行
                rs.beforeFirst();
                while (rs.next()) {
                    device = new TDevice();
                    device.setId(rs.getLong("dId"));
                    device.setSn(rs.getString("sn"));
                    device.setCellGroupID(rs.getLong("cgId"));
                    device.setChipID(rs.getString("chipId"));
                    device.setAddTime(rs.getLong("addTime"));
                    device.setAddType(rs.getInt("addType"));
                    device.setConfirmDev(rs.getString("confirmDev"));
                    device.setStart(rs.getLong("start"));
                    device.setEnd(rs.getLong("end"));
                    device.setStartTime(rs.getLong("startTime"));
                    device.setEndTime(rs.getLong("endTime"));
                    device.setEntityID(rs.getString("entityId"));
                    device.setAppID(rs.getString("appId"));

                    cellGroup = new TCellGroup();
                    cellGroup.setId(rs.getLong("cId"));
                    cellGroup.setAppID(rs.getString("appId"));
                    cellGroup.setVersion(rs.getLong("ver"));
                    cellGroup.setWrapKeyVersion(rs.getLong("wVer"));
                    cellGroup.setWrapKeyID(rs.getLong("wId"));
                    cellGroup.setCellGroupDataID(rs.getLong("cdId"));
                    cellGroup.setEntityID(rs.getString("entityId"));

                    // Each row gets its own inner map, so every device key maps to a map holding
                    // exactly one cell group.
                    item = new HashMap<TCellGroup, String>();
                    item.put(cellGroup, rs.getString("data"));
                    result.put(device, item);
                }
                return null;
            }

        });
        return result;
    }

    public List<String> queryAllAppId() {
        String sql = " select distinct c_app_id from t_cellgroup";
        final List<String> list = new ArrayList<String>();
        // Passes null as the parameter source because the SQL has no placeholders; DISTINCT yields
        // each app id once.
        super.queryForList(sql, null, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum)
                    throws SQLException {
                list.add(rs.getString("c_app_id"));
                return null;
            }
        });
        return list;
    }

    public List<Long> queryIdsByAppId(String appId) {
        String sql = "select n_id from t_cellgroup where c_app_id=:appid";
        // Returns the n_id of every cell group under the app as Long values.
        return super.queryColumnLongForList(sql, new MapSqlParameterSource("appid", appId), "n_id");
    }
}
