package com.ralvalor.safecenter.secret.provider.cellgroup;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.dao.CellGroupDataDao;
import com.ralvalor.safecenter.secret.dao.CellgroupDao;
import com.ralvalor.safecenter.secret.dao.ChipAddRequestDao;
import com.ralvalor.safecenter.secret.dao.ChipAddRequestDataDao;
import com.ralvalor.safecenter.secret.dao.DestroyInfoDao;
import com.ralvalor.safecenter.secret.dao.DeviceDao;
import com.ralvalor.safecenter.secret.dao.SyncPairDao;
import com.ralvalor.safecenter.secret.dao.SyncWkRequestDao;
import com.ralvalor.safecenter.secret.dao.SyncWrapKeyDao;
import com.ralvalor.safecenter.secret.dao.SyncedPgkDao;
import com.ralvalor.safecenter.secret.dao.TQuitInfoDao;
import com.ralvalor.safecenter.secret.dao.WrapPgkDao;
import com.ralvalor.safecenter.secret.dao.WrapkeyDao;
import com.ralvalor.safecenter.secret.dao.kekKeyDao;
import com.ralvalor.safecenter.secret.model.TCellGroup;
import com.ralvalor.safecenter.secret.model.TCellGroupData;
import com.ralvalor.safecenter.secret.model.TChipAddRequest;
import com.ralvalor.safecenter.secret.model.TChipAddRequestData;
import com.ralvalor.safecenter.secret.model.TChipSyncWKRequest;
import com.ralvalor.safecenter.secret.model.TChipSyncWKRequestData;
import com.ralvalor.safecenter.secret.model.TDestroyInfoData;
import com.ralvalor.safecenter.secret.model.TDevice;
import com.ralvalor.safecenter.secret.model.TKek;
import com.ralvalor.safecenter.secret.model.TKekWrapKey;
import com.ralvalor.safecenter.secret.model.TQuitInfoData;
import com.ralvalor.safecenter.secret.model.TSyncPair;
import com.ralvalor.safecenter.secret.model.TSyncPrivateKeyData;
import com.ralvalor.safecenter.secret.model.TSyncPublicKey;
import com.ralvalor.safecenter.secret.model.TSyncPublicKeyData;
import com.ralvalor.safecenter.secret.model.TSyncWrapKey;
import com.ralvalor.safecenter.secret.model.TSyncWrapKeyData;
import com.ralvalor.safecenter.secret.model.TWrapKey;
import com.ralvalor.safecenter.secret.model.TWrapKeyData;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.DeviceSyncWKReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.GetDeviceAddReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.KekWrapKeyInfo;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.SyncedWrapKeyInfo;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.WrapKeyInfo;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetDeviciesResp;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetEntityResp;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetSyncPairResp;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetWrapKeysResp;
import com.ralvalor.safecenter.secret.provider.todo.ITodoProvider;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.CellGroupStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.QuitInfo;
import com.ralvalor.safecenter.secret.struct.v2.ReqAddCellGroup;
import com.ralvalor.safecenter.secret.struct.v2.ReqSyncWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncPubKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.nutz.dao.Cnd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * cell存储
 */
@Component
public class EntityProviderImpl extends AbstractProvider implements IEntityProvider {
    /**
     * Sentinel for getWrapKeys meaning every version the device may read. It is negative so it
     * cannot clash with real versions, which start at 0 in doCreateEntity.
     */
    private static final int GET_ALL_VERSION = -1;
    /**
     * Sentinel for getWrapKeys meaning only the group's current wrap key version. When no row
     * exists for that version, an empty response is returned instead of null.
     */
    private static final int GET_LAST_VERSION = -2;
    /**
     * Injected collaborators. syncPairDao writes pairs, public-key indexes and both key data
     * tables, while kekKeyDao handles both the KEK lookup and the KEK-wrapped key rows.
     */
    @Resource
    private SyncedPgkDao syncedPgkDao;
    @Resource
    private WrapPgkDao wrapPgkDao;
    @Resource
    private SyncWrapKeyDao syncWrapKeyDao;
    @Resource
    private ChipAddRequestDao chipAddRequestDao;
    @Resource
    private ChipAddRequestDataDao chipAddRequestDataDao;
    @Resource
    private SyncPairDao syncPairDao;
    @Resource
    private DeviceDao deviceDao;
    @Resource
    private ITodoProvider todoProvider;
    @Resource
    private CellgroupDao cellgroupDao;
    @Resource
    private CellGroupDataDao cellGroupDataDao;
    @Resource
    private WrapkeyDao wrapkeyDao;
    @Resource
    private kekKeyDao kekKeyDao;
    @Resource
    private DestroyInfoDao destroyInfoDao;
    @Resource
    private TQuitInfoDao quitInfoDao;
    @Resource
    private SyncWkRequestDao syncWkRequestDao;
    /**
     * getClass() rather than a literal class, so a subclass logs under its own name.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Groups device rows by SN into lists of entity IDs. An SN bound to two entities yields two
     * IDs under one key, and an SN with no device row is absent from the map. Duplicate rows for
     * the same SN and entity would repeat that entity ID.
     */
    @Override
    public HashMap<String, List<String>> getEntitiesBySnAndAppId(List<String> snList, String appID) {
        HashMap<String,List<String>> resualt = new HashMap<>();
        // An empty SN list returns the empty map without calling the DAO.
        if(snList.isEmpty()){
            return resualt;
        }
        List<TDevice> devices = deviceDao.getDevicesBySnList(snList,appID);
        for(TDevice dev : devices){
            if(resualt.containsKey(dev.getSn())){
                resualt.get(dev.getSn()).add(dev.getEntityID());
            }else{
                ArrayList<String> list = new ArrayList<>();
                list.add(dev.getEntityID());
                resualt.put(dev.getSn(),list);
            }
        }
        return resualt;
    }

    @Override
    public boolean existEntity(String appID, String entityId) {
        return cellgroupDao.existEntity(appID, entityId);
    }

