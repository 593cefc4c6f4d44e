/*
 * Serves the restore side of key backup: it checks a backup card or backup key against its stored
 * record and hands back the stored backup KEK, gathers per-app secret-key bundles for a chip,
 * records a finished restore, and answers suit and history queries. The check methods report their
 * outcome as a numeric code on ResultBean: 1 means every check passed, and each failed check
 * returns at once with its own code. querySecretKeys builds one Entity per device through
 * getEntity and getKekWrapKeyInfo. doUploadRestoreSecretKey saves the uploaded entities, calls
 * copyTodos2RestoreDevice, marks the used backup card invalid and writes a restore record whose id
 * comes from a Redis counter.
 */
package com.ralvalor.safecenter.secret.provider.restore;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.dao.BackupCardDao;
import com.ralvalor.safecenter.secret.dao.BackupDataDao;
import com.ralvalor.safecenter.secret.dao.BackupRestoreDao;
import com.ralvalor.safecenter.secret.dao.CellgroupDao;
import com.ralvalor.safecenter.secret.dao.WrapkeyDao;
import com.ralvalor.safecenter.secret.dao.kekKeyDao;
import com.ralvalor.safecenter.secret.model.TBackupCard;
import com.ralvalor.safecenter.secret.model.TBackupData;
import com.ralvalor.safecenter.secret.model.TBackupRecord;
import com.ralvalor.safecenter.secret.model.TCellGroup;
import com.ralvalor.safecenter.secret.model.TDevice;
import com.ralvalor.safecenter.secret.model.TKek;
import com.ralvalor.safecenter.secret.model.TKekWrapKey;
import com.ralvalor.safecenter.secret.model.TWrapKey;
import com.ralvalor.safecenter.secret.model.TWrapKeyData;
import com.ralvalor.safecenter.secret.provider.backup.BackupCardInfo;
import com.ralvalor.safecenter.secret.provider.backup.BaseProvider;
import com.ralvalor.safecenter.secret.provider.backup.bean.BackupCardStatus;
import com.ralvalor.safecenter.secret.provider.backup.bean.BackupType;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.KekWrapKeyInfo;
import com.ralvalor.safecenter.secret.provider.open.IOpenServiceProvider;
import com.ralvalor.safecenter.secret.provider.restore.bean.Entity;
import com.ralvalor.safecenter.secret.provider.restore.bean.EntityInfo;
import com.ralvalor.safecenter.secret.provider.restore.bean.GetRestoreRecordResp;
import com.ralvalor.safecenter.secret.provider.restore.bean.SecretKey;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadRestoreKeyReq;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadSecretkeyInfo;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RestoreProviderImpl extends BaseProvider implements RestoreProvider {

    @Autowired
    private BackupCardDao backupCardDao;

    @Autowired
    private BackupDataDao backupDataDao;

    @Autowired
    private BackupRestoreDao backupRestoreDao;

    @Autowired
    private CellgroupDao cellgroupDao;

    @Autowired
    private kekKeyDao kekKeyDao;

    @Autowired
    private WrapkeyDao wrapkeyDao;

    @Autowired
    private IOpenServiceProvider openProvider;

    /**
     * The checks run in a fixed order, each with its own code: remote card info missing gives 2,
     * no local record gives 6, status not USED gives 3, same chip as the backup gives 8, and an
     * rCode mismatch gives 5. Only a call that passes all of them reaches the info map.
     */
    @Override
    public ResultBean checkBackupCardCode(String chipSn, String bSn, String rCode) throws JSONException {
        ResultBean result = new ResultBean();
        //获取备份卡信息
        result.setCode(1);

        //是否为备份卡
        BackupCardInfo remoteCard = getCardInfo(bSn);
        if(null == remoteCard) {
            result.setCode(2);
            return result;
        }

        //数据库不存在备份卡记录
        TBackupCard localCard = backupCardDao.getBackupCard(bSn);
        if (null == localCard) {
            result.setCode(6);
            return result;
        }
        //已经使用过的卡不能再使用
        if (localCard.getStatus() != BackupCardStatus.USED.value) {
            result.setCode(3);
            return result;
        }
        //不可使用备份时的安全芯片
        if (localCard.getChipSn().equals(chipSn)) {
            result.setCode(8);
            return result;
        }

        //验证Rcode
        if (!remoteCard.getrCode().equalsIgnoreCase(rCode)) {
            result.setCode(5);
            return result;
        }

        // The backup data row is fetched with the card's own id as its key.
        TBackupData backData = backupDataDao.fetch(localCard.getId());
        Map<String, Object> info = new HashMap<>();
        // On success the info map has three entries: priKey, prAlg as a string, and baKek, which
        // is the stored JSON parsed into a SourceDataStruct.
        info.put("priKey", remoteCard.getPriKey());
        info.put("prAlg", String.valueOf(remoteCard.getPrAlg()));
        info.put("baKek", JsonMapper.alwaysMapper().fromJson(backData.getData(), SourceDataStruct.class));

        result.setInfo(info);

        return result;
    }

    /**
     * Groups the chip's devices by app id, with one SecretKey per app, and adds one Entity per
     * device. When no device or cell group is found it returns null rather than an empty list.
     */
    @Override
    public List<SecretKey> querySecretKeys(String chipSn) throws JSONException {
        Map<TDevice, Map<TCellGroup, String>> info = cellgroupDao.queryCellGroupAndDeviceBySn(chipSn);
        if (null == info || info.isEmpty()) {
            return null;
        }

        Map<String, SecretKey> result = new HashMap<>();
        SecretKey secretKey = null;
        Map<TCellGroup, String> cellGroups = null;
        List<Entity> entities = null;
        TCellGroup cellGroup = null;
        String data = null;
        for (TDevice device : info.keySet()) {
            cellGroups = info.get(device);
            // only the first cell group of the device is used
            Iterator<TCellGroup> iterator = cellGroups.keySet().iterator();
            if (iterator.hasNext()) {
                TCellGroup item = iterator.next();
                cellGroup = item;
                data = cellGroups.get(item);
            }

            // Two devices with the same app id share one SecretKey, so both entities go into its
            // single list.
            secretKey = result.get(device.getAppID());
            if (null == secretKey) {
                secretKey = new SecretKey();
                secretKey.setAppId(device.getAppID());

                result.put(device.getAppID(), secretKey);
            }

            entities = secretKey.getEntities();
            if (null == entities) {
                entities = new ArrayList<>();
                secretKey.setEntities(entities);
            }

            entities.add(getEntity(chipSn, device, cellGroup, data));
        }

        // A single batch lookup covers every app id. An app missing from the returned map keeps
        // its suit unset.
        Map<String, AppInfo> infos = openProvider.getAppInfo(result.keySet().toArray(new String[result.size()]));
        for (Map.Entry<String, AppInfo> item : infos.entrySet()) {
            secretKey = result.get(item.getKey());
            if (null != secretKey) {
                secretKey.setSuit(item.getValue().getSuit());
            }
        }

        // The returned order follows HashMap iteration, not the order the devices were read in.
        return new ArrayList<>(result.values());
    }

    private Entity getEntity(String chipSn, TDevice device, TCellGroup cellGroup, String cellGroupData) throws
            JSONException {
        Entity entity = new Entity();
        // The cell group's raw data string is parsed as JSON into a SourceDataStruct.
        entity.setCellGroup(JsonMapper.alwaysMapper().fromJson(cellGroupData, SourceDataStruct.class));
        entity.setKekWrapKeyInfos(getKekWrapKeyInfo(chipSn, device, cellGroup));

        return entity;
    }

    /**
     * Walks the wrap-key versions in the device's range, inclusive at both ends. A value of -1
     * means an open bound: start falls back to 0 and end to the cell group's current
     * wrapKeyVersion. For example, with start -1, end -1 and version 3, versions 0 to 3 are read,
     * giving four entries.
     */
    private List<KekWrapKeyInfo> getKekWrapKeyInfo(String chipSn, TDevice device, TCellGroup cellGroup) throws
            JSONException {
        List<KekWrapKeyInfo> result = new ArrayList<>();
        long start = device.getStart() != -1 ? device.getStart() : 0;
        long end = device.getEnd() != -1 ? device.getEnd() : cellGroup.getWrapKeyVersion();
        for (long i = start; i <= end; i++) {
            TWrapKey wk = wrapkeyDao.getByCgIdAndVersion(cellGroup.getId(), i);
            // For each version this reads the wrap key row, its data, the chip's KEK and the
            // KEK-wrapped copy found by wrap key id and KEK id, then pairs the parsed wrap key
            // with the parsed KekWrapKey.
            TWrapKeyData wkData = wrapkeyDao.query(TWrapKeyData.class, wk.getId());

            TKek kek = kekKeyDao.queryBySN(chipSn);
            TKekWrapKey tkek = kekKeyDao.queryKekWrapKeyByKeKid(wk.getId(), kek.getId());
            SourceDataStruct wrapkey = JsonMapper.alwaysMapper().fromJson(wkData.getData(), SourceDataStruct.class);
            KekWrapKey kekWrapKey = JsonMapper.alwaysMapper().fromJson(tkek.getData(), KekWrapKey.class);
            result.add(new KekWrapKeyInfo(wrapkey, kekWrapKey));
        }

        return result;
    }


    /**
     * Maps each stored record to a response with backup chip number, restore chip number, card sn
     * and time. It returns an empty list when there are no records.
     */
    @Override
    public List<GetRestoreRecordResp> getRestoreRecords(String chipSN) {
        List<GetRestoreRecordResp> result = new ArrayList<>();

        List<TBackupRecord> records = backupRestoreDao.queryBackupRecord(chipSN);
        if (!records.isEmpty()) {
            for (TBackupRecord record : records) {
                result.add(new GetRestoreRecordResp(record.getBackupChipNo(),
                        record.getRestoreChipNo(), record.getSn(), Long.valueOf(record.getTime())));
            }
        }

        return result;
    }

    /**
     * The steps run in this order: save the uploaded entities, copy to the restore device,
     * invalidate the card, insert the restore record, and push a message for physical cards.
     */
    @Override
    public void doUploadRestoreSecretKey(String chipSN, String sn, String rChipID, UploadRestoreKeyReq req) throws
            JSONException {
        List<UploadSecretkeyInfo> secretKeys = req.getSecretKeys();
        // A null or empty key list only skips the saving step; the copy, card invalidation and
        // record insert still run.
        if (null != req.getSecretKeys() && !req.getSecretKeys().isEmpty()) {
            for(UploadSecretkeyInfo info : secretKeys) {
                for(EntityInfo entityInfo : info.getEntities()) {
                    saveEntityInfo(entityInfo, sn, chipSN);
                }
            }
        }

        //复制一份保存到restore device
        copyTodos2RestoreDevice(chipSN, sn, req.getEncKekId(), req.getEncKek());

        //置备份卡状态为无效
        List<String> backCardSns = backupCardDao.querySnList(chipSN, BackupCardStatus.USED.value);
        // The first sn in the chip's list of USED cards is taken as the card used. The same sn is
        // reused for the restore record and the push message.
        TBackupCard backupCard = backupCardDao.fetch(Cnd.where("c_sn", "=", backCardSns.get(0)));
        backupCard.setStatus(BackupCardStatus.INVALID.value);
        backupCardDao.update(backupCard);


        TKek kek = kekKeyDao.queryBySN(chipSN);

        //保存用户备份记录
        TBackupRecord record = new TBackupRecord();
        // The record id comes from incrementing the Redis counter "bark".
        record.setId(RedisUtil.incr("bark"));
        record.setBackupChipNo(kek.getChipID());
        record.setBackupChipSn(chipSN);
        // The restore chip id is stored in upper case.
        record.setRestoreChipNo(rChipID.toUpperCase());
        record.setRestoreChipSn(sn);
        record.setSn(backCardSns.get(0));
        record.setTime(System.currentTimeMillis());

        backupRestoreDao.insert(record);

        //推送消息给APP
        if (backupCard.getType() == BackupType.CARD.value) {
            sendUpdateBackupCardStatusMsg(backCardSns.get(0), BackupCardStatus.INVALID);
        }
    }

    /**
     * Returns a map from app id to suit for the chip's device apps. When there are no app ids it
     * makes no remote call and returns an empty map.
     */
    @Override
    public Map<String, Integer> queryAppSuits(String chipSn) {
        Map<String, Integer> result = new HashMap<>();

        List<String> appIds = backupCardDao.queryDeviceAppIds(chipSn);
        if (!appIds.isEmpty()) {
            Map<String, AppInfo> infos = openProvider.getAppInfo(appIds.toArray(new String[appIds.size()]));
            for (Map.Entry<String, AppInfo> item : infos.entrySet()) {
                result.put(item.getKey(), item.getValue().getSuit());
            }
        }

        return result;
    }

    /**
     * Relies on checkBackupKeyStatus leaving the TBackupCard in info when the code is 1. It then
     * replaces info with a map holding only baKek.
     */
    @Override
    public ResultBean getBackupKey(String chipSn, String bKeySn) throws JSONException {
        ResultBean result = checkBackupKeyStatus(bKeySn, chipSn);
        if (result.getCode() != 1) {
            return result;
        }

        TBackupData backData = backupDataDao.fetch(((TBackupCard) result.getInfo()).getId());
        Map<String, Object> info = new HashMap<>();
        info.put("baKek", JsonMapper.alwaysMapper().fromJson(backData.getData(), SourceDataStruct.class));

        result.setInfo(info);

        return result;
    }

    /**
     * On success, info is replaced with the chipSn of the card, that is, the chip the backup was
     * made from.
     */
    @Override
    public ResultBean checkBackupKey(String bKeySn, String chipSn) {
        ResultBean result = checkBackupKeyStatus(bKeySn, chipSn);
        if (result.getCode() != 1) {
            return result;
        }

        result.setInfo(((TBackupCard) result.getInfo()).getChipSn());

        return result;
    }

    /**
     * Runs the same check order as the card check but without the rCode step: 2 when the sn is not
     * a backup key, 6 when no KEY-type record exists, 3 when the status is not USED, 8 when it is
     * the same chip. On success info holds the TBackupCard, which both callers cast.
     */
    private ResultBean checkBackupKeyStatus(String bKeySn, String chipSn) {
        ResultBean result = new ResultBean();

        result.setCode(1);
        //不是备份钥匙号返回错误
        if (!isBackupKey(bKeySn)) {
            result.setCode(2);
            return result;
        }

        //未找到备份钥匙返回错误
        TBackupCard localCard = backupCardDao.getBackupCard(bKeySn, BackupType.KEY.value);
        if (null == localCard) {
            result.setCode(6);
            return result;
        }
        //已经使用过的备份卡不能再使用
        if (localCard.getStatus() != BackupCardStatus.USED.value) {
            result.setCode(3);
            return result;
        }
        //不可使用备份时的安全芯片
        if (localCard.getChipSn().equals(chipSn)) {
            result.setCode(8);
            return result;
        }

        result.setInfo(localCard);

        return result;
    }
}
