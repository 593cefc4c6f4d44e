package com.ralvalor.safecenter.secret.provider.external;

import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.safecenter.secret.bean.BackupData;

import java.util.List;
import java.util.Map;

/**
 * scs同步备份数据到dcs
 */
@RemoteService(serviceCode="ckms")
public interface IBackupDataSyncProvider {

    /**
    * @Description:同步kms数据到dcs 
    * @param backupData     备份数据信息
    * @return   key--ukeySn[空表示失败]，value--错误信息
     */
    Map<String,String> doSyncBackupData(List<BackupData> backupData);
    
}