    /**
     * Builds a new entity from scratch in dependency order. Each later insert needs ids from
     * earlier ones: group id, then group data, then wrap key and its data, then the group row, the
     * KEK link, the sync key data, the pair and finally the creator's device.
     */
    @Override
    public void doCreateEntity(SourceDataStruct cellGroup, SourceDataStruct wrapKey, KekWrapKey kekWrapKey,
                               SourceDataStruct syncPriKey, SourceDataStruct syncPubKey) throws JSONException {
        // The group id comes from a Redis counter, not from the database, so it is known before
        // any row is inserted and can be shared by the rows below.
        long cellGroupID = RedisUtil.incr(Constants.CELLGROUPID_KEY);
        CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(cellGroup.getInfo(), CellGroupStruct.class);
        TCellGroupData cellGroupData = cellGroupDataDao.insert(new TCellGroupData(cellGroupID, cellGroup.toString()));
        // The first wrap key always gets version 0 and is tied to the new group id. Its own id
        // comes from a separate counter.
        TWrapKey tWrapKey = wrapkeyDao.insert(new TWrapKey(RedisUtil.incr(Constants.WRAP_KEY_DATA_KEY), cellGroupID, 0l,System.currentTimeMillis()));
        // The data row is built with the wrap key's id, so key and data share one id.
        // getWrapKeyByVersion relies on this when it queries TWrapKeyData by wk.getId().
        TWrapKeyData tWrapKeyData = wrapkeyDao.insert(new TWrapKeyData(tWrapKey.getId(), wrapKey.toString()));
        // The group starts with version 0 and wrap key version 0. The struct's cgID is stored as
        // the entity ID, which is what getCellGroup later matches against c_entity_id.
        cellgroupDao.insert(new TCellGroup(cellGroupID, cellGroupStruct.getAppID(), 0l, 0l, tWrapKeyData.getId(), cellGroupData.getId(),cellGroupStruct.getCgID()));
        // Links the client's KEK id to the wrap key id so that getEntityInfos and
        // getWrapKeyByVersion can find the KEK-wrapped copy for a device.
        kekKeyDao.insert(new TKekWrapKey(RedisUtil.incr("kwdk"), kekWrapKey.getKekID(), tWrapKey.getId(), kekWrapKey.toString()));
        TSyncPublicKeyData syncPublicKeyData = syncPairDao.insert(new TSyncPublicKeyData(RedisUtil.incr(Constants.SYNC_PUBLIC_KEY_DATA_KEY), syncPubKey.toString()));
        TSyncPrivateKeyData syncPrivateKeyData = syncPairDao.insert(new TSyncPrivateKeyData(RedisUtil.incr(Constants.SYNC_PRIVATE_KEY_DATA_KEY), syncPriKey.toString()));
        SyncPubKey pubKey = JsonMapper.alwaysMapper().fromJson(syncPubKey.getInfo(), SyncPubKey.class);
        // The pair is keyed by the public key's skID and records the creator's chip id and SN. It
        // points at the two data rows just inserted.
        syncPairDao.insert(new TSyncPair(pubKey.getSkID(), cellGroupStruct.getCreatorCID(), cellGroupStruct.getAppID(), cellGroupID, System.currentTimeMillis(),
                pubKey.getSkPub(), syncPublicKeyData.getId(), syncPrivateKeyData.getId(), cellGroupStruct.getSn()));
        // Secondary index from skID to the public key data, inserted after the data row whose id
        // it needs.
        syncPairDao.insert(new TSyncPublicKey(pubKey.getSkID(), syncPublicKeyData.getId()));
        // The creator device gets add type 0 and its own SN as the confirming device. Start, end,
        // start time and end time are all -1, so getAllWrapKeys lets it read from version 0
        // through the group's current version.
        deviceDao.insert(new TDevice(RedisUtil.incr("devidk"), cellGroupStruct.getSn(), cellGroupID, cellGroupStruct.getCreatorCID(), System.currentTimeMillis(),
                0, cellGroupStruct.getSn(), -1L, -1L, -1L, -1L,cellGroupStruct.getCgID(),cellGroupStruct.getAppID()));
    }

    @Override
    public Map<String,List<GetDeviciesResp>> getDevicesByEnityAndAppId(List<String> entityIDs, String appID) {
        Map<String,List<GetDeviciesResp>> resualt = new HashMap<>();
        if(entityIDs.isEmpty()){
            return resualt;
        }
        List<TDevice> devices = deviceDao.getDevicesByEntityList(entityIDs,appID);
        for(TDevice dev : devices){
            if(resualt.containsKey(dev.getEntityID())){
                resualt.get(dev.getEntityID()).add(new GetDeviciesResp(dev.getChipID(),dev.getSn(),
                        String.valueOf(dev.getAddTime()),String.valueOf(dev.getAddType()) , dev.getConfirmDev(),
                        String.valueOf(dev.getStartTime()),String.valueOf(dev.getEndTime())));
            }else{
                List<GetDeviciesResp> resps = new ArrayList<>();
                resps.add(new GetDeviciesResp(dev.getChipID(),dev.getSn(),
                        String.valueOf(dev.getAddTime()),String.valueOf(dev.getAddType()) , dev.getConfirmDev(),
                        String.valueOf(dev.getStartTime()),String.valueOf(dev.getEndTime())));
                resualt.put(dev.getEntityID(),resps);
            }
        }
        return resualt;
    }

    @Override
    public boolean existDevice(String appID, String sn,String entityID) {
        return deviceDao.existDevice(appID,sn,entityID);
    }

    @Override
    public void deleteDeviceAddRequestBySnAndEntity(String sn, String appID, String entityID) {
        chipAddRequestDao.clearDeviceAddRequestBySnAndEntity(sn, appID,entityID);
    }

    /**
     * Stores a pending device-add request in two rows. The signed request JSON goes in a data row
     * with a counter id, and the request row is built with that same id. The returned index
     * therefore addresses both rows in getRequestBeanByIndex, getSnByIndex, checkRequestByIndex
     * and doAddDevice.
     */
    @Override
    public long doCreateDeviceAddRequest(SourceDataStruct syncPubKey, SourceDataStruct syncPriKey,
                                    SourceDataStruct reqAddCellGroup) throws JSONException {
        ReqAddCellGroup req = JsonMapper.alwaysMapper().fromJson(reqAddCellGroup.getInfo(), ReqAddCellGroup.class);
        //存储签名原文
        TChipAddRequestData data = new TChipAddRequestData(RedisUtil.incr(Constants.CHIP_ADD_REQUEST_DATA_KEY), reqAddCellGroup.toString());
        data = chipAddRequestDataDao.insert(data);
        //存储申请记录
        TChipAddRequest chipAddRequest = new TChipAddRequest(data.getId(), req.getCgID(), req.getCiD(), req.getSn(), req.getAppID(), syncPubKey.toString(), syncPriKey.toString());
        chipAddRequest = chipAddRequestDao.insert(chipAddRequest);
        return chipAddRequest.getId();
    }

    /**
     * Returns the stored signed request JSON, the pending public key and the app id. It returns
     * null when either of the two rows sharing the index is missing. A non-numeric index makes
     * Long.valueOf throw NumberFormatException.
     */
    @Override
    public GetDeviceAddReq getRequestBeanByIndex(String request_index) {
        long id = Long.valueOf(request_index);
        TChipAddRequest req = chipAddRequestDao.fetch(id);
        TChipAddRequestData data = chipAddRequestDataDao.fetch(id);
        if (req == null || data == null) {return null;}
        return new GetDeviceAddReq(data.getData(), req.getPublicKey(), req.getAppID());
    }

