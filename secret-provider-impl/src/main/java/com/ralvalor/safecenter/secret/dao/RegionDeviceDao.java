/*
 * Records which regions a device serial number belongs to in t_region_device, checks that
 * membership and lists a device's region IDs. Row IDs come from the Redis counter regdk for both
 * single and batch inserts.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TRegionDevice;

import java.util.List;
import java.util.Set;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class RegionDeviceDao extends BaseDao {

	public boolean isRegionDeviceExist(String sn, long regionId) {
		// Counts matching rows, so duplicate pairs still report true.
		return (daoTemplate.count(TRegionDevice.class, Cnd.where("c_sn", "=", sn).and("n_region_id", "=", regionId)) > 0) ? true : false;
	}

	public TRegionDevice saveRegionDevice(String sn, long regionId) {
		TRegionDevice bean = new TRegionDevice();
		bean.setId(RedisUtil.incr("regdk"));
		bean.setSn(sn);
		bean.setRegionId(regionId);

		return insert(bean);
	}

	public void saveRegionDeviceBatch(String sn, Set<Long> regionIds) {
		String sql = "INSERT INTO t_region_device(n_id, c_sn, n_region_id) VALUES(:id, :sn, :regionId)";

		MapSqlParameterSource[] params = new MapSqlParameterSource[regionIds.size()];
		MapSqlParameterSource data = null;
		int count = 0;
		for (Long regionId : regionIds) {
			data = new MapSqlParameterSource();
			// Each region takes its own counter value, so a batch of n regions uses n IDs; an
			// empty set gives an empty parameter array.
			data.addValue("id", RedisUtil.incr("regdk"));
			data.addValue("sn", sn);
			data.addValue("regionId", regionId);

			params[count++] = data;
		}

		batch(sql, params);
	}

	public List<Long> queryRegionIdBySn(String sn) {
		String sql = "SELECT n_region_id FROM t_region_device WHERE c_sn = :sn";

		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("sn", sn);

		return queryColumnLongForList(sql, params, "n_region_id");
	}

}
