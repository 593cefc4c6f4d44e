/*
 * Stores and reads wrapped party-group key packages. Each package is a descriptor row in
 * t_wrap_pgk (party group, cell group, key versions) that points through n_wrap_pgk_data_id to a
 * JSON payload row in t_wrap_pgk_data. save writes the payload row first, under an id taken from a
 * Redis counter, and then writes the descriptor that references it. The read methods join the two
 * tables and parse c_data into WrapedPgKey, turning a JSONException into DataCorruptionException.
 * The delete and clear methods first collect the linked ids from t_wrap_pgk and only then remove
 * rows, because once the descriptors are gone the data ids can no longer be found.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.DataCorruptionException;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TWrapPgk;
import com.ralvalor.safecenter.secret.model.TWrapPgkData;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class WrapPgkDao extends BaseDao{
	/**
	 * Named-parameter keys; each value must match a :name placeholder in the SQL strings below, or
	 * the query fails to bind.
	 */
	private static final String PG_ID ="pgId";
	private static final String CG_ID ="cgId";
	private static final String IDS ="ids";
	/**
	 * Column labels read back from result sets; they must match the column names selected by the
	 * queries.
	 */
	private static final String C_DATA="c_data";
	private static final String N_ID="n_id";
	private static final String VERSION="version";
	private static final String N_WRAP_PGK_DATA_ID ="n_wrap_pgk_data_id";
	/**
	 * Message attached to DataCorruptionException whenever stored c_data cannot be parsed as
	 * WrapedPgKey.
	 */
	private static final String MAP_WRAPED_PG_KEY_ERROR ="解析数据为WrapedPgKey失败";
	private static final String N_PGK_VERSION ="n_pgk_version";
	private static final String PGK_VER ="pgkVer";
	private static final String C_ID ="cId";
	private static final String C_IDS ="cIDs";
	/**
	 * Returns both the descriptor id and its payload id, so clearBypartyGroupID can delete both
	 * tables for every cell group of one party group.
	 */
	private static final String SELECT_N_ID_N_WRAP_PGK_DATA_ID_FROM_T_WRAP_PGK_WHERE_C_PARTYGROUP_ID_PG_ID="SELECT n_id, n_wrap_pgk_data_id FROM t_wrap_pgk WHERE c_partygroup_id = :pgId";
	/**
	 * The :cIDs list is expanded into the IN clause; delete(String, List) returns before running
	 * this query when the list is empty, so the IN list is never empty.
	 */
	private static final String SELECT_N_ID_N_WRAP_PGK_DATA_ID_FROM_T_WRAP_PGK_WHERE_C_PARTYGROUP_ID_PG_ID_AND_N_CELLGROUP_ID_IN_C_IDS="SELECT n_id, n_wrap_pgk_data_id FROM t_wrap_pgk WHERE c_partygroup_id = :pgId AND n_cellgroup_id IN (:cIDs)";
	private static final String sql_del_t_wrap_pgk =
			"DELETE FROM t_wrap_pgk WHERE c_partygroup_id = :pgId and n_cellgroup_id = :cgId";
	private static final String sql_del_t_wrap_pgk_data =
            "DELETE FROM t_wrap_pgk_data WHERE n_id in (:ids)";
	
	/**
	 * Implicit join on n_wrap_pgk_data_id, filtered to one exact key version; it feeds the
	 * single-row queryForObject in getWrapedPGKData.
	 */
	private static final String sql_wrap_pgk_data ="SELECT pgkdata.c_data FROM t_wrap_pgk pgk, "+
             "t_wrap_pgk_data pgkdata WHERE pgk.c_partygroup_id=:pgId AND pgk.n_cellgroup_id=:cgId "+
             "AND pgk.n_pgk_version=:version AND pgk.n_wrap_pgk_data_id=pgkdata.n_id";

	/**
	 * The rows come in n_id order, so when two descriptors share a version the later one
	 * overwrites the earlier in the version map built by getWrapedPGKData(String, Long).
	 */
	private static final String sql_wrap_pgk_data_version ="SELECT pgk.n_pgk_version, pgkdata.c_data FROM t_wrap_pgk pgk, "+
             "t_wrap_pgk_data pgkdata WHERE pgk.c_partygroup_id=:pgId AND pgk.n_cellgroup_id=:cgId "+
             "AND pgk.n_wrap_pgk_data_id=pgkdata.n_id ORDER BY pgk.n_id";
	
	
	/**
	 * Selects the requested version back only when a matching descriptor exists, so it serves as
	 * an existence check for that version.
	 */
	private static final String sql_wrap_pgk_version ="SELECT pgk.n_pgk_version FROM t_wrap_pgk "+
			"pgk WHERE pgk.c_partygroup_id=:pgId AND pgk.n_cellgroup_id=:cgId AND pgk.n_pgk_version=:pgkVer";
	private static final String SELECT_N_WRAP_PGK_DATA_ID_FROM_T_WRAP_PGK_WHERE_C_PARTYGROUP_ID_PG_ID_AND_N_CELLGROUP_ID_CG_ID= "SELECT n_wrap_pgk_data_id FROM t_wrap_pgk WHERE c_partygroup_id = :pgId and n_cellgroup_id = :cgId"; 
	 /**
	  * "Latest" here means the version currently recorded on the party group in t_partygroup, not
	  * the highest n_pgk_version in t_wrap_pgk.
	  */
	 private static final String SELECT_WRAP_DATA ="SELECT wrap.c_data FROM t_partygroup pg "
				+ " INNER JOIN t_wrap_pgk wrapPgk ON  pg.c_partygroup_id = wrapPgk.c_partygroup_id "
				+ " INNER JOIN t_wrap_pgk_data wrap ON wrapPgk.n_wrap_pgk_data_id = wrap.n_id "
				+ " WHERE pg.c_partygroup_id=:pgId AND wrapPgk.n_cellgroup_id=:cgId "
				+ " AND pg.n_pgk_version = wrapPgk.n_pgk_version";
	 /**
	  * Filters on the cell group alone, so clearByCellGroup removes packages of every party group
	  * in that cell group.
	  */
	 private static final String SELECT_N_ID_N_WRAP_PGK_DATA_ID_FROM_T_WRAP_PGK_WHERE_N_CELLGROUP_ID_C_ID="SELECT n_id, n_wrap_pgk_data_id FROM t_wrap_pgk WHERE n_cellgroup_id = :cId";
	 private static final String DELETE_FROM_T_WRAP_PGK_DATA_WHERE_N_ID_IN_IDS="DELETE FROM t_wrap_pgk_data WHERE n_id IN (:ids)";
	 private static final String DELETE_FROM_T_WRAP_PGK_WHERE_N_ID_IN_IDS="DELETE FROM t_wrap_pgk WHERE n_id IN (:ids)";
	 

    /** 删除群组在该成员单元下的密文包数据 */
	public void delete(String partyGroupID,Long cellGroupID) {
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue(PG_ID,partyGroupID);
		params.addValue(CG_ID,cellGroupID);
		// The payload ids are read before the descriptor delete below; afterwards no row would
		// link to them and the data rows could not be found.
		List<Long> pgkDataIDs = this.queryColumnLongForList(SELECT_N_WRAP_PGK_DATA_ID_FROM_T_WRAP_PGK_WHERE_C_PARTYGROUP_ID_PG_ID_AND_N_CELLGROUP_ID_CG_ID, params, N_WRAP_PGK_DATA_ID);

		this.deleteBySql(sql_del_t_wrap_pgk, params);
		
		// The data delete is skipped when no descriptor matched, so the IN (:ids) list is never
		// empty.
		if (!pgkDataIDs.isEmpty())
            this.deleteBySql(
                    sql_del_t_wrap_pgk_data,
                    new MapSqlParameterSource(IDS, pgkDataIDs));
	}

	/**
	 * 保存密文包
	 */
	public void save(WrapedPgKey wrapedPgKey,String data,long cellGroupID){
		//保存数据
		TWrapPgkData wrapPgkData = new TWrapPgkData(RedisUtil.incr(Constants.WRAP_PGK_DATA_KEY),data);
		// The payload row is inserted first, with its id drawn from the Redis counter at
		// WRAP_PGK_DATA_KEY, so the descriptor below can reference that id.
		this.daoTemplate.insert(wrapPgkData);
		//保存记录
		TWrapPgk wrapPgk = new TWrapPgk();
		// Versions arrive as strings on WrapedPgKey; for example "3" becomes 3L, and null or
		// non-numeric text makes Long.parseLong throw NumberFormatException.
		wrapPgk.setWrapKeyVersion(Long.parseLong(wrapedPgKey.getWkVer()));
		wrapPgk.setCellGroupID(cellGroupID);
		wrapPgk.setPgkVersion(Long.parseLong(wrapedPgKey.getPgkVer()));
		// Links the descriptor to the payload row just inserted; readers follow this id to reach
		// c_data.
		wrapPgk.setWrapPgkDataID(wrapPgkData.getId());
		wrapPgk.setPartyGroupID(wrapedPgKey.getPgID());
		this.daoTemplate.insert(wrapPgk);
	}
	
	
	/**
	 * Reads the payload for one exact party-group key version and parses its JSON; the signature
	 * declares EmptyResultDataAccessException for the no-row case.
	 */
	public WrapedPgKey getWrapedPGKData(String partyGroupID,Long cellGroupID,Long partyGroupKeyVersion) throws EmptyResultDataAccessException {
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue(PG_ID,partyGroupID);
		params.addValue(CG_ID,cellGroupID);
		params.addValue(VERSION,partyGroupKeyVersion);
		return this.daoTemplate.queryForObject(sql_wrap_pgk_data,params, new RowMapper<WrapedPgKey>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public WrapedPgKey mapRow(ResultSet rs, int rowNum) throws SQLException {
				WrapedPgKey wrapedPgKey ;
				try {
					wrapedPgKey = JsonMapper.alwaysMapper().fromJson(rs.getString(C_DATA), WrapedPgKey.class);
				} catch (JSONException e) {
					throw new DataCorruptionException(MAP_WRAPED_PG_KEY_ERROR, e);
				}
				return wrapedPgKey;
			}
		});
	}
	
	
	
    /**
     * Returns every stored version of a package as a map from n_pgk_version to the parsed payload;
     * the map is empty when nothing matches.
     */
    public Map<Long,WrapedPgKey> getWrapedPGKData(String partyGroupID,
            Long cellGroupID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(PG_ID, partyGroupID);
        params.addValue(CG_ID, cellGroupID);

        final Map<Long,WrapedPgKey> wrapedPgkDataMap = new HashMap<Long,WrapedPgKey>();

        // The row mapper fills the map as a side effect and returns null, so the list returned by
        // queryForList is ignored. For example, rows (n_id 5, version 2) and (n_id 9, version 2)
        // leave row 9's payload under key 2.
        daoTemplate.queryForList(sql_wrap_pgk_data_version, params,
                new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        try {
                        	wrapedPgkDataMap
                                    .put(
                                    		rs.getLong(N_PGK_VERSION),
                                            JsonMapper
                                                    .alwaysMapper()
                                                    .fromJson(
                                                            rs.getString(C_DATA),
                                                            WrapedPgKey.class));
                        } catch (JSONException e) {
                            // A bad payload in any row stops the whole read; it does not skip that
                            // row.
                            throw new DataCorruptionException(
                                    MAP_WRAPED_PG_KEY_ERROR, e);
                        }
                        return null;
                    }
                });

        return wrapedPgkDataMap;
    }

	
	
	/**
	 * Joins through t_partygroup so that only the package whose version equals the party group's
	 * current n_pgk_version is returned.
	 */
	public WrapedPgKey getLatestWrapedPGKData(String partyGroupID,Long cellGroupID) throws EmptyResultDataAccessException {
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue(PG_ID,partyGroupID);
		params.addValue(CG_ID,cellGroupID);
		return this.daoTemplate.queryForObject(SELECT_WRAP_DATA,params, new RowMapper<WrapedPgKey>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public WrapedPgKey mapRow(ResultSet rs, int rowNum) throws SQLException {
				WrapedPgKey wrapedPgKey ;
				try {
					wrapedPgKey = JsonMapper.alwaysMapper().fromJson(rs.getString(C_DATA), WrapedPgKey.class);
				} catch (JSONException e) {
					throw new DataCorruptionException(MAP_WRAPED_PG_KEY_ERROR, e);
				}
				return wrapedPgKey;
			}
		});
	}

	/**
	 * Returns pgkVersion itself when a matching descriptor exists; callers use it to test whether
	 * a package for that version was stored.
	 */
	public Long getWrapPgkVersion(String partyGroupID,Long cellGroupID,Long pgkVersion){
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue(PG_ID,partyGroupID);
		params.addValue(CG_ID,cellGroupID);
		params.addValue(PGK_VER,pgkVersion);
		return this.daoTemplate.queryForLong(sql_wrap_pgk_version, params);
	}
	
	public void clearByCellGroup(Long cellGroupID){
	    final List<Long> syncDataIDs = new ArrayList<Long>();
        final List<Long> pgkIDs = new ArrayList<Long>();
        //查询客户端密文包描述符
        queryForList(
                SELECT_N_ID_N_WRAP_PGK_DATA_ID_FROM_T_WRAP_PGK_WHERE_N_CELLGROUP_ID_C_ID,
                new MapSqlParameterSource(C_ID,cellGroupID),
                new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet resultSet, int i)
                            throws SQLException {
                        // Both lists are filled from the same row, so index i of each refers to
                        // the same descriptor.
                        syncDataIDs.add(resultSet
                                .getLong(N_WRAP_PGK_DATA_ID));
                        pgkIDs.add(resultSet
                                .getLong(N_ID));
                                     
                        return null;
                    }
                });
        
        clearByIds(syncDataIDs, pgkIDs);
	}
	
	/**
	 * Deletes payload rows before descriptors, the reverse of delete(String, Long); this is
	 * possible because both id lists are already in memory. Each delete is skipped when its list
	 * is empty.
	 */
	private void clearByIds(List<Long> syncDataIDs, List<Long> pgkIDs){
	    //删除客户端密文包
        if (!syncDataIDs.isEmpty())
            deleteBySql(
                    DELETE_FROM_T_WRAP_PGK_DATA_WHERE_N_ID_IN_IDS,
                    new MapSqlParameterSource(IDS, syncDataIDs));
        //删除客户端密文包描述符
        if (!pgkIDs.isEmpty())
            deleteBySql(
            		DELETE_FROM_T_WRAP_PGK_WHERE_N_ID_IN_IDS,
                    new MapSqlParameterSource(IDS, pgkIDs));
	}
	
    /**
     * Removes every package of the party group across all cell groups, using the same
     * collect-then-delete pattern as clearByCellGroup.
     */
    public void clearBypartyGroupID(String partyGroupID) {
        final List<Long> syncDataIDs = new ArrayList<Long>();
        final List<Long> pgkIDs = new ArrayList<Long>();
        // 查询客户端密文包描述符
        queryForList(
                SELECT_N_ID_N_WRAP_PGK_DATA_ID_FROM_T_WRAP_PGK_WHERE_C_PARTYGROUP_ID_PG_ID,
                new MapSqlParameterSource(PG_ID, partyGroupID),
                new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet resultSet, int i)
                            throws SQLException {
                        syncDataIDs.add(resultSet
                                .getLong(N_WRAP_PGK_DATA_ID));
                        pgkIDs.add(resultSet.getLong(N_ID));

                        return null;
                    }
                });

        clearByIds(syncDataIDs, pgkIDs);
    }
	
        public void delete(String partyGroupID, List<Long> cellGroupIDs) {
        // An empty cellGroupIDs list returns here, before the IN (:cIDs) query could run with an
        // empty list.
        if (cellGroupIDs.isEmpty()) return;
        final List<Long> syncDataIDs = new ArrayList<Long>();
        final List<Long> pgkIDs = new ArrayList<Long>();
        // 查询客户端密文包描述符
        queryForList(
                SELECT_N_ID_N_WRAP_PGK_DATA_ID_FROM_T_WRAP_PGK_WHERE_C_PARTYGROUP_ID_PG_ID_AND_N_CELLGROUP_ID_IN_C_IDS,
                new MapSqlParameterSource(PG_ID, partyGroupID).addValue(C_IDS,
                        cellGroupIDs), new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet resultSet, int i)
                            throws SQLException {
                        syncDataIDs.add(resultSet
                                .getLong(N_WRAP_PGK_DATA_ID));
                        pgkIDs.add(resultSet.getLong(N_ID));

                        return null;
                    }
                });

        clearByIds(syncDataIDs, pgkIDs);
	}

}