    @Override
    public GetEntityResp getEntityInfos(String appID, String entityID, String sn) throws JSONException {
        TCellGroup tCellGroup = getCellGroup(appID,entityID);
        GetEntityResp resp = new GetEntityResp();
        resp.setCellGroup(JsonMapper.alwaysMapper().fromJson(cellGroupDataDao.fetch(tCellGroup.getId()).getData(),SourceDataStruct.class));

        //获取版本号
        TDevice dev = deviceDao.findByEntityIdAndSN(entityID,sn,appID);
        if (dev == null) return resp;

        //根据版本号获取wrapKey
        List<TWrapKey> wrapKeys = wrapkeyDao.getByCgIdAndStartVersion(tCellGroup.getId(),dev.getStart());
        List<Long> wrapKeyids = getIds(wrapKeys);
        List<TWrapKeyData> wrapKeyDatas = wrapkeyDao.getDataByIds(wrapKeyids);
        TKek kek = kekKeyDao.queryBySN(sn);
        List<TKekWrapKey> kekWrapKeys = new ArrayList<>();
        if (kek != null) {
            kekWrapKeys = kekKeyDao.queryKekWrapKey(wrapKeyids,kek.getId());
        }
        // Keyed by data row id so each wrap key appears once. The returned list comes from the
        // HashMap's values, so it is not sorted by version.
        Map<Long,WrapKeyInfo> wrapKeyInfoMap = new HashMap<>();
        for (TWrapKeyData wrapKeyData : wrapKeyDatas) {
            if (!wrapKeyInfoMap.containsKey(wrapKeyData.getId())){
                WrapKeyInfo wrapKeyInfo = new WrapKeyInfo();
                wrapKeyInfo.setWrapKey(JsonMapper.alwaysMapper().fromJson(wrapKeyData.getData(),SourceDataStruct.class));
                wrapKeyInfoMap.put(wrapKeyData.getId(),wrapKeyInfo);
            }
        }
        // KEK rows whose wrap key id is not among the fetched keys are ignored. Keys with no KEK
        // row keep a null kekWrapKey.
        for (TKekWrapKey kekWrapKey : kekWrapKeys) {
            if (wrapKeyInfoMap.containsKey(kekWrapKey.getWrapKeyID())){
                wrapKeyInfoMap.get(kekWrapKey.getWrapKeyID()).setKekWrapKey(JsonMapper
                        .alwaysMapper().fromJson(kekWrapKey.getData(),KekWrapKey.class));
            }
        }
        List<WrapKeyInfo> list = new ArrayList<>();
        list.addAll(wrapKeyInfoMap.values());
        resp.setWrapKeyInfos(list);
        return resp;
    }

    /**
     * Collects the wrap key ids in list order for the batch data and KEK queries.
     */
    private List<Long> getIds(List<TWrapKey> wrapKeys){
        ArrayList<Long> re = new ArrayList<>();
        for(TWrapKey wk : wrapKeys){
            re.add(wk.getId());
        }
        return re;
    }

    @Override
    public boolean checkRequestByIndex(long index, String appID,String opId) {
        TChipAddRequest req = chipAddRequestDao.fetch(index);
        return req == null || !appID.equals(req.getAppID()) || !opId.equals(req.getEntityID());
    }

    @Override
    public boolean checkWrapKeyVersionIllegal(String appID,String EntityId, long maxWrapKeyVersion) {
        TCellGroup cellGroup = getCellGroup(appID, EntityId);
        return cellGroup == null ? true : cellGroup.getWrapKeyVersion() < maxWrapKeyVersion;
    }

    @Override
    public boolean checkEntityVersionIllegal(String appID, String EntityId, Long ver) {
        TCellGroup cellGroup = getCellGroup(appID, EntityId);
        return cellGroup.getVersion() + 1 != ver;
    }

    @Override
    public boolean lock(String appID, String entityId) {
        TCellGroup cellGroup = getCellGroup(appID, entityId);
        return RedisUtil.lock(Constants.LOCK_C_PREFIX + cellGroup.getId());
    }

    @Override
    public void unlock(String appID, String entityId) {
        TCellGroup cellGroup = getCellGroup(appID, entityId);
        RedisUtil.del(Constants.LOCK_C_PREFIX + cellGroup.getId());
    }

    @Override
    public void doAddDevice(SourceDataStruct cellGroup, List<SyncedWrapKey> syncedWrapKeys, long index, String sn) throws JSONException {
        //更新cellgroupData
        CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(cellGroup.getInfo(), CellGroupStruct.class);
        TCellGroup tCellGroup = getCellGroup(cellGroupStruct.getAppID(), cellGroupStruct.getCgID());
        TCellGroupData tCellGroupData = cellGroupDataDao.fetch(tCellGroup.getId());
        tCellGroupData.setData(cellGroup.toString());
        // The version is bumped in memory before the update, in step with
        // checkEntityVersionIllegal, which expects the caller to send the stored version plus one.
        tCellGroup.setVersion(tCellGroup.getVersion() + 1);

        cellgroupDao.update(tCellGroup);
        cellGroupDataDao.update(tCellGroupData);

        //查找申请记录,申请
        TChipAddRequest chipAddRequest = chipAddRequestDao.fetch(index);
        //存储并更新pair
        SourceDataStruct pub = JsonMapper.alwaysMapper().fromJson(chipAddRequest.getPublicKey(), SourceDataStruct.class);
        SyncPubKey pubKey = JsonMapper.alwaysMapper().fromJson(pub.getInfo(), SyncPubKey.class);
        TSyncPublicKeyData syncPublicKeyData = syncPairDao.insert(new TSyncPublicKeyData(RedisUtil.incr(Constants.SYNC_PUBLIC_KEY_DATA_KEY), chipAddRequest.getPublicKey()));
        TSyncPrivateKeyData syncPrivateKeyData = syncPairDao.insert(new TSyncPrivateKeyData(RedisUtil.incr(Constants.SYNC_PRIVATE_KEY_DATA_KEY), chipAddRequest.getPrivateKey()));
        TSyncPair syncPair = syncPairDao.insert(new TSyncPair(pubKey.getSkID(), chipAddRequest.getChipID(),
                tCellGroup.getAppID(), tCellGroup.getId(), System.currentTimeMillis(), pubKey.getSkPub(),
                syncPublicKeyData.getId(), syncPrivateKeyData.getId(), pubKey.getSn()));
        syncPairDao.insert(new TSyncPublicKey(pubKey.getSkID(), syncPublicKeyData.getId()));


        //存储wrapkey同步数据
        for (SyncedWrapKey syncedWrapKey : syncedWrapKeys) {
            TSyncWrapKeyData syncWrapKeyData = syncWrapKeyDao.insert(new TSyncWrapKeyData(RedisUtil.incr(Constants.SYNC_WRAP_KEY_DATA_KEY), tCellGroup.getId(), syncedWrapKey.toString()));
            // Synced wrap keys are indexed by the id of the pair just inserted and by their wrap
            // key version. getWrapKeyByVersion looks them up by that pair and version.
            syncWrapKeyDao.insert(new TSyncWrapKey(syncPair.getId(), Long.valueOf(syncedWrapKey.getWkVer()), syncWrapKeyData.getId()));
        }

        // sn here is the confirming device, not the new one. Its start version and start time are
        // copied to the new device so both can read the same range of wrap keys.
        TDevice dev = deviceDao.findByEntityIdAndSN(tCellGroup.getEntityID(),sn,tCellGroup.getAppID());

        //存储申请到正式设备表
        deviceDao.insert(new TDevice(RedisUtil.incr("devidk"), chipAddRequest.getSn(), tCellGroup.getId(),
                chipAddRequest.getChipID(), System.currentTimeMillis(), 0,
                sn, dev.getStart(),-1L, dev.getStartTime(),-1L,dev.getEntityID(),dev.getAppID()));

        //删除申请记录
        chipAddRequestDao.delete(index);
        chipAddRequestDataDao.delete(index);
        //发送消息
        todoProvider.createWrapWrapKey(syncedWrapKeys, chipAddRequest.getSn(), tCellGroup.getId(),
                tCellGroup.getAppID(),tCellGroup.getEntityID());
    }

