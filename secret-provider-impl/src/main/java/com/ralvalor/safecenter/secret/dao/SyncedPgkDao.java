/*
 * Stores and removes per-sync-pair copies of party group key data across two tables:
 * t_sync_pgk_data holds the payload and t_sync_pgk holds an index row that points to it through
 * n_sync_pgk_data_id. save writes the payload row first and then the index row carrying its id.
 * Each clear method selects matching index rows by a different filter, collects both the index ids
 * and the payload ids, and passes them to clearPgkByIds. getUnwrapedPGK reads stored entries for
 * one app and serial number, joins them with the source key data and parses both JSON columns.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.model.TSyncPgk;
import com.ralvalor.safecenter.secret.model.TSyncPgkData;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.SyncPGKComplex;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 描述：同步的党群组数据库操作dao
 *
 */
@Repository
public class SyncedPgkDao extends BaseDao {

    /**
     * Parameter-name constants must match the :name placeholders in the SQL below, and the
     * column-name constants must match the selected column names.
     */
    private static final String PG_ID = "pgId";
    private static final String CG_IDS = "cgIDs";
    private static final String N_ID = "n_id";
    private static final String SK_ID = "skId";
    private static final String IDS = "ids";
    private static final String CG_ID = "cgID";
    private static final String VERSION = "version";
    private static final String N_SYNC_PGK_DATA_ID = "n_sync_pgk_data_id";


    /**
     * Every selection below returns the pair (n_id, n_sync_pgk_data_id) so that both the index row
     * and its payload row can be deleted.
     */
    private static final String SELECT_SYNC_PGK_BY_PARTYGROUP_ID = "SELECT n_id, n_sync_pgk_data_id FROM t_sync_pgk WHERE c_partygroup_id = :pgId";

    private static final String SELECT_SYNC_PGK_BY_SYNC_PAIR_ID = "SELECT n_id, n_sync_pgk_data_id FROM t_sync_pgk WHERE n_sync_pair_id = :skId";

    private static final String DELETE_SYNC_PGK_DATA = "DELETE FROM t_sync_pgk_data WHERE n_id IN (:ids)";
    private static final String DELETE_SYNC_PGK = "DELETE FROM t_sync_pgk WHERE n_id IN (:ids)";

    private static final String SELECT_SYNC_PGK_DATA_ID_BY_PARTYGROUP_ID = "SELECT n_id, n_sync_pgk_data_id FROM t_sync_pgk WHERE c_partygroup_id = :pgId AND n_cellgroup_id IN (:cgIDs)";

    private static final String SELECT_SYNC_PGK_DATA_ID_BY_PARTYGROUP_ID_AND_CELLGROUP_ID_CG_ID_AND_PGK_VERSION = "SELECT n_id, n_sync_pgk_data_id FROM t_sync_pgk WHERE c_partygroup_id = :pgId AND n_cellgroup_id =:cgID AND n_pgk_version = :version";



    /**
     * gid becomes the payload row's primary key and the index row's n_sync_pgk_data_id, so the
     * caller has to supply an id not already in use.
     */
    public void save(long gid, SyncedPgKey syncedPgKey, String data, long cellGroupID) {

        TSyncPgkData syncPgkData = new TSyncPgkData();
        syncPgkData.setData(data);
        syncPgkData.setId(gid);

        // The payload is inserted before the index row, so the id the index row refers to already
        // exists when that row is written.
        daoTemplate.insert(syncPgkData);

        TSyncPgk syncPgk = new TSyncPgk();
        syncPgk.setCellGroupID(cellGroupID);
        syncPgk.setPartyGroupID(syncedPgKey.getPgID());
        // pgkVer is held as a string and parsed here; a non-numeric value throws
        // NumberFormatException before the index row is written.
        syncPgk.setPgkVersion(Long.parseLong(syncedPgKey.getPgkVer()));
        syncPgk.setSyncPairID(syncedPgKey.getSkID());
        syncPgk.setSyncPgkDataID(syncPgkData.getId());

        daoTemplate.insert(syncPgk);
    }

    public void clear(String partyGroupID) {

        final List<Long> syncPgkDataIDs = new ArrayList<>();
        final List<Long> pgkIDs = new ArrayList<>();

        // The row mapper is used only to fill the two lists and returns null, so the list returned
        // by queryForList is ignored. Both lists grow in step, row by row, so position i in each
        // list refers to the same t_sync_pgk row.
        queryForList(SELECT_SYNC_PGK_BY_PARTYGROUP_ID, new MapSqlParameterSource(PG_ID,partyGroupID), new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {
                syncPgkDataIDs.add(resultSet.getLong(N_SYNC_PGK_DATA_ID));
                pgkIDs.add(resultSet.getLong(N_ID));
                return null;
            }
        });

