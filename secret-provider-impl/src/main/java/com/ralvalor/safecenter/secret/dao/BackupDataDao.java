package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TBackupData;

import org.springframework.stereotype.Repository;

/**
 * 备份数据Dao
 *
 */
@Repository
public class BackupDataDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TBackupData> {

}