    @Override
    public boolean checkWrapKeyVersionIllegalByUpdate(String appID, String entityID, String wkVer) {
        TCellGroup cellGroup = getCellGroup(appID, entityID);
        return cellGroup.getWrapKeyVersion() + 1 != Long.valueOf(wkVer);
    }

    @Override
    public void doDeviceForceAdd(SourceDataStruct cellGroup, KekWrapKey kekWrapKey, SourceDataStruct wrapKey,
                                 SourceDataStruct syncPubKey, SourceDataStruct syncPriKey,
                                 List<SyncedWrapKey> syncedWrapKeys) throws JSONException {
        //更新cellgroupData
        CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(cellGroup.getInfo(), CellGroupStruct.class);
        TCellGroup tCellGroup = getCellGroup(cellGroupStruct.getAppID(),cellGroupStruct.getCgID());
        TCellGroupData tCellGroupData = cellGroupDataDao.fetch(tCellGroup.getId());

        //存储wrapkey以及kwk
        WrapKey wk = JsonMapper.alwaysMapper().fromJson(wrapKey.getInfo(), WrapKey.class);
        // The new wrap key takes the version the client signed, not a counter.
        // checkWrapKeyVersionIllegalByUpdate is the check that requires stored+1.
        TWrapKey tWrapKey = wrapkeyDao.insert(new TWrapKey(RedisUtil.incr(Constants.WRAP_KEY_DATA_KEY), tCellGroup.getId(), Long.valueOf(wk.getWkVer()), System.currentTimeMillis()));
        wrapkeyDao.insert(new TWrapKeyData(tWrapKey.getId(), wrapKey.toString()));
        kekKeyDao.insert(new TKekWrapKey(RedisUtil.incr("kwdk"), kekWrapKey.getKekID(),
                tWrapKey.getId(),
                kekWrapKey.toString()));

        //更新cellGroupData以及cellGroup
        tCellGroupData.setData(cellGroup.toString());
        tCellGroup.setVersion(tCellGroup.getVersion() + 1);
        // The group now points at the new key and version, so later getLastWrapVersion and
        // getWrapKeys(-2) calls return it.
        tCellGroup.setWrapKeyID(tWrapKey.getId());
        tCellGroup.setWrapKeyVersion(tWrapKey.getVersion());

        cellgroupDao.update(tCellGroup);
        cellGroupDataDao.update(tCellGroupData);


        //存储pair
        SyncPubKey pubKey = JsonMapper.alwaysMapper().fromJson(syncPubKey.getInfo(), SyncPubKey.class);
        TSyncPublicKeyData syncPublicKeyData = syncPairDao.insert(new TSyncPublicKeyData(RedisUtil.incr(Constants.SYNC_PUBLIC_KEY_DATA_KEY), syncPubKey.toString()));
        TSyncPrivateKeyData syncPrivateKeyData = syncPairDao.insert(new TSyncPrivateKeyData(RedisUtil.incr(Constants.SYNC_PRIVATE_KEY_DATA_KEY), syncPriKey.toString()));
        // Unlike doAddDevice, the chip id and SN come from the signed public key itself, since
        // there is no request row.
        syncPairDao.insert(new TSyncPair(pubKey.getSkID(), pubKey.getCiD(),
                tCellGroup.getAppID(), tCellGroup.getId(), System.currentTimeMillis(),
                pubKey.getSkPub(), syncPublicKeyData.getId(), syncPrivateKeyData.getId(), pubKey.getSn()));
        syncPairDao.insert(new TSyncPublicKey(pubKey.getSkID(), syncPublicKeyData.getId()));

        //存储wrapkey
        for (SyncedWrapKey syncedWrapKey : syncedWrapKeys) {
            TSyncWrapKeyData syncWrapKeyData = syncWrapKeyDao.insert(new TSyncWrapKeyData(RedisUtil.incr(Constants.SYNC_WRAP_KEY_DATA_KEY), tCellGroup.getId(), syncedWrapKey.toString()));
            // Here the synced wrap keys are indexed by the skID carried in each entry, not by the
            // new pair's id.
            syncWrapKeyDao.insert(new TSyncWrapKey(syncedWrapKey.getSkID(), Long.valueOf(syncedWrapKey.getWkVer()), syncWrapKeyData.getId()));
        }
        //存储申请到正式设备表
        deviceDao.insert(new TDevice(RedisUtil.incr("devidk"), pubKey.getSn(), tCellGroup.getId(),
                pubKey.getCiD(), System.currentTimeMillis(), 1,
                pubKey.getSn(), tWrapKey.getVersion(),-1L, tWrapKey.getCreateTime(), -1L,
                tCellGroup.getEntityID(),tCellGroup.getAppID()));

        //发送消息
        todoProvider.createWrapWrapKeyForOldDevice(syncedWrapKeys, wrapKey,tCellGroup.getAppID(),tCellGroup.getEntityID());
        todoProvider.createUpdatePgk(tCellGroup.getId(),tCellGroup.getAppID());
    }

