/*
 * Stores and looks up KEK records in t_region_kek by restore serial number and backup number.
 * Saves take their IDs from the Redis counter regkk and stamp n_time with the current time.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TRegionKek;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class RegionKekDao extends BaseDao {

	public TRegionKek saveRegionKek(String rSn, String backNo, String bSn, String kek) {
		TRegionKek bean = new TRegionKek();
		bean.setId(RedisUtil.incr("regkk"));
		bean.setRestoreSn(rSn);
		bean.setBackNo(backNo);
		bean.setBackSn(bSn);
		bean.setKek(kek);
		bean.setTime(System.currentTimeMillis());

		return insert(bean);
	}

	public TRegionKek getRegionKek(String sn, String backNo) {

		return daoTemplate.fetch(TRegionKek.class, Cnd.where("c_restore_sn", "=", sn).and("c_back_no", "=", backNo));
	}

	public Map<String, TRegionKek> queryRegionKek(String sn, Set<String> backNoList) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT n_id, c_restore_sn, c_back_no, c_back_sn, c_kek, n_time");
		sql.append(" FROM t_region_kek WHERE c_restore_sn = :rSn AND c_back_no IN (:backNoList)");

		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("rSn", sn);
		params.addValue("backNoList", backNoList);

		final Map<String, TRegionKek> result = new HashMap<String, TRegionKek>();
		// As in RegionDao, the mapper receives the first row and loops over the rest with
		// rs.next(), filling the map itself and returning null; the result list is discarded.
		queryForList(sql.toString(), params, new RowMapper<Object>() {

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

				TRegionKek regionKek = null;
				do{
					regionKek = new TRegionKek();
					regionKek.setId(rs.getLong("n_id"));
					regionKek.setRestoreSn(rs.getString("c_restore_sn"));
					regionKek.setBackNo(rs.getString("c_back_no"));
					regionKek.setBackSn(rs.getString("c_back_sn"));
					regionKek.setKek(rs.getString("c_kek"));
					regionKek.setTime(rs.getLong("n_time"));
					// Keyed by back number, so only requested numbers that have a row appear, and
					// a later row with the same number replaces the earlier one.
					result.put(regionKek.getBackNo(), regionKek);
				}while (rs.next());

				return null;
			}

		});

		return result;
	}
}
