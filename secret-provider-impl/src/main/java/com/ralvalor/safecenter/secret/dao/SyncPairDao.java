/*
 * Reads and removes sync pairs in t_sync_pair together with related key data rows. Single-row
 * fetches use Nutz conditions, while deletes and partial loads use named-parameter SQL.
 * clearByPair deletes a pair's private key data row and then the pair row. The remaining methods
 * look pairs up by serial and cell group, by id or by cell group, and map public key ids to their
 * stored data.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TSyncPair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * t_sync_pair DAO
 */
@Repository
public class SyncPairDao extends BaseDao {
    /**
     * These parameter names must match the :id and :pid placeholders in the two DELETE statements.
     */
    public static final String ID = "id";
    public static final String PID = "pid";

    public static final String DELETE_SYNC_PRIVATE_KEY_DATA =
            "DELETE FROM t_sync_private_key_data WHERE n_id = :id";
    public static final String DELETE_SYNC_PAIR =
             "DELETE FROM t_sync_pair WHERE n_id = :pid";

    public void clearByPair(TSyncPair syncPair) {
        // The data row is found through the id held on the pair and is removed before the pair row
        // that refers to it.
        deleteBySql(DELETE_SYNC_PRIVATE_KEY_DATA,
                new MapSqlParameterSource(ID, syncPair.getPrivateKeyDataID()));

        deleteBySql(DELETE_SYNC_PAIR,
                new MapSqlParameterSource(PID, syncPair.getId()));

    }

    public TSyncPair getPairBySNCgId(String sn,Long cid){
        return daoTemplate.fetch(TSyncPair.class, Cnd.where("c_sn","=",sn).and("n_cellgroup_id","=",cid));
    }

    public TSyncPair getPairBySkID(String skID) {
        return daoTemplate.fetch(TSyncPair.class, Cnd.where("n_id","=",skID));
    }

    public List<TSyncPair> getSyncPairsByCellGroupId(Long cellGroupID) {
        String sql = "SELECT n_id, n_private_key_data_id FROM t_sync_pair WHERE n_cellgroup_id = :cid";
        MapSqlParameterSource params = new MapSqlParameterSource("cid", cellGroupID);
        final List<TSyncPair> list = new ArrayList<TSyncPair>();
        daoTemplate.queryForList(sql, params, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                // Only id and private key data id are selected, so the other fields of each pair
                // stay unset. This mapper handles one row per call.
                TSyncPair pair = new TSyncPair();
                pair.setId(rs.getString("n_id"));
                pair.setPrivateKeyDataID(rs.getLong("n_private_key_data_id"));
                list.add(pair);
                return null;
            }
        });
        return list;
    }

    public Map<String, String> getSyncPubKeyDatas(List<String> skIDs) {

        final Map<String,String> result = new HashMap<>();
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("skids",skIDs);
        super.daoTemplate.queryForList("SELECT pubkey.n_id,data.c_data FROM t_sync_public_key pubkey,t_sync_public_key_data data WHERE pubkey.n_id IN (:skids) " +
                 "AND pubkey.n_public_key_data_id = data.n_id", params, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                // Ids with no public key or data row are absent from the map. An id read twice
                // keeps the last data.
                result.put(resultSet.getString("n_id"),resultSet.getString("c_data"));
                return null;
            }
        });
        return result;
    }

}
