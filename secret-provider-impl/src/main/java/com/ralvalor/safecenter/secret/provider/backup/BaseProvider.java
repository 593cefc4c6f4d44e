/*
 * Shared support for the backup and restore providers. getCardInfo reads card data and caches the
 * card service's record in a Redis hash, and checkBackupCard grades that record together with the
 * card's database row into an int code. Card status changes are published through RabbitUtil. For
 * restore, saveEntityInfo rewrites a cell group's data, key links, sync pair and device rows, and
 * copyTodos2RestoreDevice copies the backup device's pending missions to the restoring device. New
 * row ids come from Redis counters via RedisUtil.incr.
 */
package com.ralvalor.safecenter.secret.provider.backup;

import com.ralvalor.cssp.acs.IAssetService;
import com.ralvalor.cssp.acs.IBackupCardService;
import com.ralvalor.cssp.acs.bean.asset.BackupCard;
import com.ralvalor.cssp.acs.bean.cert.Cert;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.core.rabbit.RabbitUtil;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.dao.CellGroupDataDao;
import com.ralvalor.safecenter.secret.dao.CellgroupDao;
import com.ralvalor.safecenter.secret.dao.DeviceDao;
import com.ralvalor.safecenter.secret.dao.MissionDao;
import com.ralvalor.safecenter.secret.dao.MissionDataDao;
import com.ralvalor.safecenter.secret.dao.SyncPairDao;
import com.ralvalor.safecenter.secret.dao.WrapkeyDao;
import com.ralvalor.safecenter.secret.dao.kekKeyDao;
import com.ralvalor.safecenter.secret.model.TBackupCard;
import com.ralvalor.safecenter.secret.model.TCellGroup;
import com.ralvalor.safecenter.secret.model.TCellGroupData;
import com.ralvalor.safecenter.secret.model.TDevice;
import com.ralvalor.safecenter.secret.model.TKekWrapKey;
import com.ralvalor.safecenter.secret.model.TMission;
import com.ralvalor.safecenter.secret.model.TMissionData;
import com.ralvalor.safecenter.secret.model.TSyncPair;
import com.ralvalor.safecenter.secret.model.TSyncPrivateKeyData;
import com.ralvalor.safecenter.secret.model.TSyncPublicKey;
import com.ralvalor.safecenter.secret.model.TSyncPublicKeyData;
import com.ralvalor.safecenter.secret.model.TWrapKey;
import com.ralvalor.safecenter.secret.provider.backup.bean.BackupCardStatus;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.SyncedWrapKeyInfo;
import com.ralvalor.safecenter.secret.provider.restore.bean.EntityInfo;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.RestoreWrapKeyData;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.RestoreWrapPgkData;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoType;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.WrapPgkData;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.CellGroupStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncPubKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;

/**
 * 备份基础支援类
 */
public class BaseProvider extends AbstractProvider {


    /**
     * Both remote service references are obtained when the instance is constructed, not on first
     * use.
     */
    private IBackupCardService service = DefaultServiceRefer.getServiceRefer(IBackupCardService.class);

    private IAssetService assetService = DefaultServiceRefer.getServiceRefer(IAssetService.class);


    @Autowired
    private CellgroupDao cellgroupDao ;

    @Autowired
    private CellGroupDataDao cellGroupDataDao ;

    @Autowired
    private DeviceDao deviceDao ;

    @Autowired
    private kekKeyDao kekKeyDao ;

    @Autowired
    private WrapkeyDao wrapkeyDao ;

    @Autowired
    private SyncPairDao syncPairDao ;

    @Autowired
    private MissionDao missionDao ;

    @Autowired
    private MissionDataDao missionDataDao ;

