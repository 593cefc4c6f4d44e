/*
 * Checks whether a device is registered for backup-card quality inspection, and verifies a backup
 * card's codes and status against the remote backup card service. Device lookups go to
 * AuthDeviceCache first and fall back to BackupDao, caching whatever is found. checkBackupCard
 * returns a numeric result code and, in its finally block, stores an inspection record for every
 * code it returns.
 */
package com.ralvalor.safecenter.soc.provider.backup;

import com.ralvalor.cssp.acs.IBackupCardService;
import com.ralvalor.cssp.acs.bean.asset.BackupCard;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.soc.dao.BackupDao;
import com.ralvalor.safecenter.soc.model.TBackupCardAuthDevice;
import com.ralvalor.safecenter.soc.model.TQualityInspectionRecord;
import com.ralvalor.safecenter.soc.provider.backup.bean.BackupCardInfo;
import com.ralvalor.safecenter.soc.util.AuthDeviceCache;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class QualityInspectionProviderImpl implements IQualityInspectionProvider {

    @Resource
    private BackupDao backupDao;

    /**
     * The RPC reference to the backup card service is resolved once, when the provider instance is
     * created.
     */
    private IBackupCardService service = DefaultServiceRefer
            .getServiceRefer(IBackupCardService.class);

    @Override
    public boolean checkDeviceIdentity(String deviceSn) {
        // Only found devices are cached, so an unknown serial queries the database again on every
        // call.
        if (! AuthDeviceCache.exists(deviceSn)) {
            TBackupCardAuthDevice device = backupDao.getAuthDevice(deviceSn);
            if (null == device){
                return false;
            }
            AuthDeviceCache.addAuthDevice(device);
        }
        return true;
    }

    @Override
    public int checkBackupCard(String deviceSn, BackupCardInfo backupCardInfo) {
        // Stays null if an exception escapes before a return, so no inspection record is written
        // in that case.
        Integer result = null;
        TBackupCardAuthDevice device = AuthDeviceCache.getAuthDevice(deviceSn);
        try {
            if (null == device) {
                device = backupDao.getAuthDevice(deviceSn);
                if (null == device) {
                    // Result codes are 1 unknown device, 2 card not found, 3 verify code mismatch,
                    // 4 recovery code mismatch, 5 card status not 1, and 0 passed. The first
                    // failing check wins, so a card with a wrong verify code and a wrong recovery
                    // code yields 3.
                    return result = 1;
                }
                AuthDeviceCache.addAuthDevice(device);
            }

            List<BackupCard> list = service.queryBakCards(new String[]{backupCardInfo.getSn()});
            BackupCard backupCard = null;
            // Only the first card in the returned list is examined.
            if (null == list || list.isEmpty() || null == (backupCard = list.get(0))) {
                return result = 2;
            }else if (StringUtils.isNotBlank(backupCardInfo.getbCode()) && ! backupCard.getVerifyCode().equals(backupCardInfo.getbCode())) {
                return result = 3;
            }else if (StringUtils.isNotBlank(backupCardInfo.getrCode()) && ! backupCard.getRecoveryCode().equals(backupCardInfo.getrCode())) {
                return result = 4;
            }else if (backupCard.getBakCardStatus() != 1) {
                return result = 5;
            }else {
                return result = 0;
            }
        } finally {
            // The record is also saved for result 1, with device null, which saveCheckRecord turns
            // into an empty firm.
            if (null != result) {
                //存储日志
                saveCheckRecord(deviceSn, device, backupCardInfo, result);
            }
        }
    }

    private void saveCheckRecord(String cardNo, TBackupCardAuthDevice device, BackupCardInfo info, int result) {
        TQualityInspectionRecord record = new TQualityInspectionRecord();
        // Record ids come from the Redis counter "soc_qirid" rather than the database.
        record.setId(RedisUtil.incr("soc_qirid"));
        // The device serial passed in is what ends up in the chipNo column.
        record.setChipNo(cardNo);
        record.setFirm(null == device ? "" : device.getFirm());
        record.setSn(info.getSn());
        // Area is 1 when a verify code was supplied, otherwise 2.
        record.setArea(StringUtils.isNotBlank(info.getbCode()) ? 1 : 2);
        record.setResult(result);
        record.setTime(System.currentTimeMillis());

        backupDao.saveCheckBackupCardRecord(record);
    }
}
