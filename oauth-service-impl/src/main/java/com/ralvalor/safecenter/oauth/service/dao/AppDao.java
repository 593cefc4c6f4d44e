/*
 * Loads application records from the oauth database by a list of app ids and returns them keyed by
 * app id. The whole id array is bound to the :appIds placeholder of an IN clause, and the handler
 * copies each row into an AppInfo. Ids with no matching row are absent from the map, which callers
 * use to detect unknown apps.
 */
package com.ralvalor.safecenter.oauth.service.dao;

import com.ralvalor.platform.microservice.db.Dao;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.dbutils.ResultSetHandler;
import org.springframework.stereotype.Repository;

/**
 * 应用信息Dao
 * <p>
 */
@Repository
public class AppDao {
    private Dao dao = Dao.use("db::oauth");

    public Map<String, AppInfo> queryAppInfos(String ... appIds){
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT c_app_id, c_name, c_secretkey, c_package_name,");
        sql.append(" c_package_sign, n_type, n_suit, n_time FROM t_open_app_info");
        sql.append(" WHERE c_app_id IN (:appIds)");
        return dao.queryForMap(sql.toString(), new ResultSetHandler<Map<String, AppInfo>>() {
            @Override
            public Map<String, AppInfo> handle(ResultSet rs) throws SQLException {
                Map<String, AppInfo> result = new HashMap<String, AppInfo>();
                AppInfo info = null;
                while (rs.next()) {
                    info = new AppInfo();
                    info.setAppId(rs.getString("c_app_id"));
                    info.setName(rs.getString("c_name"));
                    info.setSecretKey(rs.getString("c_secretkey"));
                    info.setPkgName(rs.getString("c_package_name"));
                    info.setPkgSign(rs.getString("c_package_sign"));
                    // getInt and getLong return 0 for SQL NULL, so missing numeric columns arrive
                    // as zero.
                    info.setSuit(rs.getInt("n_suit"));
                    info.setType(rs.getInt("n_type"));
                    info.setTime(rs.getLong("n_time"));
                    // If two rows shared an app id, the later row would replace the earlier.
                    result.put(info.getAppId(), info);
                }
                return result;
            }
        }, (Object[]) appIds);
    }
}