    @Override
    public void deleteDevice(List<String> devices,SourceDataStruct cellGroup, KekWrapKey kekWrapKey, SourceDataStruct wrapKeyStruct, List<SyncedWrapKey> syncedWrapKeys) throws JSONException {
        //更新cellgroupData
        CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(cellGroup.getInfo(), CellGroupStruct.class);
        TCellGroup tCellGroup = getCellGroup(cellGroupStruct.getAppID(), cellGroupStruct.getCgID());
        TCellGroupData tCellGroupData = cellGroupDataDao.fetch(tCellGroup.getId());

        for(String sn :devices){
            doDeleteAllDeviceData(sn,tCellGroup.getId());
            todoProvider.deleteTodosByEntityAndSn(tCellGroup.getAppID(), tCellGroup.getEntityID(), sn);
        }

        //存储wrapkey以及kwk
        WrapKey wrapKey = JsonMapper.alwaysMapper().fromJson(wrapKeyStruct.getInfo(), WrapKey.class);
        TWrapKey tWrapKey = wrapkeyDao.insert(new TWrapKey(RedisUtil.incr(Constants.WRAP_KEY_DATA_KEY), tCellGroup.getId(), Long.valueOf(wrapKey.getWkVer()), System.currentTimeMillis()));
        TWrapKeyData wrapKeyData = wrapkeyDao.insert(new TWrapKeyData(tWrapKey.getId(), wrapKeyStruct.toString()));
        kekKeyDao.insert(new TKekWrapKey(RedisUtil.incr("kwdk"), kekWrapKey.getKekID(),
                tWrapKey.getId(),
                kekWrapKey.toString()));
        //更新cellGroupData以及cellGroup
        tCellGroupData.setData(cellGroup.toString());
        tCellGroup.setVersion(tCellGroup.getVersion() + 1);
        tCellGroup.setWrapKeyID(tWrapKey.getId());
        tCellGroup.setWrapKeyVersion(tWrapKey.getVersion());

        cellgroupDao.update(tCellGroup);
        cellGroupDataDao.update(tCellGroupData);

        // A second update writes the wrap key version parsed from the struct and the id of the
        // inserted wrap key data row.
        tCellGroup.setWrapKeyVersion(Long.valueOf(wrapKey.getWkVer()));
        tCellGroup.setWrapKeyID(wrapKeyData.getId());
        cellgroupDao.update(tCellGroup);
        //存储wrapkey
        for (SyncedWrapKey syncedWrapKey : syncedWrapKeys) {
            TSyncWrapKeyData syncWrapKeyData = syncWrapKeyDao.insert(new TSyncWrapKeyData(RedisUtil.incr(Constants.SYNC_WRAP_KEY_DATA_KEY), tCellGroup.getId(), syncedWrapKey.toString()));
            syncWrapKeyDao.insert(new TSyncWrapKey(syncedWrapKey.getSkID(), Long.valueOf(syncedWrapKey.getWkVer()), syncWrapKeyData.getId()));
        }

        //发送消息
        todoProvider.createWrapWrapKeyForOldDevice(syncedWrapKeys, wrapKeyStruct,tCellGroup.getAppID(),tCellGroup.getEntityID());
    }

    @Override
    public void doQuit(SourceDataStruct cellGroup, SourceDataStruct quitInfo) throws JSONException {
        //获取cellgroup基本信息
        CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(cellGroup.getInfo(), CellGroupStruct.class);
        QuitInfo qi  = JsonMapper.alwaysMapper().fromJson(quitInfo.getInfo(), QuitInfo.class);
        TCellGroup tCellGroup = getCellGroup(cellGroupStruct.getAppID(), cellGroupStruct.getCgID());

        //保存退出信息
        quitInfoDao.insert(new TQuitInfoData(RedisUtil.incr(Constants.QUIT_INFO_DATA_KEY),quitInfo.toString()));

        TCellGroupData tCellGroupData = cellGroupDataDao.fetch(tCellGroup.getId());
        tCellGroupData.setData(cellGroup.toString());
        tCellGroup.setVersion(tCellGroup.getVersion() + 1);
        // The wrap key version is advanced without inserting a TWrapKey row for it here.
        // getLastExistWrapKeyVersion can therefore report a lower version than getLastWrapVersion.
        tCellGroup.setWrapKeyVersion(tCellGroup.getWrapKeyVersion() + 1);
        cellgroupDao.update(tCellGroup);
        cellGroupDataDao.update(tCellGroupData);
        //删除该设备所有数据
        doDeleteAllDeviceData(qi.getId(),tCellGroup.getId());
        todoProvider.deleteTodosByEntityAndSn(tCellGroup.getAppID(),tCellGroup.getEntityID(),qi.getId());
        //发送消息更新
        todoProvider.createUpdateWrapKey(cellGroup,tCellGroup.getAppID(),tCellGroup.getEntityID(),qi.getId());
    }

    @Override
    public boolean checkIsLastDevice(String appId, String opId) {
        return deviceDao.getDevices(opId,appId).size() == 1;
    }

    @Override
    public void doDestroy(SourceDataStruct destroyInfo,String appId,String entityId,String sn) {
        TCellGroup cellGroup = getCellGroup(appId,entityId);

        //保存销毁记录
        destroyInfoDao.insert(new TDestroyInfoData(RedisUtil.incr(Constants.DESTROY_INFO_DATA_KEY),destroyInfo.toString()));

        //删除单个用户的正式设备记录
        TDevice device = deviceDao.fetch(Cnd.where("c_app_id", "=", appId).and("c_entity_id", "=", entityId).and("c_sn","=",sn));
        // doDeleteCellGroup does not delete device rows, so the caller's device is removed
        // explicitly here first.
        deviceDao.delete(device);

        //删除单位所有数据
        doDeleteCellGroup(cellGroup.getId());

        //发送消息删除待办
        todoProvider.deleteTodosByEntity(appId, entityId);

    }

    @Override
    public GetSyncPairResp getSyncPairByEntityAndAppId(String appId, String entityId,String sn) throws JSONException {
        TCellGroup tCellGroup = getCellGroup(appId,entityId);
        if (tCellGroup == null) return null;
        TSyncPair pair = syncPairDao.getPairBySNCgId(sn,tCellGroup.getId());
        if (pair == null) return null;
        TSyncPublicKeyData pub = syncPairDao.query(TSyncPublicKeyData.class,pair.getPublicKeyDataID());
        TSyncPrivateKeyData pri = syncPairDao.query(TSyncPrivateKeyData.class,pair.getPrivateKeyDataID());
        if (pub == null || pri == null) return null;
        return new GetSyncPairResp(JsonMapper.alwaysMapper().fromJson(pub.getData(),SourceDataStruct.class),
                JsonMapper.alwaysMapper().fromJson(pri.getData(),SourceDataStruct.class));
    }

