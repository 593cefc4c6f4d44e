/*
 * Stores and reads rows of t_region_restore_record, one row per region id, keyed by back number
 * and restore serial. saveRestoreRecord batch-inserts rows whose ids come from a Redis counter.
 * The query methods regroup the rows by back serial or by back number. updateRecordStatusBatch
 * later moves chosen regions to status 2. A save with no regions writes one placeholder row with
 * region id -1 and status 2.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TRegionRestoreRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class RegionRestoreRecordDao extends BaseDao {

    /**
     * 保存恢复记录
     * @param record
     * @param regionIds
     */
    public void saveRestoreRecord(TRegionRestoreRecord record, List<Long> regionIds) {
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO t_region_restore_record(n_id, c_back_no, c_restore_chip_no, c_restore_sn,");
        sql.append(" c_back_chip_no, c_back_sn, n_region_id, n_status, n_time) VALUES(:id, :backNo, :restoreChipNo,");
        sql.append(" :restoreSn, :backChipNo, :backSn, :regionId, :status, :time)");
        // Every row in the batch shares the record's numbers, serials and time; only id, region id
        // and status differ. At least one row is always inserted.
        MapSqlParameterSource[] params = buildParams(record, regionIds);
        batch(sql.toString(), params);
    }

    /**
     * 批量查询rSn 且状态为 ok的region
     * @param backNo
     * @param sn
     * @return
     */
    public List<Long> queryStaryRestoreRegionIds(String backNo, String sn) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT n_region_id FROM t_region_restore_record");
        sql.append(" WHERE c_back_no = :backNo AND c_restore_sn = :restoreSn AND n_status = :status");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("backNo", backNo);
        params.addValue("restoreSn", sn);
        // Placeholder rows are written with status 2, so they never match here. Regions already
        // passed through updateRecordStatusBatch also drop out, because that method sets them to
        // 2.
        params.addValue("status", 1);
        return queryColumnLongForList(sql.toString(), params, "n_region_id");
    }

    /**
     * 批量查询 callback的regionIds
     * @param backNo
     * @param rSn
     * @return
     */
    public Map<String, Map<Long, Integer>> queryRecordRegionIds(String backNo, String rSn) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT c_back_sn, n_region_id, n_status FROM t_region_restore_record");
        sql.append(" WHERE c_back_no = :backNo AND c_restore_sn = :restoreSn");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("backNo", backNo);
        params.addValue("restoreSn", rSn);
        // Maps back serial to a map of region id to status. For example, rows (S1,5,1) and
        // (S2,-1,2) give {S1={5=1}, S2={}}.
        final Map<String, Map<Long, Integer>> result = new HashMap<>();
        queryForList(sql.toString(), params, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                Map<Long, Integer> item = null;
                // The do-while reads the current row first and then advances the result set itself
                // until no rows remain. The mapper therefore gathers the remaining rows into
                // result, and its null return carries nothing.
                do {
                    String backSn = rs.getString("c_back_sn");
                    long regionid = rs.getLong("n_region_id");
                    item = result.get(backSn);
                    if (null == item) {
                        item = new HashMap<>();
                        result.put(backSn, item);
                    }
                    // A -1 placeholder still registers its back serial but adds no region. If a
                    // region id appears twice under one serial, the status of the later row wins.
                    if (regionid != -1) {
                        item.put(regionid, rs.getInt("n_status"));
                    }
                } while (rs.next());
                return null;
            }
        });
        return result;
    }

    /**
     * Loads all rows for restore serial sn, of any back number or status. Returns a two-element
     * array: index 0 is a Map from back number to its records in read order, and index 1 is the
     * Set of region ids, which includes -1 when a placeholder row exists.
     */
    public Object[] queryRestoreRecord(String sn) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT n_id, c_back_no, c_restore_chip_no, c_restore_sn, c_back_chip_no, c_back_sn,");
        sql.append(" n_region_id, n_status, n_time FROM t_region_restore_record");
        sql.append(" WHERE c_restore_sn = :rSn");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("rSn", sn);
        final Map<String, List<TRegionRestoreRecord>> records = new HashMap<>();
        final Set<Long> regionIds = new HashSet<>();
        queryForList(sql.toString(), params, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                List<TRegionRestoreRecord> recordList = null;
                TRegionRestoreRecord record = null;
                // This is the same self-advancing loop as in queryRecordRegionIds. Each pass
                // builds one full record and appends it under its back number.
                do {
                    String backNo = rs.getString("c_back_no");
                    recordList = records.get(backNo);
                    if (null == recordList) {
                        recordList = new ArrayList<>();
                        records.put(backNo, recordList);
                    }
                    record = new TRegionRestoreRecord();
                    record.setId(rs.getLong("n_id"));
                    record.setBackNo(backNo);
                    record.setRestoreChipNo(rs.getString("c_restore_chip_no"));
                    record.setRestoreSn(rs.getString("c_restore_sn"));
                    record.setBackChipNo(rs.getString("c_back_chip_no"));
                    record.setBackSn(rs.getString("c_back_sn"));
                    record.setRegionId(rs.getLong("n_region_id"));
                    record.setStatus(rs.getInt("n_status"));
                    record.setTime(rs.getLong("n_time"));

                    recordList.add(record);
                    regionIds.add(record.getRegionId());
                } while (rs.next());
                return null;
            }
        });
        return new Object[]{records, regionIds};
    }

    /**
     * 更新恢复记录的状态
     * @param regionIds
     * @param sn
     * @param size
     */
    public void updateRecordStatusBatch(Map<String, List<Long>> regionIds, String sn, int size) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE t_region_restore_record SET n_status = :status, n_time = :time");
        sql.append(" WHERE c_back_no = :backNo AND c_restore_sn = :restoreSn AND n_region_id = :regionId");
        // size must equal the total count of region ids across all lists. For {B1=[10,11],
        // B2=[12]}, size is 3. A smaller size throws ArrayIndexOutOfBoundsException at
        // params[count++], and a larger one leaves null slots at the end.
        MapSqlParameterSource[] params = new MapSqlParameterSource[size];
        MapSqlParameterSource data = null;
        // Read once, so every row updated by this batch gets the same n_time.
        long time = System.currentTimeMillis();
        int count = 0;
        for (Map.Entry<String, List<Long>> item : regionIds.entrySet()) {
            for (Long regionId : item.getValue()) {
                data = new MapSqlParameterSource();
                data.addValue("status", 2);
                data.addValue("time", time);
                data.addValue("backNo", item.getKey());
                data.addValue("restoreSn", sn);
                data.addValue("regionId", regionId);
                params[count++] = data;
            }
        }
        batch(sql.toString(), params);
    }


    private MapSqlParameterSource[] buildParams(TRegionRestoreRecord record, List<Long> regionIds) {
        MapSqlParameterSource[] params = null;
        // A null or empty list gives one row with region id -1 and status 2. Otherwise there is
        // one row per id with status 1, in list order.
        if (null == regionIds || regionIds.isEmpty()) {
            params = new MapSqlParameterSource[1];
            params[0] = buildData(record, -1L, 2);
        } else {
            params = new MapSqlParameterSource[regionIds.size()];
            for (int i = 0; i < regionIds.size(); i++) {
                params[i] = buildData(record, regionIds.get(i), 1);
            }
        }
        return  params;
    }

    private MapSqlParameterSource buildData(TRegionRestoreRecord record, long regionId, int status) {
        MapSqlParameterSource item = new MapSqlParameterSource();
        // Each call takes the next value from the Redis counter, so n regions consume n ids before
        // the batch runs.
        item.addValue("id", RedisUtil.incr("regrrk"));
        item.addValue("backNo", record.getBackNo());
        item.addValue("restoreChipNo", record.getRestoreChipNo());
        item.addValue("restoreSn", record.getRestoreSn());
        item.addValue("backChipNo", record.getBackChipNo());
        item.addValue("backSn", record.getBackSn());
        item.addValue("regionId", regionId);
        item.addValue("status", status);
        item.addValue("time", record.getTime());
        return item;
    }
}
