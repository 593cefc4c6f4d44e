package com.ralvalor.safecenter.secret.provider.partygroup;

import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.dao.CellgroupDao;
import com.ralvalor.safecenter.secret.dao.DestroyInfoDao;
import com.ralvalor.safecenter.secret.dao.EntityDao;
import com.ralvalor.safecenter.secret.dao.PartyGroupDao;
import com.ralvalor.safecenter.secret.dao.SyncedPgkDao;
import com.ralvalor.safecenter.secret.dao.TCellgroupPartyGroupDao;
import com.ralvalor.safecenter.secret.dao.TQuitInfoDao;
import com.ralvalor.safecenter.secret.dao.WrapPgkDao;
import com.ralvalor.safecenter.secret.model.TCellGroupPartyGroupRelation;
import com.ralvalor.safecenter.secret.model.TDestroyInfoData;
import com.ralvalor.safecenter.secret.model.TPartyGroup;
import com.ralvalor.safecenter.secret.model.TPartyGroupData;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.UpdatePGKBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.PEntityBean;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.IllegalVersionException;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.IsExsitException;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.PartyGroupException;
import com.ralvalor.safecenter.secret.provider.todo.ITodoProvider;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.EntityInfo;
import com.ralvalor.safecenter.secret.struct.v2.PartyGroupKey;
import com.ralvalor.safecenter.secret.struct.v2.PartyGroupStruct;
import com.ralvalor.safecenter.secret.struct.v2.QuitInfo;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class PartyGroupProviderImpl extends AbstractProvider implements IPartyGroupProvider {

    @Resource
    private PartyGroupDao partyGroupDao;

    @Resource
    private TQuitInfoDao quitInfoDao;

    @Resource
    private WrapPgkDao wrapPgkDao;

    @Resource
    private SyncedPgkDao syncedPgkDao;

    @Resource
    private TCellgroupPartyGroupDao cellgroupPartyGroupDao;
    @Resource
    private EntityDao entityDao;
    @Resource
    private CellgroupDao cellgroupDao;
    @Resource
    private ITodoProvider todoProvider;
    @Resource
    private DestroyInfoDao destroyInfoDao;


    /**
     * Creates a new party group, where every uploaded structure must be at version 0 and no
     * version record may exist yet for its id. Key rows are written before the group row, and
     * relations are written after it.
     */
    @Override
    public void create(SourceDataStruct partyGroupSData, SourceDataStruct partyGroupKeySData,
                       List<SyncedPgKey> syncedPgKeys, WrapedPgKey wrapedPgKey, Map<String, Long> entityIDs) throws
            PartyGroupException, IllegalVersionException, IsExsitException {

        PartyGroupStruct partyGroupStruct = parsePGStruct(partyGroupSData, 0L);
        // Passing 0L rather than null makes the key version check mandatory here.
        PartyGroupKey partyGroupKey = parsePGKStruct(partyGroupKeySData, 0L);
        if (!"0".equals(wrapedPgKey.getPgkVer())) {
            throw new IllegalVersionException(String.format("上传的WrapedPgKey.pgkVer【%s】无效，应该为【0】", wrapedPgKey.getPgkVer()));
        }

        for (SyncedPgKey syncedPgKey :syncedPgKeys) {
            if (!"0".equals(syncedPgKey.getPgkVer())) {
                throw new IllegalVersionException(String.format("上传的SyncedPgKey.pgkVer【%s】无效，应该为【0】", syncedPgKey.getPgkVer()));
            }
        }

        // A non-empty result means a version record already exists for this id, so creation is
        // refused.
        Map<Long, Long> lastVersion = partyGroupDao.getLaestVerAndPgkVer(partyGroupStruct.getPgID());
        if (!lastVersion.isEmpty()) {
            throw new IsExsitException("partygroup已存在");
        }

        // Resolves the internal id of the cell group that owns the wrapped key, using that key's
        // cgID and the group's appID.
        long cellGroupID = entityDao.getByEntityIDAppId(wrapedPgKey.getCgID(), partyGroupStruct.getAppID()).getId();

        wrapPgkDao.save(wrapedPgKey, wrapedPgKey.toString(), cellGroupID);
        saveSyncedPgk(syncedPgKeys, entityIDs);

        TPartyGroup pg = new TPartyGroup();
        pg.setPartyGroupID(partyGroupStruct.getPgID());
        pg.setVersion(Long.parseLong(partyGroupStruct.getPgVer()));
        partyGroupDao.savePartyGroup(pg,
                partyGroupSData.toString(),
                partyGroupKey, partyGroupKeySData.toString());

        // Relations come from the group's own member list for its appID, with each member's cgID
        // mapped to an internal id through entityIDs.
        cellgroupPartyGroupDao.save(assembelTCellGroupPartyGroupRelation(partyGroupStruct.getPgID(),
                partyGroupStruct.getCgIDs().get(partyGroupStruct.getAppID()), entityIDs));

        try {
            todoProvider.createGetLastPgk(partyGroupKeySData, wrapedPgKey, partyGroupStruct.getAppID(), partyGroupKey.getSn());
            todoProvider.createWrapPgk(syncedPgKeys, partyGroupKeySData);
        } catch (JSONException e) {
            throw new PartyGroupException("解析PGK结构体元数据失败", e);
        }

    }

    /**
     * Builds one relation row per member, taking the adding device from each EntityInfo's adID and
     * stamping each row with the current time.
     */
    private List<TCellGroupPartyGroupRelation> assembelTCellGroupPartyGroupRelation(String pgID, List<EntityInfo> infos,
                                                                                    Map<String, Long> entityIDs) {
        List<TCellGroupPartyGroupRelation> list = new ArrayList<>();
        for (EntityInfo bean : infos) {
            TCellGroupPartyGroupRelation relation = new TCellGroupPartyGroupRelation();
            relation.setPartyGroupID(pgID);
            relation.setAddDevID(bean.getAdID());
            // If entityIDs has no entry for a member, a null cell group id is stored.
            relation.setCellGroupID(entityIDs.get(bean.getCgID()));
            relation.setAddTime(System.currentTimeMillis());
            list.add(relation);
        }
        return list;
    }

    /**
     * Adds cell groups to an existing party group without a new key. The group version must be the
     * latest stored group version plus one, and every synced key may carry any key version the
     * group already has.
     */
    public void addEntity(String partyGroupID, SourceDataStruct partyGroupSData,
                          List<String> cellGroupIDs, List<SyncedPgKey> syncedPgKeys,
                          Map<String, Long> entityIDs, String sn) throws PartyGroupException, IllegalVersionException
            , IsExsitException {
        Map<Long, Long> pgVerAndPgkVer = partyGroupDao.getLaestVerAndPgkVer(partyGroupID);
        // Takes the first key of the latest-version map as the key version; with no record, next()
        // throws NoSuchElementException.
        long pgkVersion = pgVerAndPgkVer.keySet().iterator().next();

        // For example, a stored group version of 5 means the uploaded structure must be at version
        // 6.
        PartyGroupStruct partyGroupStruct = parsePGStruct(partyGroupSData, pgVerAndPgkVer.get(pgkVersion) + 1);

        // Adds every stored version as a key, so verifySyncPgkVersion below accepts any historical
        // key version, not only the latest.
        List<Long> pgkVersions = partyGroupDao.getAllVerAndPgkVer(partyGroupID);
        for (Long version : pgkVersions) {
            pgVerAndPgkVer.put(version, version);
        }

        verifySyncPgkVersion(syncedPgKeys, pgVerAndPgkVer);

        List<String> entityIDsExist = cellgroupPartyGroupDao.queryEntityIDs(partyGroupID);

        // Any requested cell group that is already a member rejects the whole call before anything
        // is written.
        for (String existEntityID : entityIDsExist) {
            if (cellGroupIDs.contains(existEntityID)) {
                throw new IsExsitException(String.format("entity已在共享圈内 entityID【%s】 pgID【%s】", existEntityID, partyGroupID));
            }
        }

        saveSyncedPgk(syncedPgKeys, entityIDs);

        TPartyGroup pg = new TPartyGroup();
        pg.setPartyGroupID(partyGroupID);
        pg.setVersion(Long.parseLong(partyGroupStruct.getPgVer()));
        partyGroupDao.updatePartyGroup(pg,
                partyGroupSData.toString());
        // Every new relation records sn as the adding device, unlike create, which uses each
        // member's own device.
        cellgroupPartyGroupDao.save(assembelTPartyGroupRelation(partyGroupID, cellGroupIDs, entityIDs, sn));

        try {
            todoProvider.createWrapPgk(syncedPgKeys);
        } catch (JSONException e) {
            throw new PartyGroupException("解析PGK结构体元数据失败", e);
        }
    }

    private List<TCellGroupPartyGroupRelation> assembelTPartyGroupRelation(String pgID, List<String> cgIDs,
                                                                           Map<String, Long> entityIDs, String sn) {
        List<TCellGroupPartyGroupRelation> list = new ArrayList<>();
        for (String cgID : cgIDs) {
            TCellGroupPartyGroupRelation relation = new TCellGroupPartyGroupRelation();
            relation.setPartyGroupID(pgID);
            relation.setAddDevID(sn);
            relation.setCellGroupID(entityIDs.get(cgID));
            relation.setAddTime(System.currentTimeMillis());
            list.add(relation);
        }
        return list;
    }

    public void removeEntity(String partyGroupID, SourceDataStruct partyGroupSData,
                             SourceDataStruct partyGroupKeySData,
                             List<SyncedPgKey> syncedPgKeys, WrapedPgKey wrapedPgKey,
                             String sn, List<String> opEntities) throws PartyGroupException, IllegalVersionException {

        Map<Long, Long> pgVerAndPgkVer = partyGroupDao.getLaestVerAndPgkVer(partyGroupID);
        long pgkVersion = pgVerAndPgkVer.keySet().iterator().next();

        PartyGroupStruct partyGroupStruct = parsePGStruct(partyGroupSData, pgVerAndPgkVer.get(pgkVersion) + 1);

        // Compares as strings, so with latest key version 3 the wrapped key must carry exactly
        // "4"; a form like "04" is rejected.
        if (!wrapedPgKey.getPgkVer().equals(pgkVersion + 1 + "")) {
            throw new IllegalVersionException(String.format("上传的wrapPgk版本号【%d】无效，应该为【%d】", Long.valueOf(wrapedPgKey.getPgkVer()), pgkVersion + 1));
        }

        // The key must carry the same new version as the wrapped key checked above.
        PartyGroupKey partyGroupKey = parsePGKStruct(partyGroupKeySData, pgkVersion + 1);

        long cellGroupID = entityDao.getByEntityIDAppId(wrapedPgKey.getCgID(), partyGroupStruct.getAppID()).getId();

        // the new pgk version takes the place of the latest one for the synced key check
        pgVerAndPgkVer.put(pgkVersion + 1, pgVerAndPgkVer.get(pgkVersion));
        // After the swap, synced keys may use the new key version but no longer the previous
        // latest one.
        pgVerAndPgkVer.remove(pgkVersion);

        verifySyncPgkVersion(syncedPgKeys, pgVerAndPgkVer);
        wrapPgkDao.save(wrapedPgKey, wrapedPgKey.toString(), cellGroupID);

        // Collects the entity ids of the group's members for its appID from the uploaded
        // structure, so they can be mapped to internal ids for the synced key rows.
        List<String> ids = new ArrayList<>();
        for (EntityInfo bean :partyGroupStruct.getCgIDs().get(partyGroupStruct.getAppID())){
            ids.add(bean.getCgID());
        }

        Map<String,Long> entityIDs = queryCgIDsByEntityIds(partyGroupStruct.getAppID(),ids);
        // Internal ids of the entities being removed; their values drive the three deletions
        // below.
        Map<String,Long> delIDs = queryCgIDsByEntityIds(partyGroupStruct.getAppID(),opEntities);

        saveSyncedPgk(syncedPgKeys, entityIDs);

        TPartyGroup pg = new TPartyGroup();
        pg.setPartyGroupID(partyGroupID);
        pg.setVersion(Long.parseLong(partyGroupStruct.getPgVer()));
        partyGroupDao.updatePartyGroup(pg,
                partyGroupSData.toString(), partyGroupKey, partyGroupKeySData.toString());

        // Relation, synced key and wrapped key rows are removed only for the removed cell groups,
        // after the new group and key data are stored.
        cellgroupPartyGroupDao.delete(partyGroupID, new ArrayList<>(delIDs.values()));
        syncedPgkDao.clearByCellGroupIdsAndPgId(partyGroupID,new ArrayList<>(delIDs.values()));
        wrapPgkDao.delete(partyGroupID,new ArrayList<>(delIDs.values()));

        try {
            todoProvider.deleteTodosByEntityAndGroup(partyGroupStruct.getAppID(),partyGroupID,new HashSet<>(opEntities),false);
            todoProvider.createGetLastPgk(partyGroupKeySData, wrapedPgKey, partyGroupStruct.getAppID(), sn);
            todoProvider.createWrapPgk(syncedPgKeys, partyGroupKeySData);
        } catch (JSONException e) {
            throw new PartyGroupException("解析PGK结构体元数据失败", e);
        }
    }

    /**
     * Maps entity ids of an app to internal cell group ids through the cell group DAO.
     */
    private Map<String,Long> queryCgIDsByEntityIds(String appID,List<String> entityIDs){
        return cellgroupDao.queryCgIDsByEntityIds(appID,entityIDs);
    }

    /**
     * Parses the JSON info of a source structure into a party group and requires its version to
     * equal expectVersion exactly. A non-numeric version throws NumberFormatException, which is
     * not wrapped.
     */
    private PartyGroupStruct parsePGStruct(SourceDataStruct sdStruct, long expectVersion) throws PartyGroupException
            , IllegalVersionException {
        try {
            PartyGroupStruct partyGroupStruct = JsonMapper.alwaysMapper().fromJson(sdStruct.getInfo(),
                    PartyGroupStruct.class);
            long aucualVersion = Long.parseLong(partyGroupStruct.getPgVer());
            if (aucualVersion != expectVersion) {
                throw new IllegalVersionException(String.format("上传的PartyGroup版本号【%d】无效，应该为【%d】", aucualVersion, expectVersion));
            }
            return partyGroupStruct;
        } catch (JSONException e) {
            throw new PartyGroupException("解析PartyGroup结构体元数据失败", e);
        }
    }

    /**
     * Rejects the batch if any synced key's version is not a key of the map; an empty list passes.
     */
    private void verifySyncPgkVersion(List<SyncedPgKey> syncedPgKeys, Map<Long, Long> pgVerAndPgkVer) throws
            IllegalVersionException {
        for (SyncedPgKey syncedPgKey : syncedPgKeys) {
            if (!pgVerAndPgkVer.containsKey(Long.valueOf(syncedPgKey.getPgkVer()))) {
                throw new IllegalVersionException(String.format("上传的syncPgkVersion版本号【%d】无效",
                        Long.valueOf(syncedPgKey.getPgkVer())));
            }
        }
    }

    /**
     * Parses a party group key from JSON; the version check runs only when expectVersion is
     * non-null.
     */
    private PartyGroupKey parsePGKStruct(SourceDataStruct sdStruct, Long expectVersion) throws PartyGroupException,
            IllegalVersionException {
        try {
            PartyGroupKey partyGroupKey = JsonMapper.alwaysMapper().fromJson(sdStruct.getInfo(),
                    PartyGroupKey.class);

            long aucualVersion = Long.parseLong(partyGroupKey.getPgkVer());

            if (expectVersion != null && aucualVersion != expectVersion) {
                throw new IllegalVersionException(String.format("上传的PartyGroupKey版本号【%d】无效，应该为【%d】", aucualVersion,
                        expectVersion));
            }

            return partyGroupKey;
        } catch (JSONException e) {
            throw new PartyGroupException("解析PartyGroupKey结构体元数据失败", e);
        }
    }


    public void doQuit(QuitInfo info, SourceDataStruct sQuit,
                       PartyGroupStruct partyGroup, SourceDataStruct sPartyGroup) throws IllegalVersionException, JSONException {

        String partyGroupID = info.getId();

        long cellGroupID = entityDao.getByEntityIDAppId(info.getCgID(),info.getAppID()).getId();
        // The quit record is saved before the version check, so it is written even when the check
        // fails.
        quitInfoDao.save(sQuit.toString());
        Map<Long, Long> pgVerAndPgkVer = partyGroupDao.getLaestVerAndPgkVer(partyGroupID);

        // Reads the party group version, the value of the first map entry; a stored 7 means the
        // uploaded group must be at 8.
        Long pgVer = pgVerAndPgkVer.get(pgVerAndPgkVer.keySet().iterator().next());
        if (Long.parseLong(partyGroup.getPgVer()) != pgVer + 1) {
            throw new IllegalVersionException(String.format("上传的partyGroup版本号【%s】无效，应该为【%d】", partyGroup.getPgVer(), pgVer + 1));
        }
        TPartyGroup pg = new TPartyGroup();
        pg.setPartyGroupID(partyGroupID);
        pg.setVersion(Long.parseLong(partyGroup.getPgVer()));

        partyGroupDao.updatePartyGroup(pg,sPartyGroup.toString());

        // All three deletions below target only the quitting cell group.
        List<Long> cgIds = new ArrayList<>();
        cgIds.add(cellGroupID);
        syncedPgkDao.clearByCellGroupIdsAndPgId(partyGroupID,cgIds);

        wrapPgkDao.delete(partyGroupID,cgIds);

        cellgroupPartyGroupDao.delete(partyGroupID,cgIds);
        todoProvider.deleteTodosByEntityAndGroup(info.getAppID(),partyGroupID,Collections.singleton(info.getCgID()),true);
        todoProvider.createUpdatePgkForGroup(partyGroupID,info.getAppID(),cellGroupID);
    }

    /**
     * Rotates the group key without changing membership or the group version. The wrapped key and
     * the parsed key must both be at the latest key version plus one, and synced keys are checked
     * against the map after the latest key version is replaced.
     */
    public void doUpdatePGK(String appID, UpdatePGKBean updateBean, Map<String, Long> entityIDs, String sn) throws PartyGroupException, IllegalVersionException, JSONException {

        Map<Long, Long> pgVerAndPgkVer = partyGroupDao.getLaestVerAndPgkVer(updateBean.getWrapedPgKey().getPgID());
        long pgkVersion = pgVerAndPgkVer.keySet().iterator().next();

        if (!updateBean.getWrapedPgKey().getPgkVer().equals(pgkVersion + 1 + "")) {
            throw new IllegalVersionException(String.format("上传的wrapPgk版本号【%d】无效，应该为【%d】", Long.valueOf(updateBean.getWrapedPgKey().getPgkVer()),
                    pgkVersion + 1));
        }

        PartyGroupKey partyGroupKey = parsePGKStruct(updateBean.getPartyGroupKey(), pgkVersion + 1);

        long cellGroupID = entityDao.getByEntityIDAppId(updateBean.getWrapedPgKey().getCgID(), appID).getId();

        // Same swap as in removeEntity, for example {3 -> 5} becomes {4 -> 5}, so synced keys must
        // use version 4.
        pgVerAndPgkVer.put(pgkVersion + 1, pgVerAndPgkVer.get(pgkVersion));
        pgVerAndPgkVer.remove(pgkVersion);

        verifySyncPgkVersion(updateBean.getSyncedPgKey(), pgVerAndPgkVer);
        wrapPgkDao.save(updateBean.getWrapedPgKey(), updateBean.getWrapedPgKey().toString(), cellGroupID);

        saveSyncedPgk(updateBean.getSyncedPgKey(), entityIDs);
        // Only the key is updated here, through the overload without a TPartyGroup.
        partyGroupDao.updatePartyGroup(partyGroupKey, updateBean.getPartyGroupKey().toString());

        todoProvider.createGetLastPgk(updateBean.getPartyGroupKey(), updateBean.getWrapedPgKey(), appID, sn);
        todoProvider.createWrapPgk(updateBean.getSyncedPgKey(), updateBean.getPartyGroupKey());

    }

    /**
     * Each synced key gets a fresh row id from the Redis counter, and its cgID is resolved to an
     * internal id through entityIDs. A missing cgID stores null, and an empty list writes nothing.
     */
    private void saveSyncedPgk(List<SyncedPgKey> syncedPgKeys, Map<String, Long> entityIDs) {
        for (SyncedPgKey syncedPgKey : syncedPgKeys) {
            syncedPgkDao.save(RedisUtil.incr(Constants.SYNC_PGK_DATA_KEY), syncedPgKey, syncedPgKey.toString(),
                    entityIDs.get(syncedPgKey.getCgID()));
        }
    }

    @Override
    public List<String> queryEntityIDsByPartyGroupID(String partyGroupID) {
        return cellgroupPartyGroupDao.queryEntityIDs(partyGroupID);
    }


    @Override
    public String getPartyGroupData(String partyGroupID) {
        // A null data id means no stored data, and the method returns null instead of querying.
        Long pgDataID = partyGroupDao.getPgDataId(partyGroupID);
        if(pgDataID==null){
            return null;
        }
        return partyGroupDao.query(TPartyGroupData.class,pgDataID).getData();
    }

    public void doDestroy(String partyGroupID, String destoryInfo) {

        if (!StrKit.isBlank(destoryInfo)) {
            destroyInfoDao.insert(new TDestroyInfoData(RedisUtil.incr(Constants.DESTROY_INFO_DATA_KEY), destoryInfo));
        }
       try{
           syncedPgkDao.clear(partyGroupID);
           wrapPgkDao.clearBypartyGroupID(partyGroupID);
           cellgroupPartyGroupDao.clearByPartyGroupId(partyGroupID);
           partyGroupDao.clear(partyGroupID);

           todoProvider.deleteTodosByGroup(partyGroupID);
       }catch (Exception e){
           logger.error("destroy partyGroup db operation exception", e);
           throw e;
       }
    }

    @Override
    public boolean isExsitCellGroupPartyGroup(String entityID, String pgID) {
        List<String> entityIDs = cellgroupPartyGroupDao.queryEntityIDs(pgID);
        return entityIDs.contains(entityID);
    }

    @Override
    public boolean lock(String partyGroupID) {
        return RedisUtil.lock(Constants.LOCK_P_PREFIX + partyGroupID);
    }

    @Override
    public void unlock(String partyGroupID) {
        RedisUtil.del(Constants.LOCK_P_PREFIX + partyGroupID);
    }

    public boolean existPartyGroup(String partyGroupID){
        return partyGroupDao.existPartyGroup(partyGroupID);
    }

    @Override
    public Map<String, List<String>> queryPartyGroupIDsByEntityIDs(String appID, List<String> entityIDs) {
        return cellgroupPartyGroupDao.queryPartyGroupIDsByEntityIDs(appID,entityIDs);
    }

    @Override
    public Map<String, List<PEntityBean>> queryEntitiesByPartyGroupID(String partyGroupID) {
        return cellgroupPartyGroupDao.queryEntitiesByPartyGroupID(partyGroupID);
    }

    @Override
    public boolean lockWrapPgkVersion(String partyGroupId, String entityId, String pgkVersion) {
        String key = partyGroupId + entityId + pgkVersion;
        return RedisUtil.lock(key);
    }

    @Override
    public void unLockWrapPgkVersion(String partyGroupId, String entityId, String pgkVersion) {
        String key = partyGroupId + entityId + pgkVersion;
        RedisUtil.del(key);
    }

}
