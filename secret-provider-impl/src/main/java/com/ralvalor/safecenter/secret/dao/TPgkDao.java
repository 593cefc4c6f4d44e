/*
 * Reads party group key data from t_pgk_data in three ways: a single version, every version keyed
 * by its number, or the version the party group row currently points to. getPGKStructByVersion
 * builds on the single-version lookup and parses the JSON into a SourceDataStruct, logging and
 * returning null when the data is empty or cannot be parsed.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 描述：业务模块 - pgk
 */
@Repository
public class TPgkDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TPgkDao>{


    private static final String PG_ID = "pgID";
    private static final String N_PGK_VERSION = "n_pgk_version";
    private static final String C_DATA = "c_data";


    private static final String sql_pgk_data = "SELECT c_data FROM t_pgk_data WHERE c_partygroup_id=:pgID AND n_pgk_version=:version";

    private static final String sql_pgk_data_version = "SELECT n_pgk_version, c_data FROM t_pgk_data WHERE c_partygroup_id=:pgID";
    private static final String sql_pgk_last_data = "SELECT pgkdata.c_data FROM t_partygroup pg, t_pgk_data pgkdata "
            + "WHERE pg.c_partygroup_id=:pgID AND pg.n_pgk_data_id = pgkdata.n_id";

    /**
     * Declares EmptyResultDataAccessException, the Spring exception for a single-row query that
     * finds no row.
     */
    public String getPGKDataByVersion(String partyGroupID, Long version) throws EmptyResultDataAccessException {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(PG_ID, partyGroupID);
        params.addValue("version",version);

        return queryForString(sql_pgk_data, params) ;

    }

    /**
     * Collects version-to-data pairs for all versions of the party group; if two rows share a
     * version, the later row overwrites the earlier one. No matching rows give an empty map.
     */
    public Map<Long, String> getPGKDatas(final String partyGroupID) {
        MapSqlParameterSource params = new MapSqlParameterSource(PG_ID, partyGroupID);
        final Map<Long, String> pgkDataMap = new HashMap<Long, String>();

        queryForList(sql_pgk_data_version, params, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                pgkDataMap.put(rs.getLong(N_PGK_VERSION), rs.getString(C_DATA));
                return null;
            }
        });

        return pgkDataMap;
    }

    /**
     * "Latest" means the row that t_partygroup.n_pgk_data_id refers to, not the highest version
     * number.
     */
    public String getLatestPGKData(String partyGroupID) throws EmptyResultDataAccessException {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(PG_ID, partyGroupID);
        return queryForString(sql_pgk_last_data, params);
    }


    /**
     * Only JSONException is caught here; any exception from getPGKDataByVersion reaches the
     * caller.
     */
    public SourceDataStruct getPGKStructByVersion(String pgID ,Long version){
        SourceDataStruct result = null;
        String data = getPGKDataByVersion(pgID,version);
        // Both null and an empty string take the not-found branch.
        if (StringUtils.isNotEmpty(data)) {
            try {
                result = JsonMapper.alwaysMapper().fromJson(data,SourceDataStruct.class);
            } catch (JSONException e) {
                logger.error("getPGKStructByVersion Json ERROR [{}]",data);
            }
        }else {
            logger.error("getPGKStructByVersion Not found data pgID[{}],version[{}]",pgID,version);
        }
        return result;
    }

}
