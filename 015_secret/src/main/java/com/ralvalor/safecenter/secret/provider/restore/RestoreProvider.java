package com.ralvalor.safecenter.secret.provider.restore;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.provider.restore.bean.GetRestoreRecordResp;
import com.ralvalor.safecenter.secret.provider.restore.bean.SecretKey;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadRestoreKeyReq;

import java.util.List;
import java.util.Map;

/**
 * Every operation takes userId first, so each call is scoped to a single user.
 */
public interface RestoreProvider {

    /**
     * JSONException is checked, so callers must handle JSON failures as well as the returned
     * ResultBean.
     */
    ResultBean checkBackupCardCode(String userId, String cardNo, String pinCode) throws JSONException;

    List<SecretKey> querySecretKeys(String userId) throws JSONException;
    
    List<GetRestoreRecordResp> getRestoreRecords(String userId);
    
    /**
     * With no return value, failure shows only as a thrown exception.
     */
    void doUploadRestoreSecretKey(String userId, String appId, String suitId, UploadRestoreKeyReq uploadRestoreKeyReq) throws JSONException;

    /**
     * 获取用户已经登录的应用信息
     * @param userId
     */
    Map<String, Integer> queryAppSuits(String userId);

    ResultBean getBackupKey(String chipSn, String bKeySn) throws JSONException;

    ResultBean checkBackupKey(String bKeySn, String chipSn);
   }
