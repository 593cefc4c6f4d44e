/*
 * Spring repository for TBackupRecord rows that adds one lookup by restore chip serial.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TBackupRecord;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class BackupRestoreDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TBackupRecord> {

    //查询指定芯片的备份数据
    public List<TBackupRecord> queryBackupRecord(String chipSN) {
        // Filters on c_restore_chip_sn only and returns every record that matches.
        return this.query(Cnd.where("c_restore_chip_sn", "=", chipSN));
    }
}
