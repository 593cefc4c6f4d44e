/*
 * Persists party groups across three tables: t_partygroup holds the current pointers and version
 * numbers, while t_partygroup_data and t_pgk_data hold each saved payload as a new row whose ID
 * comes from a Redis counter. Save and update methods insert the payload rows first and then write
 * their IDs and the key version into t_partygroup, so that row points at rows already inserted.
 * Updates leave earlier payload rows in place; clear deletes the group row and every payload row
 * for a group ID. The rest are read-only lookups by group ID.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TPartyGroup;
import com.ralvalor.safecenter.secret.model.TPartyGroupData;
import com.ralvalor.safecenter.secret.model.TPgkData;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.v2.PartyGroupKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class PartyGroupDao extends BaseDao {
    /**
     * Only the first returned row is read by getLaestVerAndPgkVer.
     */
    private static final int ORGIN_INDEX = 0;
    private static final String N_ID  = "n_id";
    private static final String IDS = "ids";
    private static final String N_VERSION = "n_version";
    private static final String N_PGK_VERSION = "n_pgk_version";
    /**
     * Parameter names bound to the matching :placeholders in the SQL below, as IDS is for the IN
     * lists; each must match its placeholder text exactly.
     */
    private static final String PG_ID = "pgId";
    private static final String VERSION = "version";
    private static final String PG_DATA_ID = "pgDataID";
    private static final String ID = "id";
    private static final String PGK_DATA_ID = "pgkDataID";
    private static final String PGK_VERSION = "pgkVersion";

    private static final String UPDATE_PARTYGROUP = "UPDATE t_partygroup SET n_partygroup_data_id=:pgDataID, " +
            "n_version=:version WHERE c_partygroup_id=:pgId";

    private static final String GET_LATEST_VERSION = "SELECT n_version, n_pgk_version FROM t_partygroup WHERE c_partygroup_id=:pgId";

    private static final String GET_PGK_VERSION = "SELECT n_pgk_version FROM t_wrap_pgk WHERE c_partygroup_id=:pgId";

    private static final String DELETE_PGK_DATA = "DELETE FROM t_pgk_data WHERE n_id IN(:ids)";

    private static final String SELECT_PGK_DATA = "SELECT n_id FROM t_pgk_data WHERE c_partygroup_id = :pgId";

    private static final String DELETE_PARTYGROUP_DATA = "DELETE FROM t_partygroup_data WHERE n_id IN(:ids)";

    private static final String SELECT_PARTYGROUP_DATA = "SELECT n_id FROM t_partygroup_data WHERE c_partygroup_id = :pgId";

    private static final String DELETE_PARTYGROUP = "DELETE FROM t_partygroup WHERE n_id = :id";

    private static final String SELECT_PARTYGROUP = "SELECT n_id FROM t_partygroup WHERE c_partygroup_id = :pgId";

    /**
     * Used when the group payload and its key change together; UPDATE_PARTYGROUP_KEY_VERSION below
     * sets only the key columns and leaves n_version alone.
     */
    private static final String UPDATE_PARTYGROUP_AND_DATA = "UPDATE t_partygroup SET n_partygroup_data_id=:pgDataID, " +
            "n_version=:version, n_pgk_data_id=:pgkDataID, n_pgk_version=:pgkVersion WHERE c_partygroup_id=:pgId";

    private static final String UPDATE_PARTYGROUP_KEY_VERSION = "UPDATE t_partygroup SET n_pgk_data_id=:pgkDataID, n_pgk_version=:pgkVersion WHERE c_partygroup_id=:pgId";

    /**
     * 查询出某个组织机构群的最新版本号和记录对该组织机构群最新版本号的组织机构群密钥的版本号
     * @param partyGroupID
     * @return
     */
    public Map<Long, Long> getLaestVerAndPgkVer(String partyGroupID){

        // The map holds at most one entry, keyed by n_pgk_version with n_version as the value: a
        // row with n_version 3 and n_pgk_version 2 gives {2=3}, and no row gives an empty map.
        Map<Long,Long> result = new HashMap<Long, Long>();

        List<Map<String, Object>> list = daoTemplate.queryForList(GET_LATEST_VERSION, new MapSqlParameterSource(PG_ID,partyGroupID));

        if(list != null && !list.isEmpty()){
            result.put((Long)list.get(ORGIN_INDEX).get(N_PGK_VERSION), (Long)list.get(ORGIN_INDEX).get(N_VERSION));
        }

        return result;

    }


    /**
     * 保存组织机构群对象
     * @param partyGroup
     * @param partyGroupSData
     * @param partyGroupKey
     * @param partyGroupKeySData
     */
    public void savePartyGroup(TPartyGroup partyGroup, String partyGroupSData,
                                             PartyGroupKey partyGroupKey, String partyGroupKeySData){


       // The key payload row is inserted before the group payload row, and both IDs are copied
       // onto partyGroup before its own insert, so the new t_partygroup row references rows that
       // already exist.
       TPgkData pgkData = save(partyGroup.getPartyGroupID(),Long.valueOf(partyGroupKey.getPgkVer()),partyGroupKeySData);

       long pgDataID = save(partyGroup.getPartyGroupID(),partyGroupSData);
       partyGroup.setPartyGroupDataID(pgDataID);
       partyGroup.setPgkDataID(pgkData.getId());
       partyGroup.setPgkVersion(pgkData.getPgkVersion());
       daoTemplate.insert(partyGroup);

    }

    /**
     * 更新组织机构群对象
     * @param partyGroup
     * @param partyGroupSData
     */
    public void updatePartyGroup(TPartyGroup partyGroup, String partyGroupSData){


        // Adds a new payload row each call; the previous one stays in t_partygroup_data until
        // clear removes it.
        long pgDataID = save(partyGroup.getPartyGroupID(),partyGroupSData);

        //更新t_partygroup
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(PG_ID, partyGroup.getPartyGroupID());
        // The version is taken as already set on partyGroup; nothing here increments it.
        params.addValue(VERSION, partyGroup.getVersion());
        params.addValue(PG_DATA_ID, pgDataID);
        daoTemplate.update(UPDATE_PARTYGROUP,params);
    }

    public void updatePartyGroup(TPartyGroup partyGroup, String partyGroupSData,
                                               PartyGroupKey partyGroupKey, String partyGroupKeySData){

        // Same order as savePartyGroup: both payload rows are inserted first, then one UPDATE
        // switches all four pointer and version columns.
        TPgkData pgkData = save(partyGroup.getPartyGroupID(),Long.valueOf(partyGroupKey.getPgkVer()),partyGroupKeySData);

        long pgDataID = save(partyGroup.getPartyGroupID(),partyGroupSData);


        //更新t_partygroup
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(PG_ID, partyGroup.getPartyGroupID());
        params.addValue(VERSION, partyGroup.getVersion());
        params.addValue(PG_DATA_ID, pgDataID);
        params.addValue(PGK_DATA_ID, pgkData.getId());
        params.addValue(PGK_VERSION, pgkData.getPgkVersion());
        daoTemplate.update(UPDATE_PARTYGROUP_AND_DATA,params);


    }

    /**
     * 更新组织机构群的密钥
     * @param partyGroupKey
     * @param partyGroupKeySData partyGroup的密钥sign后的encode结果
     */
    public void updatePartyGroup(PartyGroupKey partyGroupKey, String partyGroupKeySData)
    {
        // The group ID comes from the key itself, and n_version stays as it was because only the
        // key columns are updated.
        TPgkData pgkData = save(partyGroupKey.getPgID(),Long.valueOf(partyGroupKey.getPgkVer()),partyGroupKeySData);
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(PG_ID, partyGroupKey.getPgID());
        params.addValue(PGK_DATA_ID, pgkData.getId());
        params.addValue(PGK_VERSION, pgkData.getPgkVersion());
        daoTemplate.update(UPDATE_PARTYGROUP_KEY_VERSION,params);
    }

    /**
     * 保存组织机构群对象
     * @param partyGroupID
     * @param partyGroupSData
     * @return
     */
    private long save(String partyGroupID,String partyGroupSData){
        // The ID comes from the Redis counter under PARTYGROUP_DATA_KEY rather than from the
        // database, and is returned so the caller can point t_partygroup at it.
        TPartyGroupData pgData = new TPartyGroupData();
        pgData.setId(RedisUtil.incr(Constants.PARTYGROUP_DATA_KEY));
        pgData.setPartyGroupID(partyGroupID);
        pgData.setData(partyGroupSData);

        daoTemplate.insert(pgData);
        return pgData.getId();
    }
    /**
     * 保存组织机构群密钥
     * @param partyGroupID
     * @param pgkVersion
     * @param partyGroupKeySData
     */
    private TPgkData save(String partyGroupID, long pgkVersion, String partyGroupKeySData){

        TPgkData pgkData = new TPgkData();
        // A separate Redis counter, PGK_DATA_KEY, numbers key payload rows independently of group
        // payload rows; the whole bean is returned so callers get both its ID and version.
        pgkData.setId(RedisUtil.incr(Constants.PGK_DATA_KEY));
        pgkData.setPartyGroupID(partyGroupID);
        pgkData.setPgkVersion(pgkVersion);
        pgkData.setData(partyGroupKeySData);
        daoTemplate.insert(pgkData);
        return pgkData;
    }

    /**
     * 根据组织机构群ID清理数据
     * @param partyGroupID
     */
    public void clear(String partyGroupID){
        // The group row goes first, then every payload and key row for the group ID, including
        // older versions left behind by updates.
        clearPartyGroup(partyGroupID);
        clearPartyGroupData(partyGroupID);
        clearPGKData(partyGroupID);
    }

    /**
     * 清理组织机构群
     * @param partyGroupID
     */
    private void clearPartyGroup(String partyGroupID){
        // Deletes only when the lookup yields an ID, and then only that single n_id.
        Long id = queryForLong(SELECT_PARTYGROUP,new MapSqlParameterSource(PG_ID,partyGroupID));
        if(id != null){
            deleteBySql(DELETE_PARTYGROUP,new MapSqlParameterSource(ID,id));
        }

    }

    /*
    清理组织机构群数据
     */
    private void clearPartyGroupData(String partyGroupID){
        List<Long> ids = queryColumnLongForList(SELECT_PARTYGROUP_DATA, new MapSqlParameterSource(PG_ID, partyGroupID), N_ID);
        // Returns early when nothing matched, so the IN delete never runs with an empty list.
        if(ids == null || ids.isEmpty()) return;
        deleteBySql(DELETE_PARTYGROUP_DATA,new MapSqlParameterSource(IDS,ids));
    }


    /**
     * 清理密钥数据
     * @param partyGroupID
     */
    private void clearPGKData(String partyGroupID){
        List<Long> ids = queryColumnLongForList(SELECT_PGK_DATA, new MapSqlParameterSource(PG_ID, partyGroupID), N_ID);
        if(ids == null || ids.isEmpty()) return;
        deleteBySql(DELETE_PGK_DATA,new MapSqlParameterSource(IDS,ids));
    }

    /**
     * 查询某个组织机构群在t_wrap_pgk中的所有密钥版本号
     * @param partyGroupID
     * @return
     */
    public List<Long> getAllVerAndPgkVer(String partyGroupID) throws EmptyResultDataAccessException {
        // Reads t_wrap_pgk rather than t_partygroup, giving one key version per wrapped key row
        // for the group, duplicates included.
        return queryColumnLongForList(GET_PGK_VERSION, new MapSqlParameterSource(PG_ID, partyGroupID), N_PGK_VERSION);
    }

    /**
     * 查询组织机构群是否存在
     *
     * @param partyGroupID
     */
    public boolean existPartyGroup(String partyGroupID){
        List<Long> ids = queryColumnLongForList(SELECT_PARTYGROUP, new MapSqlParameterSource(PG_ID, partyGroupID), N_ID);
        // True when at least one t_partygroup row carries this group ID.
        return (ids == null || ids.isEmpty()) ?  false : true ;
    }

    public TPartyGroup queryByPartyGroupId(String partyGroupId) {
        return daoTemplate.fetch(TPartyGroup.class, Cnd.where("c_partygroup_id", "=", partyGroupId));
    }

    /**
     * 根据组织机构群ID查询组织机构数据ID
     * @param partyGroupId
     * **/
    public Long getPgDataId(String partyGroupId){
    	Long pgDataID = null;
    	MapSqlParameterSource params = new MapSqlParameterSource("pgID", partyGroupId);
    	String sql = "SELECT n_partygroup_data_id FROM t_partygroup WHERE c_partygroup_id=:pgID";
    	// A missing row raises EmptyResultDataAccessException, which is swallowed so the method
    	// returns null instead.
    	try{
    	    pgDataID = daoTemplate.queryForLong(sql, params);
    	}catch(EmptyResultDataAccessException e){
    		//do nothing
    	}
    	if(pgDataID == null){
    		return null;
    	}else{
    		return pgDataID;
    	}
    }

    /**
     * 根据组织机构群ID查询当前包装组织机构群密钥数量
     */
    public String queryPgkCountsByPgIds(List<String> pgIds){
    	// One combined count over all listed groups, including older key versions, since updates
    	// do not delete key payload rows; the count comes back as a string.
    	String sql = "select count(1) from t_pgk_data where c_partygroup_id in(:pgIds)";
    	SqlParameterSource params = new MapSqlParameterSource("pgIds", pgIds);
    	return super.queryForString(sql, params);
    }
}
