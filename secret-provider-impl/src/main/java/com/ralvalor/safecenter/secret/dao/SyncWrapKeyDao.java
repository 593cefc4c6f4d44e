/*
 * Looks up and deletes the wrap keys stored for a sync pair in t_sync_wrapkey, whose rows in
 * t_sync_wrapkey_data share the same ids. clearBySkID loads a pair's keys and deletes both tables
 * by those ids. The fetch methods return one key by pair and version, or all keys of a pair.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TSyncWrapKey;

import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 同步包装密钥数据库操作封装
 * 类描述：相关操作T_SYNC_WRAPKEY
 */
@Repository
public class SyncWrapKeyDao extends BaseDao {

    private static final String SYNC_PAIR_ID = "syncPairID";
    private static final String OP = "=";
    private static final String IDS = "ids";

    private static final String DELETE_SYNC_WRAPKEY =
            "DELETE FROM t_sync_wrapkey WHERE n_id IN (:ids)";
    private static final String DELETE_SYNC_WRAPKEY_DATA =
            "DELETE FROM t_sync_wrapkey_data WHERE n_id IN (:ids)";

    public void clearBySkID(String skID) {
        List<TSyncWrapKey> syncedWrapKeys = daoTemplate.query(TSyncWrapKey.class,
                Cnd.where(SYNC_PAIR_ID, OP, skID));
        List<Long> wrapKeyIDs = new ArrayList<Long>();
        // When no keys are found nothing is deleted, which keeps the IN (:ids) list from being
        // bound empty. Key rows go first, then data rows.
        if (syncedWrapKeys != null && !syncedWrapKeys.isEmpty()) {
            for (TSyncWrapKey key : syncedWrapKeys) {
                wrapKeyIDs.add(key.getId());
            }
            deleteBySql(DELETE_SYNC_WRAPKEY, new MapSqlParameterSource(IDS, wrapKeyIDs));
            deleteBySql(DELETE_SYNC_WRAPKEY_DATA, new MapSqlParameterSource(IDS, wrapKeyIDs));

        }
    }

    /**
     * Picks the single key for one wrap key version within a pair.
     */
    public TSyncWrapKey getBySyncIdAndVersion(String syncPairId, Long version) {
        return daoTemplate.fetch(TSyncWrapKey.class,
                Cnd.where("c_sync_pair_id", "=", syncPairId).and("n_wrapkey_version", "=", version));
    }

    public List<TSyncWrapKey> queryWrapKeysBySkID(String skID) {
        return daoTemplate.query(TSyncWrapKey.class,
                    Cnd.where("c_sync_pair_id","=",skID));
    }


}