    @Override
    public List<SourceDataStruct> getEntitiesByEntityIdAndAppId(List<String> entityIds, String appID) throws JSONException {
        List<SourceDataStruct> entities = new ArrayList<>();
        for(String entityId : entityIds){
            TCellGroup cellGroup = getCellGroup(appID,entityId);
            if(cellGroup == null)return null;
            TCellGroupData data = cellGroupDataDao.fetch(cellGroup.getId());
            entities.add(JsonMapper.alwaysMapper().fromJson(data.getData(),SourceDataStruct.class));
        }
        return entities;
    }

    /**
     * 拉取wrapkey，
     * 如果传过来是-1，从设备有权限的最小版本往后循环获取
     * 如果传过来是-2，直接获取最大版本
     * 其他版本需不小于设备的起始版本
     */
    @Override
    public GetWrapKeysResp getWrapKeys(String sn, String appID, String entityId, long ver) throws JSONException {
        GetWrapKeysResp resp = new GetWrapKeysResp();
        //查找设备，设备是否存在该单位，保存当前版本号
        TCellGroup cellgroup = getCellGroup(appID,entityId);
        if(cellgroup == null){
            logger.info("\u83b7\u53d6\u6240\u6709wrapKey,\u83b7\u53d6Entity\u4e0d\u5b58\u5728");
            return null;
        }
        // The device is matched by SN and numeric group id, so a device row for another group with
        // the same SN is not picked up.
        TDevice device = deviceDao.fetch(Cnd.where("c_sn", "=", sn).and("n_cellgroup_id","=",cellgroup.getId()));
        if(device == null){
            logger.info("\u83b7\u53d6\u6240\u6709wrapKey,\u83b7\u53d6Device\u4e0d\u5b58\u5728");
            return null;
        }
        // A group that has never rotated has only version 0. Both sentinels become a plain request
        // for version 0, which then goes through the start check and getWrapKeyByVersion with
        // isLast false.
        if (cellgroup.getWrapKeyVersion() == 0 && (ver == GET_ALL_VERSION || ver == GET_LAST_VERSION)) {
            //如果只有初始wrapkey，按版本0获取
            ver = 0;
        }
        //判断版本号
        boolean isLast = false;
        // With -2 and a stored version of 5, ver becomes 5 and isLast is set, so a missing row for
        // 5 yields an empty response instead of null.
        if(ver == GET_LAST_VERSION){
            //直接获取最大版本
            ver = cellgroup.getWrapKeyVersion();
            isLast = true;
        }else if(ver == GET_ALL_VERSION){
            // The all-versions path returns here and skips the start check below, because
            // getAllWrapKeys starts from the device's start version itself.
            return getAllWrapKeys(sn,cellgroup,device,resp);
        }
        //设备起始版本大于请求版本
        if(device.getStart() != -1 && device.getStart() > ver){
            //权限不合法，不发送
            logger.info("\u83b7\u53d6\u6240\u6709wrapKey,\u8bbe\u5907\u6743\u9650\u4e0d\u5408\u6cd5,\u8bbe\u5907\u7248\u672c\u3010{}\u3011\uff0c\u83b7\u53d6\u7248\u672c\u3010{}\u3011", device.getStart(), ver);
            return null;
        }
        return getWrapKeyByVersion(sn,ver, cellgroup.getId(), resp,isLast);
    }

    /**
     * Looks up one wrap key version and appends it to the shared resp. The KEK-wrapped copy for
     * the SN's KEK is preferred; otherwise the copy synced to the SN's pair for that version is
     * used. Missing pieces give null, except a missing key row when isLast is set, which gives the
     * resp unchanged.
     */
    private GetWrapKeysResp getWrapKeyByVersion(String sn,long ver, long cid, GetWrapKeysResp resp,boolean isLast) throws JSONException {
        //查找wrapkey
        TWrapKey wk = wrapkeyDao.getByCgIdAndVersion(cid,ver);
        if(wk == null ){
            if(isLast){
                logger.info("\u83b7\u53d6\u6700\u65b0\u7248\u672cwrapKey,TWrapKey\u4e0d\u5b58\u5728");
                return resp;
            }else {
                logger.info("\u83b7\u53d6\u6307\u5b9a\u7248\u672cwrapKey,TWrapKey\u4e0d\u5b58\u5728");
                return null;
            }
        }
        TWrapKeyData wkData = wrapkeyDao.query(TWrapKeyData.class,wk.getId());
        if(wkData == null){
            logger.info("\u83b7\u53d6\u6240\u6709wrapKey,wkData\u4e0d\u5b58\u5728");
            return null;
        }
        TKek kek = kekKeyDao.queryBySN(sn);
        TKekWrapKey tkek = null;
        if (kek != null) {
            tkek = kekKeyDao.queryKekWrapKeyByKeKid(wk.getId(),kek.getId());
        }


        // Parsed before the branch because both the KEK and the synced result carry the same wrap
        // key data.
        SourceDataStruct wrapkey = getStruct(wkData.getData(),SourceDataStruct.class);
        if(tkek != null){
            resp.getKekWrapKeyInfos().add(new KekWrapKeyInfo(wrapkey, getStruct(tkek.getData(), KekWrapKey.class)));
        } else {
            logger.info("\u83b7\u53d6\u6240\u6709wrapKey,KekWrapKey\u4e0d\u5b58\u5728");
            //进行同步查找
            TSyncPair pair = syncPairDao.getPairBySNCgId(sn,cid);
            if (pair == null) return null;
            TSyncWrapKey syncWrapkey = syncWrapKeyDao.getBySyncIdAndVersion(pair.getId(),ver);
            if (syncWrapkey == null) return null;
            TSyncWrapKeyData tSyncWrapKeyData = syncWrapKeyDao.query(TSyncWrapKeyData.class,syncWrapkey.getId());
            if (tSyncWrapKeyData == null)  return null;
            resp.getSyncedWrapKeyInfos().add(new SyncedWrapKeyInfo(wrapkey,getStruct(tSyncWrapKeyData.getData(),SyncedWrapKey.class)));
        }
        return resp;
    }


    /**
     * Fetches every version in the device's allowed range into one resp. Start -1 means 0 and end
     * -1 means the group's current version. For example, start 2, end -1 and stored version 4 loop
     * over 2, 3 and 4.
     */
    private GetWrapKeysResp getAllWrapKeys(String sn,TCellGroup cellgroup,TDevice device,GetWrapKeysResp resp) throws JSONException {
        long start = 0;
        long end = cellgroup.getWrapKeyVersion();
        if(device.getStart() != -1){
            start = device.getStart();
        }
        if(device.getEnd() != -1){
            end = device.getEnd();
        }
        for(long i = start ; i <= end ; i++){
            // The return value is ignored, so a version that yields null is skipped while the
            // versions already added stay in resp.
            getWrapKeyByVersion(sn,i, cellgroup.getId(), resp,false);
        }
        return resp;
    }

