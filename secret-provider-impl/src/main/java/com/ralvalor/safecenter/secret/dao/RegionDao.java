/*
 * Reads and writes TRegion rows in t_region by package name or by ID. Both queryRegions overloads
 * select the same columns; the List version returns beans in result order, while the Set version
 * collects them into a map keyed by n_id. New regions get IDs from the Redis counter regk, and
 * every save or update stamps n_time with the current time in milliseconds.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TRegion;
import com.ralvalor.safecenter.secret.provider.region.bean.RegionBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class RegionDao extends BaseDao {

	public TRegion getRegion(String pkName) {
		return daoTemplate.fetch(TRegion.class, Cnd.where("c_package_name", "=", pkName));
	}

	public List<TRegion> queryRegions(List<Long> ids) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT n_id, c_name, c_app_name, c_package_name, c_interface_id, c_desc, n_time");
		sql.append(" FROM t_region WHERE n_id IN (:ids)");

		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("ids", ids);

		return queryForList(sql.toString(), params, new RowMapper<TRegion>() {

			@Override
			public TRegion mapRow(ResultSet rs, int rowNum) throws SQLException {
				TRegion bean = new TRegion();
				bean.setId(rs.getLong("n_id"));
				bean.setName(rs.getString("c_name"));
				bean.setAppName(rs.getString("c_app_name"));
				bean.setPkName(rs.getString("c_package_name"));
				bean.setInterfaceId(rs.getString("c_interface_id"));
				bean.setDesc(rs.getString("c_desc"));
				bean.setTime(rs.getLong("n_time"));
				return bean;
			}

		});
	}

	public Map<Long, TRegion> queryRegions(Set<Long> ids) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT n_id, c_name, c_app_name, c_package_name, c_interface_id, c_desc, n_time");
		sql.append(" FROM t_region WHERE n_id IN (:ids)");

		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("ids", ids);

		final Map<Long, TRegion> result = new HashMap<Long, TRegion>();
		// The mapper is handed the first row and then advances the cursor itself with rs.next(),
		// so one call fills the map with every row; the list queryForList returns is ignored, and
		// an empty result leaves the map empty. A repeated n_id overwrites the earlier entry.
		queryForList(sql.toString(), params, new RowMapper<TRegion>() {

			@Override
			public TRegion mapRow(ResultSet rs, int rowNum) throws SQLException {
				TRegion bean = null;
				do{
					bean = new TRegion();
					bean.setId(rs.getLong("n_id"));
					bean.setName(rs.getString("c_name"));
					bean.setAppName(rs.getString("c_app_name"));
					bean.setPkName(rs.getString("c_package_name"));
					bean.setInterfaceId(rs.getString("c_interface_id"));
					bean.setDesc(rs.getString("c_desc"));
					bean.setTime(rs.getLong("n_time"));
					result.put(bean.getId(), bean);
				}while(rs.next());

				return bean;
			}

		});

		return result;
	}

	public TRegion saveRegion(RegionBean region) {
		TRegion bean = new TRegion();
		bean.setId(RedisUtil.incr("regk"));
		bean.setName(region.getName());
		bean.setAppName(region.getAppName());
		bean.setPkName(region.getPkName());
		bean.setInterfaceId(region.getInterfaceId());
		bean.setDesc(region.getDesc());
		bean.setTime(System.currentTimeMillis());

		return insert(bean);
	}

	public TRegion updateRegion(RegionBean region) {
		TRegion bean = new TRegion();
		bean.setId(region.getId());
		bean.setName(region.getName());
		bean.setAppName(region.getAppName());
		bean.setPkName(region.getPkName());
		bean.setInterfaceId(region.getInterfaceId());
		bean.setDesc(region.getDesc());
		// The stored time is reset to now, and the bean built here is returned as is, without
		// re-reading the row.
		bean.setTime(System.currentTimeMillis());

		update(bean);

		return bean;
	}

}
