/*
 * Provides the external backup-card operations: finding the card serial bound to a chip, checking
 * a card and its verify code, binding a card when its KEK is uploaded, and unbinding it. Each
 * operation combines the card's service record from getCardInfo with the card's database row. The
 * check and bind paths grade the two through checkBackupCard from the base class. Bind and unbind
 * write the database first and then publish a status message. Results are int codes, with 1
 * returned on success.
 */
package com.ralvalor.safecenter.secret.provider.backup;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.dao.BackupCardDao;
import com.ralvalor.safecenter.secret.dao.BackupDataDao;
import com.ralvalor.safecenter.secret.model.TBackupCard;
import com.ralvalor.safecenter.secret.model.TBackupData;
import com.ralvalor.safecenter.secret.provider.backup.bean.BackupCardStatus;
import com.ralvalor.safecenter.secret.provider.backup.bean.BackupType;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.BackupKek;
import com.ralvalor.safecenter.secret.struct.v2.UNBindInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 备份模块业务提供类
 * 用于支撑外提供的备份卡操作服务
 */
@Service
public class BackupProviderImpl extends BaseProvider implements BackupProvider {

    @Autowired
    private BackupCardDao backupCardDao;

    @Autowired
    private BackupDataDao backupDataDao;

    @Override
    public String querySnByChipSn(String chipSn) {
        // Only rows in USED status match. When several match, the first element of the DAO's list
        // is returned, and null is returned when the list is null or empty.
        List<String> snList = backupCardDao.querySnList(chipSn, BackupCardStatus.USED.value);
        if (null != snList && !snList.isEmpty()) {
            return snList.get(0);
        }
        return null;
    }

    @Override
    public ResultBean checkBackupCardStatus(String bSn, String bCode) {
        ResultBean result = new ResultBean();
        // The code starts at 1 and is replaced only when a check fails, so a card that passes both
        // checks returns 1 with the key info attached.
        result.setCode(1);

        // 获取备份卡信息
        BackupCardInfo card = getCardInfo(bSn);
        // 获取备份卡DB信息
        TBackupCard cardInfo = backupCardDao.getBackupCard(bSn);

        // 对备份卡信息进行校验
        int resultCode = checkBackupCard(cardInfo, card);
        // A missing service record makes checkBackupCard return 2 here, so card is never null when
        // the verify code is compared below.
        if (resultCode != 1) {
            result.setCode(resultCode);
            return result;
        }

        // 校验码校验
        if (!bCode.equalsIgnoreCase(card.getbCode())) {
            // Reached only when the caller's code differs from the card's verify code, with case
            // ignored.
            result.setCode(5);
            return result;
        }

        // 响应信息
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("pubKey", card.getPubKey());
        // The algorithm number is turned into its decimal string for the response map.
        info.put("baAlg", String.valueOf(card.getBaAlg()));
        result.setInfo(info);
        return result;
    }

    @Override
    public int doUploadKek(SourceDataStruct baKek) throws JSONException {
        BackupKek backKek = JsonMapper.alwaysMapper().fromJson(baKek.getInfo(), BackupKek.class);
        // 获取备份卡信息
        BackupCardInfo remoteCard = getCardInfo(backKek.getBackupSn());
        TBackupCard localCard = backupCardDao.getBackupCard(backKek.getBackupSn());

        // Binding is refused when the card has no service record or its row is already USED,
        // INVALID or UNBIND; a card with no row passes.
        int result = checkBackupCard(localCard, remoteCard);
        if (result != 1) {
            return result;
        }

        // 保存备份卡
        TBackupCard tmpCardInfo = new TBackupCard();
        // The new id comes from the Redis counter back and is reused below as the backup data id,
        // pairing the two rows one to one.
        tmpCardInfo.setId(RedisUtil.incr("back"));
        tmpCardInfo.setSn(backKek.getBackupSn());
        tmpCardInfo.setChipSn(backKek.getSn());

        tmpCardInfo.setType(BackupType.CARD.value);
        tmpCardInfo.setStatus(BackupCardStatus.USED.value);
        tmpCardInfo.setTime(System.currentTimeMillis());

        backupCardDao.insert(tmpCardInfo);

        // 保存备份数据
        TBackupData data = new TBackupData();
        data.setId(tmpCardInfo.getId());
        // The whole incoming struct is serialized, not only its info payload.
        data.setData(JsonMapper.alwaysMapper().toJson(baKek));
        backupDataDao.insert(data);

        // 发送MQ消息
        sendUpdateBackupCardStatusMsg(backKek.getBackupSn(), BackupCardStatus.USED);
        return result;
    }

    @Override
    public int unbindBackupCard(SourceDataStruct unbind) throws JSONException {
        UNBindInfo info = JsonMapper.alwaysMapper().fromJson(unbind.getInfo(), UNBindInfo.class);

        BackupCardInfo remoteCard = getCardInfo(info.getBackupSn());
        TBackupCard localCard = backupCardDao.getBackupCard(info.getBackupSn());
        // The checks run in this order: no service record gives 2, no database row gives 6, and a
        // row bound to a different chip gives 7; the row's status is not checked.
        if (null == remoteCard) {
            return 2;
        }
        if (null == localCard) {
            return 6;
        }
        if (!localCard.getChipSn().equals(info.getSn())) {
            return 7;
        }

        // The partial update skips only null fields, so the primitive type is set as stored; the
        // status changes and the other columns stay as stored.
        TBackupCard tmp = new TBackupCard();
        tmp.setId(localCard.getId());
        tmp.setType(localCard.getType());
        tmp.setStatus(BackupCardStatus.UNBIND.value);
        backupCardDao.updateIgnoreNull(tmp);

        // 发送MQ消息
        sendUpdateBackupCardStatusMsg(info.getBackupSn(), BackupCardStatus.UNBIND);
        return 1;
    }
}
