package com.ralvalor.safecenter.soc.provider.backup;

import com.ralvalor.safecenter.soc.provider.backup.bean.BackupCardInfo;

/**
 * Checks device compliance by chip number and backup key certificates by their backend sn.
 */
public interface IQualityInspectionProvider {

    /**
     * 设备状态监测
     * 判断眼前设备是否已经合规
     *
     * @param chipNO 芯片唯一标识
     * @return 设备在PKI 状态
     */
    boolean checkDeviceIdentity(String chipNO);
    

    /**
     * 验证备份KEY证书
     *
     * @param sn 备份key 后台唯一标识 （sn）
     * @param backupCardInfo 备份KEY证书对象
     * @return 1:合规，2：暂未入库
     */
    int checkBackupCard(String sn, BackupCardInfo backupCardInfo);
}