    /**
     * Removes one SN's device row in a group, then its sync pair and everything hanging off it.
     * When there is no pair, only the device row is deleted.
     */
    private void  doDeleteAllDeviceData(String sn,long cid){
        TDevice dev = deviceDao.fetch(Cnd.where("c_sn", "=", sn).and("n_cellgroup_id","=",cid));
        deviceDao.delete(dev);
        TSyncPair syncPair = syncPairDao.getPairBySNCgId(sn, cid);
        if (syncPair == null) {
            return;
        }
        // Synced pgk and synced wrap key rows are cleared before the pair they reference. The
        // Redis entry under SYNCID_PREFIX plus the pair id is dropped last so no cache outlives
        // the pair.
        syncedPgkDao.clearBySkID(syncPair.getId());
        syncWrapKeyDao.clearBySkID(syncPair.getId());
        syncPairDao.clearByPair(syncPair);
        //清除缓存
        RedisUtil.del(Constants.SYNCID_PREFIX + syncPair.getId());
    }


    /**
     * Single-row lookup on the c_app_id and c_entity_id columns. Callers treat a null result as
     * "entity not found" where they check for it.
     */
    private TCellGroup getCellGroup(String appID,String entityID){
        return cellgroupDao.fetch(Cnd.where("c_app_id", "=", appID).and("c_entity_id","=",entityID));
    }

    @Override
    public Map<String, Long> querycgIDsByEntityIds(String appID, List<String> entityIDs) {
        return cellgroupDao.queryCgIDsByEntityIds(appID,entityIDs);
    }

    @Override
    public List<String> getCellGroupDatasByEntityIDs(String appID, String... entityIDs) {
        return cellgroupDao.getCellGroupDatasByEntityIDs(appID,entityIDs);
    }

