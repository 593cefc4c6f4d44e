/*
 * Keeps the to-do missions that tell each device which key material it must wrap, push, pull or
 * refresh. A mission is a TMission row keyed by app, device serial, entity and party group, and
 * its JSON payload sits in a TMissionData row whose id is the mission's mid. The same payload is
 * cached in Redis under "mdata_" plus the mid. The create methods build payloads and store them
 * through saveTodo. Reads go through getTodoDatas and convertByType. The doUpload methods store
 * keys a device sends back, create the follow-up missions, and then delete the handled mission by
 * its mid.
 */
package com.ralvalor.safecenter.secret.provider.todo;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.dao.CellGroupDataDao;
import com.ralvalor.safecenter.secret.dao.CellgroupDao;
import com.ralvalor.safecenter.secret.dao.DeviceDao;
import com.ralvalor.safecenter.secret.dao.EntityDao;
import com.ralvalor.safecenter.secret.dao.MissionDao;
import com.ralvalor.safecenter.secret.dao.MissionDataDao;
import com.ralvalor.safecenter.secret.dao.PartyGroupDao;
import com.ralvalor.safecenter.secret.dao.SyncPairDao;
import com.ralvalor.safecenter.secret.dao.SyncWrapKeyDao;
import com.ralvalor.safecenter.secret.dao.SyncedPgkDao;
import com.ralvalor.safecenter.secret.dao.TCellgroupPartyGroupDao;
import com.ralvalor.safecenter.secret.dao.TPgkDao;
import com.ralvalor.safecenter.secret.dao.WrapPgkDao;
import com.ralvalor.safecenter.secret.dao.WrapkeyDao;
import com.ralvalor.safecenter.secret.dao.kekKeyDao;
import com.ralvalor.safecenter.secret.model.TCellGroup;
import com.ralvalor.safecenter.secret.model.TCellGroupData;
import com.ralvalor.safecenter.secret.model.TCellGroupPartyGroupRelation;
import com.ralvalor.safecenter.secret.model.TDevice;
import com.ralvalor.safecenter.secret.model.TKekWrapKey;
import com.ralvalor.safecenter.secret.model.TMission;
import com.ralvalor.safecenter.secret.model.TMissionData;
import com.ralvalor.safecenter.secret.model.TPartyGroup;
import com.ralvalor.safecenter.secret.model.TPgkData;
import com.ralvalor.safecenter.secret.model.TSyncPair;
import com.ralvalor.safecenter.secret.model.TSyncWrapKey;
import com.ralvalor.safecenter.secret.model.TSyncWrapKeyData;
import com.ralvalor.safecenter.secret.model.TWrapKey;
import com.ralvalor.safecenter.secret.model.TWrapKeyData;
import com.ralvalor.safecenter.secret.provider.open.IOpenServiceProvider;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.KekWrapKeyReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.UpdatePgkReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.UpdateWrapkeyReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.WrapPgkReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.GetLastPgkData;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.RestoreWrapKeyData;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.RestoreWrapPgkData;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoStruct;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoStructRestore;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoType;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.UpdatePgkData;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.WrapKeyData;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.WrapPgkData;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.PartyGroupKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Component;

/**
 * Spring bean. The DAOs and the open-platform provider are injected by name, and inserts also use
 * the daoTemplate inherited from AbstractProvider.
 */
@Component
public class TodoProviderImpl extends AbstractProvider implements ITodoProvider {

	/**
	 * Map key under which an UPDATE_WRAPKEY payload carries the cell group struct; convertByType
	 * reads that payload back as a plain HashMap.
	 */
	public static final String CELL_GROUP = "cellGroup";
	
	@Resource
	private IOpenServiceProvider openServiceProvider;
	
	@Resource
	private MissionDao missionDao;
	@Resource
	private MissionDataDao missionDataDao;
	
	@Resource
	private TPgkDao pgkDao;
	@Resource
	private PartyGroupDao partyGroupDao;
	@Resource
	private WrapPgkDao wrapPgkDao;
	@Resource
	private SyncedPgkDao syncedPgkDao;
	@Resource
	private EntityDao entityDao;
	@Resource
	private DeviceDao deviceDao;
	@Resource
	private SyncPairDao syncPairDao;
	@Resource
	private WrapkeyDao wrapkeyDao;
	@Resource
	private TCellgroupPartyGroupDao cellgroupPartyGroupDao;
	@Resource
	private CellgroupDao cellgroupDao;
	@Resource
	private SyncWrapKeyDao syncWrapKeyDao;
	@Resource
	private CellGroupDataDao cellGroupDataDao;
	@Resource
	private kekKeyDao kekKeyDao;

	private static Logger logger = LoggerFactory.getLogger(TodoProviderImpl.class);

	/**
	 * Returns the pending missions of one device with their payloads decoded, in normal
	 * (non-restore) form.
	 */
	public List<TodoStruct> getMissionsByDevice(String sn, String appID,
			String entityId, String type) {
		List<TMission> missions;
		// The entity-and-type query is used only when entityId, type and appID are all non-empty;
		// if any of them is empty, every mission of the serial within the app is returned.
		if (StringUtils.isNotEmpty(entityId) && StringUtils.isNotEmpty(type)
				&& StringUtils.isNotEmpty(appID)) {
			missions = missionDao.getMissionsByEntityAndType(sn, appID,
					entityId, type);
		} else {
			missions = missionDao.getMissionsBySns(sn,appID);
		}
		return getTodoDatas(missions,false);

	}