    /**
     * 获取指定备份卡信息
     * @param bSn
     *          备份卡SN
     * @return
     */
    protected BackupCardInfo getCardInfo(final String bSn) {
        // On a cache miss the card service is queried for this one serial, and the first card
        // returned is written to the Redis hash and returned. On a hit the hash fields are read
        // back. No expiry is set here, so a cached record is served until something else removes
        // the key.
        return RedisUtil.execute(new RedisCallback<BackupCardInfo>() {

            @Override
            public BackupCardInfo doInRedis(RedisConnection con) throws DataAccessException {
                BackupCardInfo cardInfo = null;
                Map<byte[], byte[]> data = null;

                // 先查询redis中是否已进行备份卡信息的缓存
                String key = "backupCard:" + bSn;
                // A serial the service does not know is not cached, so each call for it queries
                // the service again and returns null.
                if (!con.exists(key.getBytes())) {
                    // 从备份卡服务查询备份卡信息并缓存到redis
                    List<BackupCard> result = service.queryBakCards(new String[] {bSn});

                    if (null != result && !result.isEmpty()) {
                        BackupCard card = result.get(0);
                        data = new HashMap<byte[], byte[]>();
                        data.put("sn".getBytes(), card.getBakCardSn().getBytes());
                        data.put("pubKey".getBytes(), card.getPublicKey().getBytes());
                        data.put("priKey".getBytes(), card.getPrivateKey().getBytes());
                        // Both algorithm numbers are stored as decimal strings and parsed back
                        // with Integer.parseInt on a cache hit, so the two paths yield the same
                        // values.
                        data.put("baAlg".getBytes(), String.valueOf(card.getbKeyPairAlg()).getBytes());
                        data.put("prAlg".getBytes(), String.valueOf(card.getEncBkeyPairAlg()).getBytes());
                        data.put("bCode".getBytes(), card.getVerifyCode().getBytes());
                        data.put("rCode".getBytes(), card.getRecoveryCode().getBytes());
                        // All seven fields are written in one hMSet, so a cache hit finds the full
                        // set of fields that the read below expects.
                        con.hMSet(key.getBytes(), data);

                        // 初始备份卡信息并响应
                        cardInfo = new BackupCardInfo();
                        cardInfo.setSn(card.getBakCardSn());
                        cardInfo.setPubKey(card.getPublicKey());
                        cardInfo.setPriKey(card.getPrivateKey());
                        cardInfo.setBaAlg(card.getbKeyPairAlg());
                        cardInfo.setPrAlg(card.getEncBkeyPairAlg());
                        cardInfo.setbCode(card.getVerifyCode());
                        cardInfo.setrCode(card.getRecoveryCode());
                        return cardInfo;
                    } else {
                        return cardInfo;
                    }
                }

                // 从reids中返回查询结果
                data = con.hGetAll(key.getBytes());
                cardInfo = new BackupCardInfo();
                cardInfo.setSn(new String(data.get("sn".getBytes())));
                cardInfo.setPubKey(new String(data.get("pubKey".getBytes())));
                cardInfo.setPriKey(new String(data.get("priKey".getBytes())));
                cardInfo.setBaAlg(Integer.parseInt(new String(data.get("baAlg".getBytes()))));
                cardInfo.setPrAlg(Integer.parseInt(new String(data.get("prAlg".getBytes()))));
                cardInfo.setbCode(new String(data.get("bCode".getBytes())));
                cardInfo.setrCode(new String(data.get("rCode".getBytes())));
                return cardInfo;
            }

        });
    }

    /**
     * 判定所指定的key sn是否是备份卡私钥
     * @param bKeySn
     *            备份卡KEY SN
     * @return
     */
    protected boolean isBackupKey(String bKeySn) {
       // The asset service is asked about the key serial under the SM2 algorithm value only.
       return assetService.queryUsbkeyIsBC(bKeySn, Cert.CaAlg.SM2.value);
    }

