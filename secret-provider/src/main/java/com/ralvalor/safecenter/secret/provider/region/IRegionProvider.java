package com.ralvalor.safecenter.secret.provider.region;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.provider.region.bean.RegionBean;
import com.ralvalor.safecenter.secret.provider.region.bean.RestoreResult;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadRestoreKeyReq;

import java.util.List;
import java.util.Map;

/**
 * Region key upload and restore tracking, keyed by chip number. The two upload methods return an
 * int and declare JSONException, so the request body goes through JSON handling. Here regionIds is
 * a single String that may be null, while RestoreResult carries region ids as a list of Long.
 * getStayRestoreRegion returns only one of the pending items.
 */
public interface IRegionProvider {
    /**
     * 上传安区密钥
     *
     * @param chipNo      芯片号
     * @param backupNo   备份服务器标识
     * @param backupSn    备份机序列号
     * @param regionIds   安区id, null表示没有上报
     * @param uploadRestoreKeyReq 请求体
     * @return
     */
     int doUploadRegionSecretKey(String chipNo, String backupNo, String backupSn, String regionIds, UploadRestoreKeyReq uploadRestoreKeyReq) throws JSONException;

    /**
     * 上传设备密钥数据
     *
     * @param chipNo    芯片号
     * @param backupNo  备份服务器标识
     * @param backupSn  备份机序列号
     * @param encKekId  kek密钥id
     * @param uploadRestoreKeyReq 请求体
     * @return
     */
    int doUploadDeviceEncKek(String chipNo, String backupNo, String backupSn, String encKekId, UploadRestoreKeyReq uploadRestoreKeyReq) throws JSONException;
    /**
     * 设备被恢复时，留下恢复记录
     *
     * @param regionBean  安区信息
     * @param chipNo     芯片号
     */
    void doReportRegion(RegionBean regionBean, String chipNo);

    /**
     * 提交恢复结果
     *
     * @param restoreResults  恢复结果
     * @param chipNo    芯片号
     * @return
     */
    int doReportRestoreResult(List<RestoreResult> restoreResults, String chipNo);

    /**
     * 获取待恢复的设备id，返回其中之一
     *
     * @param chipNo  芯片号
     * @param backupNo  备份服务器标识
     * @return
     */
    ResultBean getStayRestoreRegion(String chipNo, String backupNo);

    /**
     * 获取待恢复的设备编号
     *
     * @return
     */
    ResultBean queryBackDevRegions(String chipNo, String backupNo);

    /**
     * 查询芯片的密钥恢复记录
     *
     * @param chipNo    芯片号
     * @return
     */
    List<Map<String, Object>> queryRestorerecord(String chipNo) throws JSONException;

    /**
     * 判断恢复结果
     * @param chipNo
     * @param backupNo
     * @return true 恢复成功 false 恢复失败
     */
    boolean isRestoreSuccess(String chipNo,String backupNo);

}