	@SuppressWarnings("unchecked")
	private List<TodoStruct> getTodoDatas(List<TMission> missions,boolean isRestore) {
		List<TodoStruct> re = new ArrayList<TodoStruct>();
		for (TMission mission : missions) {
			// Redis is read first; the database row is queried only when the cache entry is
			// missing or blank.
			String data = RedisUtil.get("mdata_" + mission.getMid());

			if (StringUtils.isBlank(data)) {
				TMissionData missionData = missionDataDao.query(
						TMissionData.class, mission.getMid());
				if (missionData != null) {
					data = missionData.getData();
				} else {
					// A missing payload is only logged. The mission is still returned, and
					// convertByType receives the missing data.
					logger.error("missionData not found id:" + mission.getMid()
							+ " missionId:" + mission.getId());
				}
			}
			if(!isRestore){
				re.add(new TodoStruct(mission.getMid(), mission.getType(), mission
						.getAppID(), convertByType(mission.getType(), data,
						mission.getEntityId())));
			}else{
				// In restore mode a mission whose app is unknown to the open platform aborts the
				// whole call with a RuntimeException, so no list is returned at all.
				AppInfo appInfo = openServiceProvider.getAppInfo(new String[]{mission.getAppID()}).get(mission.getAppID());
				if (appInfo==null){
					logger.error("调用开放平台接口未查询到代办事项mid【{}】对应的应用信息,应用id【{}】",mission.getMid(),mission.getAppID());
					throw new RuntimeException("未查询到代办事项对应的应用信息");
				}

				re.add(new TodoStructRestore(mission.getMid(), mission.getType(), mission
						.getAppID(), convertByType(mission.getType(), data,
						mission.getEntityId()), openServiceProvider.getAppInfo(new String[]{mission.getAppID()}).get(mission.getAppID()).getSuit()));
			}
		}
		return re;
	}
	