    /**
     * 判定备份卡的状态正确性
     * @param localCard
     *            备份卡信息（DB）
     * @param remoteCard
     *            备份卡信息（REDIS）
     * @return int
     */
    protected int checkBackupCard(TBackupCard localCard, BackupCardInfo remoteCard) {
        // The service record is checked first, so a missing record returns 2 whatever the row
        // holds. Then a row in USED gives 4, a row in INVALID or UNBIND gives 3, and no row or a
        // row in any other status gives 1. For example, a card that was never bound has no row and
        // passes.
        if (null == remoteCard) {
            return 2;
        }
        // 本地没有数据就是未使用
        if (null != localCard) {
            if (localCard.getStatus() == BackupCardStatus.USED.value) {
                return 4;
            }
            if (localCard.getStatus() == BackupCardStatus.INVALID.value
                    || localCard.getStatus() == BackupCardStatus.UNBIND.value) {
                return 3;
            }
        }
        return 1;
    }

    /**
     * 向消息队列中发送 备份卡使用中状态更新的消息
     * @param bSn
     *            备份卡SN
     * @param status
     *            备份卡状态
     */
    protected void sendUpdateBackupCardStatusMsg(String bSn, BackupCardStatus status) {
        // The payload is a single map holding the serial and the status's int value, sent as the
        // only argument of updateBackupCardStatus under the SC_APP_ID application.
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("sn", bSn);
        item.put("status", status.value);
        RabbitUtil.send(Constants.SC_APP_ID, "updateBackupCardStatus", new Object[] { item });
    }

    /**
     * 保存工作组信息
     * @param info
     * @param restoreSN
     * @param chipSN
     * @throws JSONException
     */
    protected void saveEntityInfo(EntityInfo info,String restoreSN,String chipSN) throws JSONException {
        // The cell group is found from the struct's appID and cgID; getCellGroup matches the cgID
        // against the c_entity_id column.
        CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(info.getCellGroup().getInfo(), CellGroupStruct.class);

        TCellGroup tCellGroup = getCellGroup(cellGroupStruct.getAppID(),cellGroupStruct.getCgID());

        // The data row is fetched by the cell group's own id and overwritten with the full source
        // struct's string form, not only its info payload.
        TCellGroupData tCellGroupData = cellGroupDataDao.fetch(tCellGroup.getId());
        tCellGroupData.setData(info.getCellGroup().toString());
        cellGroupDataDao.update(tCellGroupData);


        List<KekWrapKey> list = info.getKekWrapKey();

        //备份卡未恢复的chipSN
        TDevice backupDevice = deviceDao.findByEntityIdAndSN(tCellGroup.getEntityID(),chipSN,tCellGroup.getAppID());

        // When in is 0 the group version rises by one and a new device row is created from the
        // sync public key; otherwise the existing device for restoreSN may be adjusted.
        if (info.getIn() == 0) {
            tCellGroup.setVersion(tCellGroup.getVersion() + 1);
            for(KekWrapKey kekWrapKey : list){
                // wkVer is parsed as a long and looked up among this group's wrap keys. A version
                // with no stored wrap key gets no link row, and a non-numeric wkVer throws
                // NumberFormatException.
                TWrapKey wk = wrapkeyDao.getByCgIdAndVersion(tCellGroup.getId(), Long.parseLong(kekWrapKey.getWkVer()));
                if(wk != null){
                    kekKeyDao.insert(new TKekWrapKey(RedisUtil.incr("kwdk"),kekWrapKey.getKekID(),wk.getId(),kekWrapKey.toString()));
                }
            }

            SyncPubKey pubKey = JsonMapper.alwaysMapper().fromJson(info.getSyncPubKey().getInfo(), SyncPubKey.class);
            // The two key data rows are inserted first because the pair row below stores the ids
            // returned by these inserts.
            TSyncPublicKeyData syncPublicKeyData = syncPairDao.insert(new TSyncPublicKeyData(RedisUtil.incr(Constants.SYNC_PUBLIC_KEY_DATA_KEY),info.getSyncPubKey().toString()));
            TSyncPrivateKeyData syncPrivateKeyData = syncPairDao.insert(new TSyncPrivateKeyData(RedisUtil.incr(Constants.SYNC_PRIVATE_KEY_DATA_KEY),info.getSyncPriKey().toString()));
            syncPairDao.insert(new TSyncPair(pubKey.getSkID(), pubKey.getCiD(), tCellGroup.getAppID(), tCellGroup
                    .getId(), System.currentTimeMillis(), pubKey.getSkPub(),
                    syncPublicKeyData.getId(), syncPrivateKeyData.getId(), pubKey.getSn()));

            // The public key record links the sync key id to the same public data row that the
            // pair uses.
            syncPairDao.insert(new TSyncPublicKey(pubKey.getSkID(), syncPublicKeyData.getId()));
            // The new device takes the sync key's serial and copies start and start time from the
            // backup device.
            deviceDao.insert(new TDevice(RedisUtil.incr("devidk"), pubKey.getSn(), tCellGroup.getId(),
                    pubKey.getCiD(), System.currentTimeMillis(), 2, pubKey.getSn(),
                    backupDevice.getStart(), -1L, backupDevice.getStartTime(), -1L,tCellGroup.getEntityID(),tCellGroup.getAppID()));

        } else {
        //备份卡恢复的chipSN
            TDevice restoreDevice = deviceDao.findByEntityIdAndSN(tCellGroup.getEntityID(),restoreSN,tCellGroup.getAppID());

            for(KekWrapKey kekWrapKey : list){
                TWrapKey wk = wrapkeyDao.getByCgIdAndVersion(tCellGroup.getId(), Long.parseLong(kekWrapKey.getWkVer()));
                // Only wrap keys older than the restoring device's start are linked. With a start
                // of 5, versions 3 and 4 get rows while 5 and 6 are skipped.
                if(wk != null && wk.getVersion() < restoreDevice.getStart()){
                    kekKeyDao.insert(new TKekWrapKey(RedisUtil.incr("kwdk"),kekWrapKey.getKekID(),wk.getId(),kekWrapKey.toString()));
                }
            }

            // When the restoring device starts later than the backup device, for example 5 against
            // 2, it takes the backup's start and start time and the group version rises by one;
            // otherwise neither changes.
            if(restoreDevice.getStart() > backupDevice.getStart()){
                restoreDevice.setStart(backupDevice.getStart());
                restoreDevice.setStartTime(backupDevice.getStartTime());
                deviceDao.update(restoreDevice);
                tCellGroup.setVersion(tCellGroup.getVersion()+1);
            }
        }
        // The group row is written in both branches, so any version increase above is saved.
        cellgroupDao.update(tCellGroup);
    }


