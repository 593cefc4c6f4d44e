package com.ralvalor.safecenter.secret.provider.backup;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

/**
 * Backup-card operations. doUploadKek and unbindBackupCard return a bare int, so their result
 * codes are defined by the implementation.
 */
public interface BackupProvider {


    String querySnByChipSn(String chipSn);

    /**
     * Takes both the card serial and the card's verify code. The answer comes back in a ResultBean, not
     * as a BackupCardStatus.
     */
    ResultBean checkBackupCardStatus(String backupCardSn, String bCode);

    int doUploadKek(SourceDataStruct sourceDataStruct) throws JSONException;

    /**
     * 解绑备份卡
     */
    int unbindBackupCard(SourceDataStruct unbindInfo) throws JSONException;
}
