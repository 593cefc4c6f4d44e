/*
 * Reads and writes backup-card rows in t_backup_card and their payloads in t_backup_data, and
 * looks up the app ids of devices for a chip serial. Lookups bind values through
 * MapSqlParameterSource or Nutz Cnd conditions. saveBackupCardBatch builds two parallel parameter
 * arrays whose rows share one generated id, then runs the card batch before the data batch.
 * Serials are lowercased on insert but passed to the lookups exactly as the caller gives them.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.bean.BackupData;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TBackupCard;
import com.ralvalor.safecenter.secret.provider.backup.bean.BackupCardStatus;
import com.ralvalor.safecenter.secret.provider.backup.bean.BackupType;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class BackupCardDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TBackupCard> {

    //根据芯片sn查询备份介质s/n
    public List<String> querySnList(String chipSn, int status) {
        String sql = "SELECT c_sn FROM t_backup_card WHERE c_chip_sn = :chipSn AND n_status = :status";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("chipSn", chipSn);
        params.addValue("status", status);
        // Returns only the c_sn column: one entry per card of this chip that has the given status.
        return this.queryColumnForList(sql, params, "c_sn");
    }

    public TBackupCard getBackupCard(String bSn) {
        // Defaults the type to BackupType.CARD, while saveBackupCardBatch writes rows with
        // BackupType.KEY; those rows are reached through the two-argument form.
        return getBackupCard(bSn, BackupType.CARD.value);
    }

    public TBackupCard getBackupCard(String bSn, int type) {
        return this.fetch(Cnd.where("c_sn", "=", bSn).and("n_type", "=" , type));
    }

    public List<String> queryDeviceAppIds(String chipSn) {
        // GROUP BY c_app_id collapses repeats, so each app appears once even when the chip has
        // several device rows under it.
        String sql = "SELECT c_app_id FROM t_device WHERE c_sn = :chipSn GROUP BY c_app_id";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("chipSn", chipSn);
        return this.queryColumnForList(sql, params, "c_app_id");
    }

    public List<String> queryExistBackupKey(List<String> bKeySnList) {
        // Returns the subset of the given serials that already have a row in t_backup_card.
        String sql = "SELECT c_sn FROM t_backup_card WHERE c_sn IN (:bKeySnList)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("bKeySnList", bKeySnList);
        return this.queryColumnForList(sql, params, "c_sn");
    }

    public void saveBackupCardBatch(List<BackupData> datas) {
        String cardSql = "INSERT INTO t_backup_card(n_id,c_sn,c_chip_sn,n_type,n_status,n_time) VALUES(:id,:sn,:chipSn,:type,:status,:time)";
        String dataSql = "INSERT INTO t_backup_data(n_id,c_data) VALUES(:id,:data)";
        long nowTime = System.currentTimeMillis();
        MapSqlParameterSource[] cardParams = new MapSqlParameterSource[datas.size()];
        MapSqlParameterSource[] dataParams = new MapSqlParameterSource[datas.size()];
        MapSqlParameterSource cardItem = null;
        MapSqlParameterSource dataItem = null;
        BackupData data = null;
        for (int i = 0; i < datas.size(); i++) {
            data = datas.get(i);
            // One id per item comes from RedisUtil.incr("back"). It is used as n_id in both
            // tables, which ties each card row to its data row.
            long id = RedisUtil.incr("back");
            cardItem = new MapSqlParameterSource();
            cardItem.addValue("id", id);
            // Both serials are lowercased here, so a null getbKeySn or getSn throws
            // NullPointerException before either batch runs.
            cardItem.addValue("sn", data.getbKeySn().toLowerCase());
            cardItem.addValue("chipSn", data.getSn().toLowerCase());
            cardItem.addValue("type", BackupType.KEY.value);
            cardItem.addValue("status", BackupCardStatus.USED.value);
            cardItem.addValue("time", nowTime);
            cardParams[i] = cardItem;
            dataItem = new MapSqlParameterSource();
            dataItem.addValue("id", id);
            // getbKek is stored through toString, so the column holds whatever text that object's
            // toString yields.
            dataItem.addValue("data", data.getbKek().toString());
            dataParams[i] = dataItem;
        }
        // Card rows are inserted first and data rows second, in the same index order as the id
        // assignment above.
        this.batch(cardSql, cardParams);
        this.batch(dataSql, dataParams);
    }

}