    private TCellGroup getCellGroup(String appID, String entityID) {
        // fetch with these conditions returns a single cell group row matching the application and
        // entity columns.
        return cellgroupDao.fetch(Cnd.where("c_app_id", "=", appID).and("c_entity_id", "=", entityID));
    }

    /**
     * 拷贝待办到恢复设备上
     */
    protected void copyTodos2RestoreDevice(String chipSN,String sn,String kekId,String encKek) throws JSONException {
        // Each mission of the backup chip is copied for the restoring serial sn; the original
        // missions are left in place.
        List<TMission> missions = missionDao.getMissionsBySn(chipSN);

        if(!missions.isEmpty()){
            for(TMission m : missions){
                convertByType(m.getType(),sn,m,kekId,encKek);
            }
        }
    }
    /**
     * 根据类型转换待办事项
     * @throws JSONException
     */
    private void convertByType(int type, String sn, TMission m,String kekId,String encKek) throws JSONException {
        // Every copied mission keeps the original's application, entity and party group, and gets
        // the restoring serial and a new creation time. It is inserted before any data row, and
        // that row's id is the copy's mid. If parsing fails, the error is logged with both serials
        // and rethrown; rows inserted before the failure are not removed by this method.
        try {
            TMission mission;
            TMissionData newData ;
            mission = new TMission();
            mission.setAppID(m.getAppID());
            mission.setEntityId(m.getEntityId());
            mission.setCreateTime(System.currentTimeMillis());
            mission.setPartyGroupId(m.getPartyGroupId());
            mission.setSn(sn);
            mission.setType(type);
            newData = null;
            switch (type) {
                //待加入
                case TodoType.UPDATE_WRAPKEY:
                    // Wrap key and party group key update missions reuse the original mid and copy
                    // no data.
                    mission.setMid(m.getMid());
                    missionDao.insert(mission);
                    break;
                //待审批
                case TodoType.UPDATE_PGK:{
                    mission.setMid(m.getMid());
                    missionDao.insert(mission);
                    break;
                }
                //待激活
                case TodoType.GET_LAST_PGK:{
                    mission.setMid(RedisUtil.incr("todo:i:"));
                    missionDao.insert(mission);
                    TMissionData data = missionDataDao.query(TMissionData.class, m.getMid());
                    if(data!=null){
                        newData = new TMissionData();
                        newData.setId(mission.getMid());
                        newData.setData(data.getData());
                        missionDataDao.insert(newData);
                    }
                    break;
                }
                //恢复Wrapkey
                case TodoType.WRAP_WRAPKEY:{
                    // The wrap key mission becomes a restore mission. Its data is rebuilt from the
                    // original wrap key info, the private key data of the sync pair found by the
                    // synced key's skID, and the caller's encKek and kekId.
                    mission.setType(TodoType.RESTORE_WRAP_WRAPKEY);
                    mission.setMid(RedisUtil.incr("todo:i:"));
                    missionDao.insert(mission);
                    TMissionData dataWrapkey = missionDataDao.query(TMissionData.class, m.getMid());
                    SyncedWrapKeyInfo wrapKeyInfo = JsonMapper.alwaysMapper().fromJson(dataWrapkey.getData(), SyncedWrapKeyInfo.class);
                    RestoreWrapKeyData restoreWrapKeyData = new RestoreWrapKeyData(wrapKeyInfo.getWrapKey(),wrapKeyInfo.getSyncedWrapKey(),
                            JsonMapper.alwaysMapper().fromJson(syncPairDao.query(TSyncPrivateKeyData.class,syncPairDao.getPairBySkID
                            (wrapKeyInfo.getSyncedWrapKey().getSkID()).getPrivateKeyDataID()).getData(),SourceDataStruct.class),encKek,kekId);
                    newData = new TMissionData();
                    newData.setId(mission.getMid());
                    newData.setData(JsonMapper.alwaysMapper().toJson(restoreWrapKeyData));
                    missionDataDao.insert(newData);
                    break;
                }
                //恢复wrapPgk
                case TodoType.WRAP_PGK:{
                    // This follows the same conversion as the wrap key case, built from the party
                    // group key data instead.
                    mission.setType(TodoType.RESTORE_WRAP_PGK);
                    mission.setMid(RedisUtil.incr("todo:i:"));
                    missionDao.insert(mission);
                    TMissionData dataWrapPgk = missionDataDao.query(TMissionData.class, m.getMid());
                    WrapPgkData wrapPgkData = JsonMapper.alwaysMapper().fromJson(dataWrapPgk.getData(), WrapPgkData.class);
                    RestoreWrapPgkData restoreWrapPgkData = new RestoreWrapPgkData(wrapPgkData.getPartyGroupKey(),wrapPgkData.getSyncedPgKey(),
                            JsonMapper.alwaysMapper().fromJson(syncPairDao.query(TSyncPrivateKeyData.class,syncPairDao.getPairBySkID
                            (wrapPgkData.getSyncedPgKey().getSkID()).getPrivateKeyDataID()).getData(),SourceDataStruct.class),encKek,kekId);
                    newData = new TMissionData();
                    newData.setId(mission.getMid());
                    newData.setData(JsonMapper.alwaysMapper().toJson(restoreWrapPgkData));
                    missionDataDao.insert(newData);
                    break;
                }
                // Any other type creates nothing, so it is not copied.
                default:
                    break;
            }
        } catch (JSONException e) {
            logger.error("复制备份设备代办事项时 json转化异常 备份设备SN:{},恢复设备SN:{}",
                            m.getSn(), sn, e);
            throw e;
        }

    }

}