        clearPgkByIds(pgkIDs, syncPgkDataIDs);
    }

    public void clearBySkID(String skID) {

        final List<Long> syncPgkDataIDs = new ArrayList<>();
        final List<Long> pgkIDs = new ArrayList<>();

        queryForList(SELECT_SYNC_PGK_BY_SYNC_PAIR_ID, new MapSqlParameterSource(SK_ID, skID), new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {

                syncPgkDataIDs.add(resultSet.getLong(N_SYNC_PGK_DATA_ID));
                pgkIDs.add(resultSet.getLong(N_ID));

                return null;
            }
        });

        clearPgkByIds(pgkIDs,syncPgkDataIDs);
    }


    /**
     * Deletes payload rows first, then index rows. Each delete is skipped when its list is empty,
     * because an IN list with no values would be invalid SQL; clearing with no matches therefore
     * issues no deletes.
     */
    private void clearPgkByIds(List<Long> pgkIDs ,List<Long> syncPgkDataIDs ){
        if (!syncPgkDataIDs.isEmpty()) {
            deleteBySql(DELETE_SYNC_PGK_DATA, new MapSqlParameterSource(IDS,syncPgkDataIDs));
        }

        if(!pgkIDs.isEmpty()){
            deleteBySql(DELETE_SYNC_PGK, new MapSqlParameterSource(IDS,pgkIDs));
        }
    }








    /**
     * Clears only the listed cell groups of one party group; cellGroupIDs is expanded into the IN
     * list.
     */
    public void clearByCellGroupIdsAndPgId(String partyGroupId,List<Long> cellGroupIDs) {

        final List<Long> syncPgkDataIDs = new ArrayList<>();
        final List<Long> pgkIDs = new ArrayList<>();

        queryForList(SELECT_SYNC_PGK_DATA_ID_BY_PARTYGROUP_ID, new MapSqlParameterSource(PG_ID,partyGroupId).addValue(CG_IDS, cellGroupIDs), new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {

                syncPgkDataIDs.add(resultSet.getLong(N_SYNC_PGK_DATA_ID));
                pgkIDs.add(resultSet.getLong(N_ID));

                return null;
            }
        });


        clearPgkByIds(pgkIDs,syncPgkDataIDs);
    }

    /**
     * Clears a single cell group and key version of a party group; when no rows match,
     * clearPgkByIds does nothing.
     */
    public void clearByCgIDAndPgkeyVerion(String partyGroupId,Long cellGroupID,Long version) {

        final List<Long> syncPgkDataIDs = new ArrayList<>();
        final List<Long> pgkIDs = new ArrayList<>();

        queryForList(SELECT_SYNC_PGK_DATA_ID_BY_PARTYGROUP_ID_AND_CELLGROUP_ID_CG_ID_AND_PGK_VERSION, new MapSqlParameterSource(PG_ID,partyGroupId).addValue(CG_ID, cellGroupID).addValue(VERSION,version), new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet resultSet, int i) throws SQLException {

                syncPgkDataIDs.add(resultSet.getLong(N_SYNC_PGK_DATA_ID));
                pgkIDs.add(resultSet.getLong(N_ID));

                return null;
            }
        });

        clearPgkByIds(pgkIDs,syncPgkDataIDs);
    }








    /**
     * Returns one SyncPGKComplex per row where the sync pair matches appID and sn, the stored
     * entry matches the cell group and party group, and a t_pgk_data row exists with the same
     * party group and key version. The inner join drops entries that have no matching t_pgk_data
     * row.
     */
    public List<SyncPGKComplex> getUnwrapedPGK(String appID, String sn, Long cellGroupId, String partyGroupID,
                                                 Long partyGroupKeyVersion) {
        final List<SyncPGKComplex> syncedPgKeyList = new ArrayList<>();
        StringBuffer sql = new StringBuffer(
                "SELECT pgk.c_partygroup_id AS pgID, spdata.c_data AS spdata, pdata.c_data AS pdata "
                + " FROM t_sync_pair pair, t_sync_pgk pgk, t_sync_pgk_data spdata, t_pgk_data pdata "
                + " WHERE pair.c_app_id=:appID AND pair.c_sn=:sn "
                + " AND pgk.n_sync_pair_id=pair.n_id "
                + " AND pgk.n_cellgroup_id=:cgID AND pgk.c_partygroup_id=:pgID "
                + " AND pgk.n_sync_pgk_data_id=spdata.n_id "
                + " AND pdata.n_pgk_version=pgk.n_pgk_version AND pdata.c_partygroup_id=pgk.c_partygroup_id");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("appID", appID);
        params.addValue("sn", sn);
        params.addValue("cgID", cellGroupId);
        params.addValue("pgID", partyGroupID);
        // Either sentinel version means no version filter, so every stored version is returned;
        // any other value appends an exact match. Example: version 3 adds n_pgk_version = 3 and
        // returns only version-3 entries.
        if (!Objects.equals(partyGroupKeyVersion, Constants.TYPE_NEW_WRAPPGKEY_VERSION)
                && !Objects.equals(partyGroupKeyVersion, Constants.TYPE_ALL_WRAPPGKEY_VERSION)) {
            sql.append(" AND pgk.n_pgk_version = :pgkVer");
            params.addValue("pgkVer", partyGroupKeyVersion);
        }


        // Rows are added to the outer list as they arrive; with no ORDER BY, the list order is
        // whatever the database returns.
        daoTemplate.queryForList(sql.toString(), params, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                String spdata = rs.getString("spdata");
                String pdata = rs.getString("pdata");

                SyncPGKComplex syncPGKComplex = new SyncPGKComplex();
                // A JSON parse failure in either column is rethrown unchecked with the offending
                // text, which aborts the whole query instead of skipping the row.
                try {
                    syncPGKComplex.setSyncedPgKey(JsonMapper.alwaysMapper().fromJson(spdata, SyncedPgKey.class));
                } catch (JSONException e) {
                    throw new  RuntimeException(String.format("转换【%s】为SyncedPgKey失败", spdata),e);
                }
                try {
                    syncPGKComplex.setPartyGroupKey(JsonMapper.alwaysMapper().fromJson(pdata, SourceDataStruct.class));
                } catch (JSONException e) {
                    throw new RuntimeException(String.format("转换【%s】为PartyGroupKey失败", pdata),e);
                }
                syncedPgKeyList.add(syncPGKComplex);

                return null;
            }
        });

        return syncedPgKeyList;
    }

}
