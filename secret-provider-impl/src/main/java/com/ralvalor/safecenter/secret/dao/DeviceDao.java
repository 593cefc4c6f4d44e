/*
 * Looks up, counts and updates t_device rows by app id, entity id, serial and cell group, using
 * Nutz Cnd conditions or named-parameter SQL.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TDevice;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Component;

@Component
public class DeviceDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TDevice> {

    /**
     * Takes entityID, sn, appID in that order, while existDevice takes appID, sn, entityID;
     * swapping strings silently changes the filter.
     */
    public TDevice findByEntityIdAndSN(final String entityID, final String sn, final String appID) {
        return this.fetch(Cnd.where("c_entity_id", "=", entityID).and("c_app_id", "=", appID).and("c_sn", "=", sn));
    }

    public List<TDevice> getDevices(final String entityId, String appId) {
        return this.query(Cnd.where("c_app_id", "=", appId).and("c_entity_id", "=", entityId));

    }

    public List<TDevice> getDevicesBySnList(List<String> snList, String appID) {
        return this.query(Cnd.where("c_sn", "in", snList).and("c_app_id", "=", appID));
    }

    /**
     * 根据entityID列表查询设备列表
     */
    public List<TDevice> getDevicesByEntityList(List<String> entityIDs, String appID) {
        // Matches any device of the app whose entity id is in the list, through a Nutz in
        // condition.
        return this.query(Cnd.where("c_entity_id", "in", entityIDs).and("c_app_id", "=", appID));
    }

    public boolean existDevice(final String appID, final String sn, final String entityID) {
        return this.count(Cnd.where("c_app_id", "=", appID)
                .and("c_sn", "=", sn).and("c_entity_id", "=", entityID)) > 0;
    }

    public List<String> getDeviceSNByCgID(Long cellGroupId) {
        String selectSnSql = "SELECT c_sn FROM t_device WHERE n_cellgroup_id = :cid";
        // Returns the serial of every device linked to this cell group id.
        return this.queryColumnForList(selectSnSql, new MapSqlParameterSource("cid", cellGroupId), "c_sn");
    }

    public boolean checkDeviceExist(String sn) {
        // Matches the serial in any app, unlike the app-scoped lookups above.
        return this.count(Cnd.where("c_sn", "=", sn)) > 0;
    }

    public void updateDeviceStatus(String sn, int status) {
        // Updates every device row with this serial, whatever its app or entity.
        String sql = "UPDATE t_device SET n_status = :status WHERE c_sn = :sn";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("status", status);
        params.addValue("sn", sn);
        this.update(sql, params);
    }

    public boolean checkDeviceStatus(String sn) {
        // True when any row with this serial has n_status equal to 2.
        return this.count(Cnd.where("c_sn", "=", sn)
                .and("n_status", "=", 2)) > 0;
    }
}
