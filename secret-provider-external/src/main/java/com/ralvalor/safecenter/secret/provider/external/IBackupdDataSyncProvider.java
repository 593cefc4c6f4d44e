/*
 * Declares a remote call, under a fixed service code, that sends a batch of backup records and
 * returns a string-to-string map.
 */
package com.ralvalor.safecenter.secret.provider.external;

import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.safecenter.secret.bean.BackupData;

import java.util.List;
import java.util.Map;

@RemoteService(serviceCode = "ckms")
public interface IBackupdDataSyncProvider {

    /**
     * The whole list goes over in one call.
     */
    Map<String, String> doSyncBackupData(List<BackupData> keyInfoList);
}