	/**
	 * Removes only mission rows, selected by mid; payload rows and Redis entries are left in
	 * place.
	 */
	public void doCompleteMissions(List<String> mids) {
		missionDao.deleteByMids(mids);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void createWrapWrapKey(List<SyncedWrapKey> syncedWrapKeys, String sn,
			long cid, String appID, String entityId) throws JSONException {
		// Each synced wrap key becomes its own WRAP_WRAPKEY mission for device sn, and each one
		// gets a fresh mid because saveTodo is passed null.
		for (SyncedWrapKey wrapKey : syncedWrapKeys) {
			WrapKeyData wkData = new WrapKeyData();
			// The key version is parsed from its string form, so a non-numeric wkVer throws
			// NumberFormatException and stops the loop.
			TWrapKey wk = wrapkeyDao.getByCgIdAndVersion(cid,
					Long.parseLong(wrapKey.getWkVer()));
			// Keys with no stored wrap key or no wrap-key data are skipped after logging, so the
			// remaining keys are still processed.
			if (wk == null) {
				logger.error(
						"SyncedWrapKey 无法匹配查询到 WrapKey,cId[{}],Ver[{}]",
						cid, wrapKey.getWkVer());
				continue;
			}
			TWrapKeyData data = wrapkeyDao.query(TWrapKeyData.class, wk.getId());
			if (data == null) {
				logger.error("WrapKey 无法匹配查询到 WrapKeyData");
				continue;
			}
			SourceDataStruct wrapKeyStruct = JsonMapper.alwaysMapper()
					.fromJson(data.getData(), SourceDataStruct.class);
			wkData.setWrapKey(wrapKeyStruct);
			wkData.setSyncedWrapKey(wrapKey);
			saveTodo(appID, TodoType.WRAP_WRAPKEY, wkData, sn, entityId,
					null, null);
		}
	}

	/**
	 * Unlike createWrapWrapKey, the target device comes from the sync pair of each synced key, and
	 * every mission carries the same wrap key supplied by the caller.
	 */
	@Override
	public void createWrapWrapKeyForOldDevice(
			List<SyncedWrapKey> syncedWrapKeys, SourceDataStruct wrapKey,
			String appID, String entityId) throws JSONException {
		for (SyncedWrapKey syncedWrapKey : syncedWrapKeys) {
			WrapKeyData wkData = new WrapKeyData();
			wkData.setWrapKey(wrapKey);
			wkData.setSyncedWrapKey(syncedWrapKey);
			TSyncPair syncPair = syncPairDao.getPairBySkID(syncedWrapKey
					.getSkID());
			if (syncPair == null) {
				logger.error("SyncedWrapKey 无法匹配查询到 syncPair");
				continue;
			}
			// Before a push mission is added, the device's pending GET_LAST_WRAPKEY missions for
			// this entity are deleted together with their data, so the device gets the pushed key
			// instead of a pull.
			cleanGetLastWrapKey(appID, syncPair.getSN(), entityId);

			saveTodo(appID, TodoType.WRAP_WRAPKEY, wkData,
					syncPair.getSN(), entityId, null, null);
		}
	}

	/**
	 * Deletes the pull-wrap-key missions of one device, entity and app, including their payload
	 * rows and cache.
	 */
	private void cleanGetLastWrapKey(String appID, String sn, String entityId) {
		List<TMission> missions = missionDao.getMissionsByEntityAndType(sn,
				appID, entityId, String.valueOf(TodoType.GET_LAST_WRAPKEY));
		deleteMissions(missions);
	}

	/**
	 * For every party group linked to cell group cid, the existing UPDATE_PGK missions are deleted
	 * first, then recreated for all linked cell groups; the order keeps each group's set of these
	 * missions from growing on repeated calls.
	 */
	@Override
	public void createUpdatePgk(long cid, String appId) throws JSONException {
		// 根据用户组删除 所有关联群组的PGK任务
		Cnd cnd = Cnd.where("n_cellgroup_id", "=", cid);
		List<TCellGroupPartyGroupRelation> relations = cellgroupPartyGroupDao
				.query(cnd);
		for (TCellGroupPartyGroupRelation relation : relations) {// 循环创建任务
			deleteUpdatePgkTodos(appId, relation.getPartyGroupID());
			// Passing null as the cell group means that no cell group is excluded, so devices of
			// cid itself also get missions.
			createUpdatePgkByGroupID(appId, relation.getPartyGroupID(), null);
		}
	}

	/**
	 * Creates UPDATE_PGK missions for every device of every cell group linked to party group gid,
	 * except the one cell group passed in (none when it is null).
	 */
	private void createUpdatePgkByGroupID(String appId, String gid,
			Long cellGroupID) throws JSONException {
		List<TCellGroupPartyGroupRelation> cellGroups = cellgroupPartyGroupDao
				.query(Cnd.where("c_partygroup_id", "=", gid));
		// One mid is shared by all missions created in this call, so they point to a single
		// payload row and a single cache entry.
		Long mid =RedisUtil.incr("todo:i:");
		for (TCellGroupPartyGroupRelation cell : cellGroups) {
			// Two Long objects are compared here.
			if (cellGroupID == null || cellGroupID != cell.getCellGroupID()) {// 非当前用户组 生成UpdatePgk任务
				List<String> sns = deviceDao.getDeviceSNByCgID(cell
						.getCellGroupID());
				TCellGroup cellGroup = cellgroupDao.fetch(cell.getCellGroupID());
				for (String sn : sns) {
					// The payload carries the cell group's entity, but with the shared mid only
					// the first stored payload survives. convertByType resets entityId from each
					// mission row on read.
					saveTodo(appId, TodoType.UPDATE_PGK, new UpdatePgkData(
							gid, cellGroup.getEntityID()), sn,
							cellGroup.getEntityID(), gid, mid);
				}
			}
		}
	}

	/**
	 * Deletes the missions of one device within one entity and app, keeping their payload rows and
	 * Redis cache.
	 */
	@Override
	public void deleteTodosByEntityAndSn(String appID, String entityID, String sn) {
		List<TMission> missions = missionDao.query(Cnd
				.where("c_app_id", "=", appID)
				.and("c_entity_id", "=", entityID)
				.and("c_sn", "=", sn));
		deleteMissionsWithoutData(missions);
	}

	/*
	 * @param entityId 实体ID,装置表中NEC的ID
	 * @param sn 装置唯一标识
	 */
	@Override
	public void createUpdateWrapKey(SourceDataStruct cellGroupStruct,
			String appId, String entityId, String sn) throws JSONException {
		// Every device of the entity except the caller's serial receives an UPDATE_WRAPKEY
		// mission, and all of these missions share one mid and one payload.
		List<TDevice> deviceList = deviceDao.getDevices(entityId, appId);
		Long mid = RedisUtil.incr("todo:i:");
		for (TDevice t : deviceList) {
			// If the caller's serial is not among the devices, every device gets a mission.
			if(!t.getSn().equals(sn)){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(CELL_GROUP, cellGroupStruct);
				saveTodo(appId, TodoType.UPDATE_WRAPKEY, map,
						t.getSn(), entityId, null, mid);
			}
		}
	}

	/**
	 * 根据NEC的ID，删除该应用下的所有待办事项（不清理任务数据）。
	 */
	@Override
	public void deleteTodosByEntity(String appId, String entityId) {
		// Only mission rows are removed, so payload data and cache entries of the entity stay.
		List<TMission> missions = missionDao.query(Cnd
				.where("c_app_id", "=", appId).and("c_entity_id", "=", entityId));
		if(missions.size()>0) {
			deleteMissionsWithoutData(missions);
		}
	}

	/**
	 * Creates one WRAP_PGK push mission per synced PGK, each with its own mid. The key sent is the
	 * stored PGK of that group at the synced version.
	 */
	@Override
	public void createWrapPgk(List<SyncedPgKey> syncedPgKeys)
			throws JSONException {
		for (SyncedPgKey syncedPgKey : syncedPgKeys) {
			WrapPgkData wrapPgkData = new WrapPgkData();
			wrapPgkData.setSyncedPgKey(syncedPgKey);

			// The sync pair found by the key's skID decides the app and the device serial of the
			// mission.
			TSyncPair pair = syncPairDao.getPairBySkID(syncedPgKey.getSkID());
			// The version string is converted with Long.valueOf, so a non-numeric pgkVer throws
			// NumberFormatException.
			String data = pgkDao.getPGKDataByVersion(syncedPgKey.getPgID(),
					Long.valueOf(syncedPgKey.getPgkVer()));
			SourceDataStruct pgKey = JsonMapper.alwaysMapper().fromJson(data,
					SourceDataStruct.class);
			wrapPgkData.setPartyGroupKey(pgKey);

			saveTodo(pair.getAppID(), TodoType.WRAP_PGK, wrapPgkData,
					pair.getSN(), syncedPgKey.getCgID(), syncedPgKey.getPgID(), RedisUtil.incr("todo:i:"));
		}
	}

	/**
	 * Same fan-out as the one-argument overload, but every mission carries the PGK given by the
	 * caller and nothing is loaded from pgkDao.
	 */
	@Override
	public void createWrapPgk(List<SyncedPgKey> syncedPgKeys,
			SourceDataStruct PgKey) throws JSONException {
		for (SyncedPgKey syncedPgKey : syncedPgKeys) {// 根据生成SyncedPgKeys列表 生成相对应的任务
			WrapPgkData wrapPgkData = new WrapPgkData();
			wrapPgkData.setSyncedPgKey(syncedPgKey);

			TSyncPair pair = syncPairDao.getPairBySkID(syncedPgKey.getSkID());
			wrapPgkData.setPartyGroupKey(PgKey);

			GetLastPgkData data = new GetLastPgkData();
			data.setPartyGroupKey(PgKey);
			data.setSyncedPgKey(syncedPgKey);
			// 删除原有的GetLastPgk任务
			List<TMission> missions = missionDao.query(Cnd
					.where("c_app_id","=",pair.getAppID())
					.and("c_partygroup_id", "=", syncedPgKey.getPgID())
					.and("c_sn", "=", pair.getSN())
					.and("n_type", "=", TodoType.GET_LAST_PGK));
			// Deleting the device's pending GET_LAST_PGK missions for this group before the push
			// is added leaves it with only the push mission for that key.
			deleteMissions(missions);
			// 生成WrapPgk任务
			saveTodo(pair.getAppID(), TodoType.WRAP_PGK, wrapPgkData,
					pair.getSN(), syncedPgKey.getCgID(), syncedPgKey.getPgID(), RedisUtil.incr("todo:i:"));
		}
	}

	/**
	 * Deletes, with their payloads, the missions of a party group that belong to any of the given
	 * entities. When flag is true, the group's UPDATE_PGK missions for every entity are deleted as
	 * well.
	 */
	@Override
	public void deleteTodosByEntityAndGroup(String appID, String partyGroupId,
			Set<String> entities, boolean flag) {
		List<TMission> missions = new ArrayList<TMission>();

		missions.addAll(missionDao.query(Cnd
				.where("c_app_id", "=", appID)
				.and("c_partygroup_id", "=", partyGroupId)
				.and("c_entity_id", "in", entities)));

		// A mission that matches both queries appears twice in the list handed to deleteMissions.
		if (flag) {
			missions.addAll(missionDao.query(Cnd
					.where("c_app_id", "=", appID)
					.and("c_partygroup_id", "=", partyGroupId)
					.and("n_type", "=", TodoType.UPDATE_PGK)));
		}
		deleteMissions(missions);
	}

	/*
	 * @param partyGroupKeySData 要生成的任务中包含的PGK @param wrapedPgKey
	 * 生成/删除任务所需的wrapedPgKey @param sn 任务所属装置
	 */
	private void createGetLastPgkMission(SourceDataStruct partyGroupKeySData,
			WrapedPgKey wrapedPgKey, String sn, String appId)
			throws JSONException {
		// 清除旧的任务
		List<TMission> missions = missionDao.query(Cnd
				.where("c_app_id","=",appId)
				.and("c_partygroup_id", "=", wrapedPgKey.getPgID())
				.and("c_sn", "=", sn).and("n_type", "=", TodoType.GET_LAST_PGK));
		// Older pull missions for the same app, group and device are removed first, so each device
		// keeps at most the mission created here for that group.
		deleteMissions(missions);

		// The payload pairs the PGK with the wrapped key; the mission's entity is the wrapped
		// key's cgID and its group is the pgID.
		GetLastPgkData data = new GetLastPgkData();
		data.setPartyGroupKey(partyGroupKeySData);
		data.setWrapedPgKey(wrapedPgKey);
		saveTodo(appId, TodoType.GET_LAST_PGK, data, sn,
				wrapedPgKey.getCgID(), wrapedPgKey.getPgID(), null);
	}

	/**
	 * Refreshes UPDATE_PGK missions for a party group on every linked cell group except
	 * cellGroupID.
	 */
	@Override
	public void createUpdatePgkForGroup(String partyGroupID, String appID,
			long cellGroupID) throws JSONException {
		createUpdatePgkByGroupID(appID, partyGroupID,cellGroupID);
	}

	/**
	 * Deletes every mission of the party group across all apps, together with its data and cache.
	 */
	@Override
	public void deleteTodosByGroup(String partyGroupID) {
		List<TMission> missions = missionDao.query(Cnd.where("c_partygroup_id",
				"=", partyGroupID));
		deleteMissions(missions);
	}

	/**
	 * Selection is left to missionDao; the payloads are decoded in normal (non-restore) form.
	 */
	@SuppressWarnings("unchecked")
	public List<TodoStruct> getMissionsByGetEntity(String sn, String appID,
			String entityID, boolean wrapPgkFlag) {
		List<TMission> missions = missionDao.getMissionsByGetEntity(sn, appID,
				entityID, wrapPgkFlag);
		return getTodoDatas(missions,false);
	}

	/**
	 * Removes mission rows by row id, then payload rows by mid, then the Redis cache entries for
	 * those mids.
	 */
	private void deleteMissions(List<TMission> missions) {
		Map<String, List<Long>> Ids = getIds(missions);
		missionDao.deleteMissions(Ids.get("mid"));
		missionDataDao.deleteMissions(Ids.get("did"));
		// /////////////////////////////////////////////////////////////
		// 清理redis中的missionData begin
		// /////////////////////////////////////////////////////////////
		if (Ids.get("did") != null && !Ids.get("did").isEmpty()) {
			// Mids are turned into strings here because clearMissionCacheData builds the Redis key
			// names from them.
			String[] mids = new String[Ids.get("did").size()];
			int i =0;
			for (Long id : Ids.get("did")) {
				mids[i++] = id.toString();
			}
			clearMissionCacheData(mids);
		}
		// /////////////////////////////////////////////////////////////
		// 清理redis中的missionData end
		// /////////////////////////////////////////////////////////////
	}
	
	/**
	 * Row-only delete: payload rows and cache entries remain, so other missions sharing the same
	 * mid can still read them.
	 */
	private void deleteMissionsWithoutData(List<TMission> missions) {
		Map<String, List<Long>> Ids = getIds(missions);
		missionDao.deleteMissions(Ids.get("mid"));
	}

	/**
	 * Splits missions into two id lists: "mid" holds row ids (getId) and "did" holds the shared
	 * mid used as the payload id. For an empty input the map is empty and both lookups return
	 * null.
	 */
	private Map<String, List<Long>> getIds(List<TMission> missions) {
		Map<String, List<Long>> ids = new HashMap<String, List<Long>>();
		for (TMission m : missions) {
			if (ids.containsKey("mid")) {
				ids.get("mid").add(m.getId());
			} else {
				List<Long> list = new ArrayList<Long>();
				list.add(m.getId());
				ids.put("mid", list);
			}
			if (ids.containsKey("did")) {
				ids.get("did").add(m.getMid());
			} else {
				List<Long> list = new ArrayList<Long>();
				list.add(m.getMid());
				ids.put("did", list);
			}
		}
		return ids;
	}

	/**
	 * Inserts one mission row. The payload row and Redis entry are written only if absent, so
	 * callers that pass a shared mid create many rows but one payload.
	 */
	private void saveTodo(String appId, int type, Object data, String sn,
			String entityId, String groupId, Long mid) throws JSONException {
		if (mid == null) {
			mid = RedisUtil.incr("todo:i:");
		}

		TMission mission = new TMission();
		mission.setAppID(appId);
		mission.setType(type);
		mission.setMid(mid);
		mission.setSn(sn);
		mission.setCreateTime(System.currentTimeMillis());
		// Empty or null entity and group ids are stored as empty strings instead of null.
		mission.setEntityId((StringUtils.isEmpty(entityId)) ? "" : entityId);
		mission.setPartyGroupId((StringUtils.isEmpty(groupId)) ? "" : groupId);
		missionDao.insert(mission);

		TMissionData mData = new TMissionData();
		mData.setId(mid);
		mData.setData(JsonMapper.alwaysMapper().toJson(data));
		// The payload row is inserted only when no row with this mid exists; a later caller
		// reusing the mid does not overwrite the first payload.
		if (missionDataDao.query(TMissionData.class, mid) == null) {
			daoTemplate.insert(mData);
		}
		// 将数据存放到redis 中 begin
		if (StringUtils.isBlank(RedisUtil.get("mdata_" + mid))) {
			// The cache is filled only when its entry is blank, which keeps the first payload in
			// Redis as well.
			RedisUtil.set("mdata_" + mid, JsonMapper.alwaysMapper().toJson(data));
		}
		// 将数据存放到redis 中 end
	}

	/**
	 * Decodes a payload into the class that matches the mission type. A JSON error is printed and
	 * gives null, as does any type without a case.
	 */
	@SuppressWarnings("unchecked")
	private Object convertByType(int type, String data, String entityId) {
		try {
			switch (type) {
			case TodoType.UPDATE_WRAPKEY:// 更新子装置上的wrapkey
				return JsonMapper.alwaysMapper().fromJson(data, HashMap.class);
			case TodoType.GET_LAST_WRAPKEY:// 子装置向母装置拉取最新的wrapkey
				return JsonMapper.alwaysMapper().fromJson(data,
						WrapKeyData.class);
			case TodoType.UPDATE_PGK:// 更新子装置上的PGK
				UpdatePgkData updatePgkData = JsonMapper.alwaysMapper()
						.fromJson(data, UpdatePgkData.class);
				// UPDATE_PGK payloads are rebuilt from current database state each time they are
				// read, so the device gets the latest cell groups and PGK instead of those current
				// when the mission was saved.
				updatePgkData = wrapUpdatePgkData(updatePgkData);
				// 包装上实体ID，避免后续更新mission的实体信息
				updatePgkData.setEntityId(entityId);
				return updatePgkData;
			case TodoType.GET_LAST_PGK:// 子装置向母装置拉取最新的wrapPGK
				return JsonMapper.alwaysMapper().fromJson(data,
						GetLastPgkData.class);
			case TodoType.WRAP_WRAPKEY:// 母装置向子装置推送最新的wrapKey
				return JsonMapper.alwaysMapper().fromJson(data,
						WrapKeyData.class);
			case TodoType.WRAP_PGK:// 母装置向子装置推送最新的PGK
				return JsonMapper.alwaysMapper().fromJson(data,
						WrapPgkData.class);
			case TodoType.RESTORE_WRAP_WRAPKEY:// 恢复存在kek分支的wrapkey
				return JsonMapper.alwaysMapper().fromJson(data,
						RestoreWrapKeyData.class);
			case TodoType.RESTORE_WRAP_PGK:// 恢复存在kek分支的wrapPGK
				return JsonMapper.alwaysMapper().fromJson(data,
						RestoreWrapPgkData.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills an UPDATE_PGK payload with the data of every cell group linked to its party group and
	 * with the group's current PGK.
	 */
	private UpdatePgkData wrapUpdatePgkData(UpdatePgkData up)
			throws JSONException {
		List<Long> dIds = cellgroupPartyGroupDao.queryCgIdsByPartyGroupId(up
				.getGroupId());
		// With no linked cell groups the payload is only logged about and returned as stored.
		if (dIds.size() > 0) {
			List<TCellGroupData> datas = cellGroupDataDao.query(Cnd.where(
					"n_id", "in", dIds));
			up.setCellGroups(convertCellGroup(datas));

			TPartyGroup partyGroup = partyGroupDao.queryByPartyGroupId(up
					.getGroupId());
			TPgkData pgkData = partyGroupDao.query(TPgkData.class,
					partyGroup.getPgkDataID());
			up.setPartyGroupKey(JsonMapper.alwaysMapper().fromJson(
					pgkData.getData(), SourceDataStruct.class));
		} else {
			logger.error(
					"更新PGK使用最新结构体失败：获取不到指定Group【{}】相关的Entity数据",
					up.getGroupId());
		}

		return up;
	}

	/**
	 * Parses cell group data rows one by one; a row that fails to parse is logged and left out, so
	 * the result can be shorter than the input.
	 */
	private List<SourceDataStruct> convertCellGroup(List<TCellGroupData> datas) {
		List<SourceDataStruct> re = new ArrayList<SourceDataStruct>();
		for (TCellGroupData data : datas) {
			try {
				// The JSON kept in each data row is turned into a SourceDataStruct.
				re.add(JsonMapper.alwaysMapper().fromJson(data.getData(),
						SourceDataStruct.class));
			} catch (JSONException e) {
				logger.error("解析CellGroup结构体失败：", e);
			}
		}
		return re;

	}

	/**
	 * True when at least one mission has this mid, type and serial. The mid string must be
	 * numeric, or Long.valueOf throws.
	 */
	public boolean checkMission(String mid, int type, String sn) {
		List<TMission> missions = missionDao.query(Cnd
				.where("n_mid", "=", Long.valueOf(mid))
				.and("n_type", "=", type).and("c_sn", "=", sn));
		return !missions.isEmpty();
	}

	/**
	 * Same check without the type, matching any mission of this mid on the device.
	 */
	public boolean checkMission(String mid, String sn) {
		return !missionDao.query(Cnd.where("n_mid", "=", Long.valueOf(mid)).and("c_sn", "=", sn)).isEmpty();
	}

	/**
	 * Matches the mid on any device, so it is true as long as at least one mission of a shared mid
	 * remains.
	 */
	public boolean existMission(String mid) {
		List<TMission> missions = missionDao.query(Cnd.where("n_mid", "=",
				Long.valueOf(mid)));
		return !missions.isEmpty();
	}
	
	/**
	 * Handles a device's UPDATE_PGK answer. It stores the new PGK, the wrapped copy and the synced
	 * copies, then queues the push and pull missions that follow from them, and only then deletes
	 * the answered mission.
	 */
	public void doUploadUpdatePgk(String appId, UpdatePgkReq reqBean)
			throws JSONException {
		// The party group is updated from the PGK's info parsed as a PartyGroupKey, and the full
		// struct text is stored with it.
		partyGroupDao.updatePartyGroup(JsonMapper.alwaysMapper().fromJson(
				reqBean.getPartyGroupKey().getInfo(), PartyGroupKey.class),
				reqBean.getPartyGroupKey().toString());

		// The entity list starts with the wrapping entity and then adds each synced key's entity,
		// so one query maps them all to cell group ids.
		List<String> entityIds = new ArrayList<String>();
		List<String> skIds = new ArrayList<String>();
		entityIds.add(reqBean.getWrapedPgKey().getCgID());
		for (SyncedPgKey syncedPgKey : reqBean.getSyncedPgKey()) {
			entityIds.add(syncedPgKey.getCgID());
			skIds.add(syncedPgKey.getSkID());
		}
		// Entities missing from the returned map give null cell group ids in the saves below.
		Map<String, Long> cgIds = cellgroupDao.queryCgIDsByEntityIds(appId,
				entityIds);

		// 存储WrapedPgk GetLatestWrapPGK
		wrapPgkDao
				.save(reqBean.getWrapedPgKey(), JsonMapper.alwaysMapper()
						.toJson(reqBean.getWrapedPgKey()), cgIds.get(reqBean
						.getWrapedPgKey().getCgID()));

		// 存储SyncedPgk PushLatestPGK
		for (SyncedPgKey syncedPgKey : reqBean.getSyncedPgKey()) {
			// Each synced PGK gets a new id from the Redis counter named by SYNC_PGK_DATA_KEY.
			syncedPgkDao.save(RedisUtil.incr(Constants.SYNC_PGK_DATA_KEY), syncedPgKey,
					syncedPgKey.toString(), cgIds.get(syncedPgKey.getCgID()));
		}

		// Push missions go out before pull missions, and each push also deletes that device's
		// pending GET_LAST_PGK for the group.
		createWrapPgk(reqBean.getSyncedPgKey(), reqBean.getPartyGroupKey());

		// 生成逻辑分支--生成拉取访问的GetLastPGK mission
		String entityId = reqBean.getWrapedPgKey().getCgID();
		// Pull missions are created for the devices of the wrapping entity, which can include the
		// uploading device.
		creatGetLastPgk(appId, reqBean.getPartyGroupKey(),
				reqBean.getWrapedPgKey(), entityId);

		// 清理update mission
		clearMissionByID(reqBean.getMid());

	}
	
	/**
	 * Adds a GET_LAST_PGK mission for each device of the entity whose start value is not above the
	 * wrapped key's wrap-key version.
	 */
	private void creatGetLastPgk(String appId,
			SourceDataStruct partyGroupKey, WrapedPgKey wrapPgk, String entityId) throws JSONException {
		List<TDevice> devs = deviceDao.getDevices(entityId, appId);
		for (TDevice dev : devs) {
			// Example: with wkVer "5", a device whose start is 3 gets a mission and one whose
			// start is 6 does not.
			if (dev.getStart() <= Long.valueOf(wrapPgk.getWkVer())) {
				createGetLastPgkMission(partyGroupKey, wrapPgk,
						dev.getSn(), appId);
			}
		}
	}
	

	/**
	 * The entity is taken from the first wrapped key, and every key in the list is stored under
	 * that entity's cell group; each new key gets pull missions with its own PGK version. An
	 * empty list throws IndexOutOfBoundsException.
	 */
	public void doUploadWrapPgk(String appId, WrapPgkReq wrapPgkReq) throws JSONException {
		// 获取EntityID
		WrapedPgKey wrapPgk = wrapPgkReq.getWrapedPgKey().get(0);
		// Only this first entity is resolved to a cell group id, and that id is used for every key
		// in the loop.
		String entityID = wrapPgk.getCgID();
		Map<String, Long> cgIds = cellgroupDao.queryCgIDsByEntityIds(appId,
				Collections.singletonList(entityID));
		for (WrapedPgKey pgKey : wrapPgkReq.getWrapedPgKey()) {
			boolean exist = true;
			// Existence is tested by catching EmptyResultDataAccessException, which Spring throws
			// when a single-row query finds nothing; versions already stored are skipped entirely.
			try {
				wrapPgkDao.getWrapedPGKData(pgKey.getPgID(),
						cgIds.get(entityID), Long.valueOf(pgKey.getPgkVer()));
			} catch (EmptyResultDataAccessException e) {
				exist = false;
			}

			if (!exist) {
				wrapPgkDao.save(pgKey, JsonMapper.alwaysMapper().toJson(pgKey),
						cgIds.get(entityID));
				// Once the wrapped copy is stored, the synced PGK entries for the same group, cell
				// group and version are cleared.
				syncedPgkDao.clearByCgIDAndPgkeyVerion(pgKey.getPgID(),
						cgIds.get(entityID), Long.valueOf(pgKey.getPgkVer()));
				creatGetLastPgk(appId, pgkDao.getPGKStructByVersion(pgKey.getPgID(),
						Long.valueOf(pgKey.getPgkVer())), pgKey, entityID);
			}
		}
		// 清理update mission
		clearMissionByID(wrapPgkReq.getMid());
	}

	/**
	 * Deletes mission rows by mid only; the payload and its Redis entry stay.
	 */
	private void clearMissionByID(String mid) {
		missionDao.deleteByMids(Collections.singletonList(mid));
	}

	/**
	 * Rewrites the given array in place into Redis key names before deleting, for example "17"
	 * becomes "mdata_17".
	 */
	private void clearMissionCacheData(String... mids) {
		if (mids != null && mids.length > 0) {
			for (int i = 0; i < mids.length; i++) {
				mids[i] = "mdata_" + mids[i];
			}
			RedisUtil.del(mids);
		}
	}

	/**
	 * Stores the KEK-wrapped copies a device sent for existing wrap keys, then deletes the
	 * answered mission.
	 */
	public void doUploadWrapWrapKey(String appId, KekWrapKeyReq kekWrapKey) {
		List<String> entityIds = new ArrayList<String>();
		// Only the first key's entity is looked up, and the list must not be empty.
		entityIds.add(kekWrapKey.getKekWrapKey().get(0).getCgID());
		Map<String, Long> cgIds = cellgroupDao.queryCgIDsEntityIds(appId,
				entityIds);

		for (KekWrapKey kek : kekWrapKey.getKekWrapKey()) {
			// 存储Kek
			TWrapKey wrapKey = wrapkeyDao.getByCgIdAndVersion(
					cgIds.get(kek.getCgID()), Long.parseLong(kek.getWkVer()));
			// Wrap keys not found for the cell group and version are only logged; the mission is
			// still cleared at the end.
			if (wrapKey != null) {
				TKekWrapKey k = kekKeyDao.queryKekWrapKeyByKeKid(
						wrapKey.getId(), kek.getKekID());
				// A KEK copy is inserted only if none exists for this wrap key and KEK id, so a
				// repeated upload adds nothing. New ids come from the Redis counter "kwdk".
				if (k == null) {
					wrapkeyDao.insert(new TKekWrapKey(RedisUtil.incr("kwdk"),kek.getKekID(),
							wrapKey.getId(), kek.toString()));
				}
			} else {
				logger.error(
						"DoUploadWrapWrapKey But wrapKey NOT EXIST ! cid[{}] version[{}]",
						cgIds.get(kek.getCgID()), kek.getWkVer());
			}
		}
		// 清理update mission
		clearMissionByID(kekWrapKey.getMid());
	}

	/**
	 * Stores a new wrap key uploaded by a device, with its data, its KEK copy and its synced
	 * copies. It then queues push missions to the paired devices and deletes the answered mission.
	 */
	public void doUploadUpdateWrapKey(String appId,
			UpdateWrapkeyReq updateWrapkeyReq) throws JSONException {
		// The wrap key's info is parsed to find its entity and version; the stored data keeps the
		// full struct text.
		WrapKey wrapKey = JsonMapper.alwaysMapper().fromJson(
				updateWrapkeyReq.getWrapKey().getInfo(), WrapKey.class);
		// 存储WrapKey
		TCellGroup tCellGroup = entityDao.getByEntityIDAppId(
				wrapKey.getCgID(), appId);
		Long wrapKeyVersion = Long.valueOf(wrapKey.getWkVer());
		// The new wrap key row takes its id from the Redis counter named by WRAP_KEY_DATA_KEY and
		// is linked to the entity's cell group.
		TWrapKey tWrapKey = wrapkeyDao
				.insert(new TWrapKey(RedisUtil.incr(Constants.WRAP_KEY_DATA_KEY), tCellGroup.getId(),
						Long.valueOf(wrapKey.getWkVer()), System
								.currentTimeMillis()));
		// 存储WrapKeyData
		TWrapKeyData wrapKeyData = wrapkeyDao.insert(new TWrapKeyData(tWrapKey
				.getId(), updateWrapkeyReq.getWrapKey().toString()));

		// 存储KekWrapKey
		wrapkeyDao.insert(new TKekWrapKey(RedisUtil.incr("kwdk"), updateWrapkeyReq
				.getKekWrapKey().getKekID(), tWrapKey.getId(),
				updateWrapkeyReq.getKekWrapKey().toString()));

		// 更新CellGroup
		if (tCellGroup.getWrapKeyVersion() == wrapKeyVersion) {
			// This comparison decides whether the cell group's wrap-key id moves to the new data
			// row; the cell group is written back in either case.
			tCellGroup.setWrapKeyID(wrapKeyData.getId());
		}
		// Written back whether or not the wrap-key id changed above.
		cellgroupDao.update(tCellGroup);

		// 存储SyncedWrpKey PushLatestWrapKey
		for (SyncedWrapKey syncedWrapKey : updateWrapkeyReq.getSyncedWrapKey()) {
			// 存储SyncedWrapKeyData
			TSyncWrapKeyData syncWrapKeyData = syncWrapKeyDao.insert(new TSyncWrapKeyData(RedisUtil.incr(Constants.SYNC_WRAP_KEY_DATA_KEY),
					tCellGroup.getId(), syncedWrapKey.toString()));
			// 存储SyncedWrapKey
			syncWrapKeyDao.insert(new TSyncWrapKey(syncedWrapKey.getSkID(),
					Long.valueOf(syncedWrapKey.getWkVer()), syncWrapKeyData
							.getId()));
		}

		// Each synced key's pair decides which device gets a push mission, and that device's
		// pending GET_LAST_WRAPKEY missions are removed first.
		createWrapWrapKeyForOldDevice(updateWrapkeyReq.getSyncedWrapKey(),
				updateWrapkeyReq.getWrapKey(), appId, tCellGroup.getEntityID());
		// 清理update mission
		clearMissionByID(updateWrapkeyReq.getMid());
	}

	/**
	 * Like creatGetLastPgk, but the entity comes from the wrapped key and the device currentSN is
	 * skipped.
	 */
	@Override
	public void createGetLastPgk(
			SourceDataStruct partyGroupKeySData, WrapedPgKey wrapedPgKey,
			String appID, String currentSN) throws JSONException {
		List<TDevice> devs = deviceDao.getDevices(wrapedPgKey.getCgID(), appID);
		for (TDevice dev : devs) {
			// Objects.equals allows a null currentSN, in which case no device is skipped.
			if (dev.getStart() <= Long.valueOf(wrapedPgKey.getWkVer())
					&& !Objects.equals(currentSN, dev.getSn())) {
				createGetLastPgkMission(partyGroupKeySData, wrapedPgKey,
						dev.getSn(), appID);
			}
		}

	}
	

	/**
	 * Deletes the party group's UPDATE_PGK missions within one app, including their payload rows
	 * and cache.
	 */
	public void deleteUpdatePgkTodos(String appID, String pgID) {
		List<TMission> missions = new ArrayList<TMission>();
		missions.addAll(missionDao.query(Cnd
				.where("c_app_id", "=", appID)
				.and("c_partygroup_id", "=", pgID)
				.and("n_type", "=", TodoType.UPDATE_PGK)));
		deleteMissions(missions);
	}

	/**
	 * Same selection as getMissionsByDevice. Payloads are returned in restore form with the app
	 * suit attached, and the call fails if any app cannot be found.
	 */
	public List<TodoStruct> getRestoreMissionsByDevice(String sn,
			String appID, String entityId, String type) {
		List<TMission> missions;
		if (StringUtils.isNotEmpty(entityId) && StringUtils.isNotEmpty(type)
				&& StringUtils.isNotEmpty(appID)) {
			missions = missionDao.getMissionsByEntityAndType(sn, appID,
					entityId, type);
		} else {
			missions = missionDao.getMissionsBySns(sn,appID);
		}
		return getTodoDatas(missions,true);

	}
}
