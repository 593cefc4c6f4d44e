/*
 * Declares the operations an implementation must provide for a chip's backup and restore flow:
 * verifying backup codes and keys, reading secret keys, restore records and app info, and
 * uploading a restore key. It has no code of its own, and several methods pass the platform
 * JSONException on to callers.
 */
package com.ralvalor.safecenter.secret.provider.restore;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.provider.restore.bean.GetRestoreRecordResp;
import com.ralvalor.safecenter.secret.provider.restore.bean.SecretKey;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadRestoreKeyReq;

import java.util.List;
import java.util.Map;

/**
 * Every operation takes chipSn first, so each call is scoped to a single chip.
 */
public interface RestoreProvider {

    /**
     * The outcome comes back wrapped in a ResultBean, so callers must read it from that bean.
     */
    ResultBean checkBackupCardCode(String chipSn, String bSn, String rCode) throws JSONException;

    List<SecretKey> querySecretKeys(String chipSn) throws JSONException;
    
    List<GetRestoreRecordResp> getRestoreRecords(String chipSn);
    
    /**
     * Returns nothing, so a failure can reach the caller only as a thrown exception.
     */
    void doUploadRestoreSecretKey(String chipSn, String sn, String rChipId, UploadRestoreKeyReq uploadRestoreKeyReq) throws JSONException;

    /**
     * 获取用户已经登录的应用信息
     * @param chipSn
     */
    Map<String, Integer> queryAppSuits(String chipSn);

    ResultBean getBackupKey(String chipSn, String bKeySn) throws JSONException;

    /**
     * Takes bKeySn before chipSn, the reverse of getBackupKey, so callers must pass arguments in
     * this order.
     */
    ResultBean checkBackupKey(String bKeySn, String chipSn);
   }