    /**
     * 删除数据
     */
    private void doDeleteCellGroup(Long cellGroupID){
        // Every pair in the group is cleared the same way doDeleteAllDeviceData clears one,
        // including its Redis cache key.
        List<TSyncPair> list =  getSyncPairByCellGroupId(cellGroupID);
        //清空所有同步设备
        for (TSyncPair pair : list){
            syncWrapKeyDao.clearBySkID(pair.getId());
            syncedPgkDao.clearBySkID(pair.getId());
            syncPairDao.clearByPair(pair);
            //清除缓存
            RedisUtil.del(Constants.SYNCID_PREFIX + pair.getId());
        }
        try {
            // The group row is loaded before anything is deleted because clearing add requests
            // needs its app id and entity ID. The group and its data are removed only after
            // requests, wrap pgk and wrap keys are cleared.
            TCellGroup cellGroup = cellgroupDao.fetch(cellGroupID);
            TCellGroupData data = cellGroupDataDao.fetch(cellGroupID);
            chipAddRequestDao.clearByCellGroup(cellGroup.getAppID(), cellGroup.getEntityID());
            wrapPgkDao.clearByCellGroup(cellGroupID);
            clearWrapkeyBycellGroupID(cellGroupID);
            //删除group和groupdata
            cellgroupDao.delete(cellGroup);
            cellGroupDataDao.delete(data);
        }catch(Exception e) {
            // The stack trace is printed and the same exception is rethrown, so the caller still
            // sees the failure.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 获取所有同步设备
     */
    private List<TSyncPair> getSyncPairByCellGroupId(Long cellGroupID){
        return syncPairDao.getSyncPairsByCellGroupId(cellGroupID);
    }

    /**
     * 清除单位下的所有wrapkey
     */
    private void clearWrapkeyBycellGroupID(Long cellGroupID) {
        wrapkeyDao.clearWrapkeyBycellGroupID(cellGroupID);
    }

    /**
     * Shorthand for the JSON mapper's fromJson; a malformed string raises JSONException.
     */
    private <T> T  getStruct(String str,Class<T> clazz) throws JSONException {
        return JsonMapper.alwaysMapper().fromJson(str,clazz);
    }

    @Override
    public Map<String, String> getSyncPubKeyDatas(List<String> skIDs) {
        return this.syncPairDao.getSyncPubKeyDatas(skIDs);
    }

    @Override
    public boolean checkEntityWrapkeyVersionIllegal(String appID, String entityId, Long ver) {
        TCellGroup cellGroup = getCellGroup(appID, entityId);
        //版本号必须相同才能同步
        return cellGroup.getWrapKeyVersion() != ver;
    }

    @Override
    public List<String> queryEntityIDs(String appID, String sn) {
        return this.cellgroupDao.queryEntityIDs(appID, sn);
    }

    @Override
    public String getSnByIndex(long index) {
        TChipAddRequest req = chipAddRequestDao.fetch(index);
        return req == null? "" : req.getSn();
    }

    @Override
    public void deleteDeviceSyncWkRequestBySnAndEntity(String sn, String appID, String entityID) {
        syncWkRequestDao.deleteDeviceSyncWkRequest(sn,appID,entityID);
    }

    /**
     * Same two-row pattern as doCreateDeviceAddRequest. The signed JSON goes in a data row whose
     * counter id is reused for the request row, and the returned index addresses both rows.
     */
    @Override
    public long doCreateDeviceSyncWkRequest(SourceDataStruct req) throws JSONException {
        ReqSyncWrapKey reqSyncWrapKey = JsonMapper.alwaysMapper().fromJson(req.getInfo(), ReqSyncWrapKey.class);
        //存储签名原文
        TChipSyncWKRequestData data = new TChipSyncWKRequestData(RedisUtil.incr("cswkrdk"), req.toString());
        data = syncWkRequestDao.insert(data);
        //存储申请记录
        TChipSyncWKRequest request = new TChipSyncWKRequest(data.getId(), reqSyncWrapKey.getCgID(), reqSyncWrapKey.getCiD()
                , reqSyncWrapKey.getSn(), reqSyncWrapKey.getAppID());
        request = syncWkRequestDao.insert(request);
        return request.getId();
    }

    @Override
    public String getSyncWkRequestByIndex(String request_index) {
        long id = Long.valueOf(request_index);
        TChipSyncWKRequest req = syncWkRequestDao.query(TChipSyncWKRequest.class, id);
        TChipSyncWKRequestData data = syncWkRequestDao.query(TChipSyncWKRequestData.class, id);
        if (req == null || data == null) {return null;}
        return data.getData();
    }

    @Override
    public boolean verifySyncPub(ReqSyncWrapKey req) throws JSONException {
        TCellGroup tCellGroup = getCellGroup(req.getAppID(), req.getCgID());
        if(tCellGroup == null) return false;
        TSyncPair pair = syncPairDao.getPairBySkID(req.getSkeyID());
        if(pair == null) return false;
        if (!pair.getAppID().equals(req.getAppID()) || !pair.getChipID().equals(req.getCiD())
                || !pair.getSN().equals(req.getSn())
                || !pair.getPublicKey().equals(req.getSkPub())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean checkSyncWkRequestByIndex(long index, String appID, String opId) {
        TChipSyncWKRequest req = syncWkRequestDao.query(TChipSyncWKRequest.class,index);
        return req == null || !appID.equals(req.getAppID()) || !opId.equals(req.getEntityID());
    }

    @Override
    public String getSnBySyncIndex(long index) {
        TChipSyncWKRequest req = syncWkRequestDao.query(TChipSyncWKRequest.class,index);
        return req == null? "" : req.getSn();
    }

    @Override
    public void doSyncWrapKey(DeviceSyncWKReq req, String appID, String sn,String syncSn) throws JSONException {
        TCellGroup tCellGroup = getCellGroup(appID,req.getOpId());

        //更新cellgroupData
        if (req.getCellGroup() != null) {
            TCellGroupData tCellGroupData = cellGroupDataDao.fetch(tCellGroup.getId());
            tCellGroupData.setData(req.getCellGroup().toString());
            tCellGroup.setVersion(tCellGroup.getVersion() + 1);
            cellGroupDataDao.update(tCellGroupData);
            cellgroupDao.update(tCellGroup);
        }

        Map<Long,Long> wrapKeyVer = getDeviceWrapKeyVersion(tCellGroup.getId(),syncSn);
        List<SyncedWrapKey> wrapkeys = new ArrayList<>();
        // Filters out versions syncSn already has. For example, if it holds 3 and 4 and the
        // request brings 2, 3 and 4, only version 2 is stored. A non-numeric wkVer makes parseLong
        // throw.
        for(SyncedWrapKey syncedWrapKey : req.getSyncedWrapKey()){
            if(!wrapKeyVer.containsKey(Long.parseLong(syncedWrapKey.getWkVer()))){
                wrapkeys.add(syncedWrapKey);
            }
        }

        //保存wrapkey
        for (SyncedWrapKey syncedWrapKey : wrapkeys) {
            TSyncWrapKeyData syncWrapKeyData = syncWrapKeyDao.insert(new TSyncWrapKeyData(RedisUtil.incr(Constants.SYNC_WRAP_KEY_DATA_KEY), tCellGroup.getId(), syncedWrapKey.toString()));
            syncWrapKeyDao.insert(new TSyncWrapKey(syncedWrapKey.getSkID(), Long.valueOf(syncedWrapKey.getWkVer()), syncWrapKeyData.getId()));
        }

        TDevice dev = deviceDao.findByEntityIdAndSN(tCellGroup.getEntityID(),sn,appID);
        TDevice syncDev = deviceDao.findByEntityIdAndSN(tCellGroup.getEntityID(),syncSn,appID);
        // If sn starts at version 2 and syncSn at 3, syncSn's start and start time become 2 and
        // sn's start time, so getAllWrapKeys now covers version 2 for it.
        if(dev.getStart() < syncDev.getStart()){
            syncDev.setStart(dev.getStart());
            syncDev.setStartTime(dev.getStartTime());
        }
        // An end of -1 removes the upper bound, letting syncSn read through the group's current
        // version.
        syncDev.setEnd(-1L);
        syncDev.setEndTime(-1L);
        // The device row is written only when at least one new key was stored. Otherwise the start
        // and end changes above stay in memory and are dropped.
        if(!wrapkeys.isEmpty()){
            deviceDao.update(syncDev);
        }

        //删除申请记录
        syncWkRequestDao.delete(TChipSyncWKRequest.class,req.getIndex());
        syncWkRequestDao.delete(TChipSyncWKRequestData.class,req.getIndex());
        //发送消息
        todoProvider.createWrapWrapKey(wrapkeys, syncSn, tCellGroup.getId(), tCellGroup.getAppID(),tCellGroup.getEntityID());
    }

    @Override
    public boolean existForceAddDevice(String appID, String sn,String entityID) {
        TDevice device = deviceDao.findByEntityIdAndSN(entityID,sn,appID);
        return device!=null&&device.getAddType() == 1;
    }

    /**
     * 获取设备已拥有的wrapkey版本
     */
    private Map<Long,Long> getDeviceWrapKeyVersion(Long cellgroupId,String SN){
        TSyncPair pair = syncPairDao.getPairBySNCgId(SN,cellgroupId);
        //同步key
        List<TSyncWrapKey> syncedWrapKeys = syncWrapKeyDao.queryWrapKeysBySkID(pair.getId());
        Map<Long,Long> version = new HashMap<>();
        for(TSyncWrapKey temp : syncedWrapKeys){
            version.put(temp.getWrapKeyVersion(),temp.getWrapKeyVersion());
        }


        //老wrapkey
        TKek kek = kekKeyDao.queryBySN(SN);
        if(kek != null) {
            Map<Long,Long> wrapKeyIds = new HashMap<>();
            List<TKekWrapKey> kekWrapKeys = kekKeyDao.queryKekWrapKeyID(kek.getId());
            for(TKekWrapKey wrapkey : kekWrapKeys){
                wrapKeyIds.put(wrapkey.getWrapKeyID(),wrapkey.getWrapKeyID());
            }
            // KEK rows store wrap key ids, not versions, so each group wrap key's id is checked
            // against them to recover its version.
            List<TWrapKey> wrapkeys = wrapkeyDao.getByCgId(cellgroupId);
            for(TWrapKey key : wrapkeys){
                if(wrapKeyIds.containsKey(key.getId())){
                    version.put(key.getVersion(),key.getVersion());
                }
            }
        }
        return version;
    }

    @Override
    public Long getLastWrapVersion(String appID, String entityID) {
        TCellGroup cellGroup = getCellGroup(appID, entityID);
        if (cellGroup != null)
            return cellGroup.getWrapKeyVersion();
        return -1l;
    }

    @Override
    public boolean checkWrapKeyVersionExist(String appID, String EntityId, long version) {
        TCellGroup cellGroup = getCellGroup(appID, EntityId);
        if (cellGroup != null)
            return wrapkeyDao.getByCgIdAndVersion(cellGroup.getId(),version) != null;
        return false;
    }

    @Override
    public String getAppIDByEntityID(String entityID) {
        return this.cellgroupDao.queryAppIDByEntityID(entityID);
    }

    @Override
    public Long getLastExistWrapKeyVersion(String entityID, String appID) {
        TCellGroup cellgroup = getCellGroup(appID,entityID);
        if(cellgroup == null){
            logger.info("\u83b7\u53d6wrapKey\u5df2\u5b58\u5728\u7684\u6700\u65b0\u7248\u672c Entity\u4e0d\u5b58\u5728");
            return null;
        }
        return wrapkeyDao.getLastWrapKeyVersion(cellgroup.getId());
    }
}
