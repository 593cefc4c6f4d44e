/*
 * Reads and cleans up wrap keys per cell group. t_wrapkey holds the cell group and version,
 * t_wrapkey_data holds payloads under the same n_id, and t_kek_wrapkey links wrap keys to KEKs
 * through n_wrapkey_id. Lookups build Nutz Cnd conditions, while cleanup and aggregates run
 * named-parameter SQL.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TWrapKey;
import com.ralvalor.safecenter.secret.model.TWrapKeyData;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class WrapkeyDao extends BaseDao {
	//获取包密钥
	public List<TWrapKey> getByCgIdAndStartVersion(Long cgId,Long start){
		// A start of -1 is widened to 0, so all versions from 0 upward are returned; a null start
		// throws NullPointerException when the comparison unboxes it.
		return daoTemplate.query(TWrapKey.class, Cnd.where("n_cellgroup_id", "=", cgId).and("n_version", ">=", start==-1l?0l:start));
	}
	
	//根据包密钥id获取包密钥数据
	public List<TWrapKeyData> getDataByIds(List<Long> wrapKeyids){
		// Rows whose c_data is an empty string are filtered out, so the result can be shorter than
		// wrapKeyids.
		return  daoTemplate.query(TWrapKeyData.class, Cnd.where("n_id", "in", wrapKeyids).and("c_data", "<>", ""));
	}
	
	//根据成员单元和版本号，获取域包密钥
	public TWrapKey getByCgIdAndVersion(Long cgId,Long version){
		return daoTemplate.fetch(TWrapKey.class, Cnd.where("n_cellgroup_id", "=", cgId).and("n_version", "=", version));
	}
	
	//清理成员单元的包密钥
	public void clearWrapkeyBycellGroupID(Long cellGroupID){
		// The t_wrapkey ids are reused to delete t_wrapkey_data rows by n_id and t_kek_wrapkey
		// links by n_wrapkey_id; nothing is deleted when the cell group has no wrap keys.
		final String querySql  = "SELECT n_id FROM t_wrapkey WHERE n_cellgroup_id = :CID";
		List<Long> dataIds = daoTemplate.queryColumnLongForList(querySql,new MapSqlParameterSource("CID",cellGroupID),"n_id");
		if(!dataIds.isEmpty()){
			final String deleteSql = "DELETE FROM t_wrapkey WHERE  n_id IN(:ids)";
			daoTemplate.deleteBySql(deleteSql,new MapSqlParameterSource("ids",dataIds));
			
			final String  deleteDataSql="DELETE FROM t_wrapkey_data WHERE  n_id IN(:ids)";
			daoTemplate.deleteBySql(deleteDataSql,new MapSqlParameterSource("ids",dataIds));
			
			final String  deleteKekWrapKeySql="DELETE FROM t_kek_wrapkey WHERE  n_wrapkey_id IN(:ids)";
			daoTemplate.deleteBySql(deleteKekWrapKeySql,new MapSqlParameterSource("ids",dataIds));
		}
	}

	public List<TWrapKey>getByCgId(Long cgId){
		return daoTemplate.query(TWrapKey.class, Cnd.where("n_cellgroup_id", "=", cgId));
	}
	
	/**
	 * 获取最大版本的包密钥
	 */
    public Long getLastWrapKeyVersion(Long cgID){
		String sql =" SELECT MAX(n_version) FROM t_wrapkey WHERE n_cellgroup_id = :cgID";
		// Highest version for the cell group, computed with SQL MAX rather than from loaded rows.
		return daoTemplate.queryForLong(sql, new MapSqlParameterSource("cgID", cgID));
	}

    /**
     * 查询group下的wrapkey个数
     * @param cgIds 组ID
     * @return 条数
     */
    public String queryCountsByCgIds(List<Long> cgIds){
        // Counts wrap keys across all the given cell groups and returns the count as a String.
        final String sql = "select count(1) from t_wrapkey where n_cellgroup_id in(:cgIds)";
        return super.queryForString(sql, new MapSqlParameterSource("cgIds", cgIds));
    }
	
}
