/*
 * Declares the server-side operations on a party group (党群组): creating it with its key material,
 * adding and removing member entities, quitting, replacing the party group key, destroying it, and
 * looking up membership from group to entities and from entities to groups. The write operations
 * receive the new party group data as SourceDataStruct, together with SyncedPgKey and WrapedPgKey
 * objects, and report version conflicts through IllegalVersionException. Two lock pairs are
 * declared for callers to bracket concurrent changes: lock/unlock per party group, and
 * lockWrapPgkVersion/unLockWrapPgkVersion per group, entity and key version.
 */
package com.ralvalor.safecenter.secret.provider.partygroup;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.UpdatePGKBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.PEntityBean;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.IllegalVersionException;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.IsExsitException;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.PartyGroupException;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.PartyGroupStruct;
import com.ralvalor.safecenter.secret.struct.v2.QuitInfo;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;
import java.util.Map;

/**
 * 党群组Provider
 *
 */
public interface IPartyGroupProvider {

    /**
     * 创建partyGroup
     * @param partyGroupStruct
     * @param partyGroupKey
     * @param syncedPgKeys
     * @param wrapedPgKey
     * @param entityIDs 实体ID与单元群ID
     */
    public void create(SourceDataStruct partyGroupStruct, SourceDataStruct partyGroupKey, List<SyncedPgKey> syncedPgKeys, WrapedPgKey wrapedPgKey,
                       Map<String, Long> entityIDs)
    throws PartyGroupException, IllegalVersionException, IsExsitException;


    /**
     * 添加党群组成员实体
     * @param partyGroupId 党群组id
     * @param newPartyGroup 最新加密的partyGroup数据结构
     * @param entityIds 添加的实体id
     * @param syncedPgKeys 同步的党群组密钥对象
     */
    public void addEntity(String partyGroupId, SourceDataStruct newPartyGroup, List<String> entityIds, List<SyncedPgKey> syncedPgKeys,
                          Map<String, Long> entityIDs, String sn)
    throws PartyGroupException, IllegalVersionException, IsExsitException;

    /**
     * 删除党群组成员实体
     * @param partyGroupId 党群组id
     * @param newPartyGroup 最新加密的partyGroup数据结构
     * @param newPartyGroupKey 同时更新的最新党群组密钥数据
     * @param syncedPgKeys 同步的党群组密钥对象
     * @param wrapedPgKey 同时更新的最新加密的党群组密钥数据
     * @param opEntities 删除的实体id
     */
    void removeEntity(String partyGroupId, SourceDataStruct newPartyGroup, SourceDataStruct newPartyGroupKey,
                         List<SyncedPgKey> syncedPgKeys, WrapedPgKey wrapedPgKey,
                         String sn, List<String> opEntities)
    throws PartyGroupException, IllegalVersionException;

    /**
     * Processes a quit from quitInfo and its SourceDataStruct form sQuit. It receives the party
     * group both as the parsed v2 PartyGroupStruct and as its SourceDataStruct, and declares
     * JSONException besides version conflicts.
     */
    void doQuit(QuitInfo quitInfo, SourceDataStruct sQuit, PartyGroupStruct partyGroup, SourceDataStruct sPartyGroup)
    throws IllegalVersionException, JSONException;

    /**
     * Replaces the party group key as described by updateBean for the given app and device sn. As
     * in create, entityIDs maps each entity ID to its cell group ID.
     */
    void doUpdatePGK(String appID, UpdatePGKBean updateBean, Map<String, Long> entityIDs, String sn)
    throws PartyGroupException, IllegalVersionException, JSONException;


    /**
     * 获取党群组数据
     * @param partyGroupId 党群组id
     * @return
     */
    String getPartyGroupData(String partyGroupId);

    /**
     * 通过党群组ID获取实体ID
     * @param partyGroupId
     * @return
     */
    List<String> queryEntityIDsByPartyGroupID(String partyGroupId);

    /**
     * 通过实体ID获取党群组ID
     */
    Map<String, List<String>> queryPartyGroupIDsByEntityIDs(String appID, List<String> entityIDs);

    /**
     * Looks up the party group's member entities as PEntityBean lists grouped under string keys.
     */
    Map<String, List<PEntityBean>> queryEntitiesByPartyGroupID(String partyGroupID);

    /**
     * 销毁
     * @param partyGroupId 党群组ID
     * @param destroyInfoDataStruct
     */
    void doDestroy(String partyGroupId, String destroyInfoDataStruct);

    /**
     * Tells whether a link exists between entityID and pgID.
     */
    boolean isExsitCellGroupPartyGroup(String entityID, String pgID);

    /**
     * Checks only whether partyGroupID exists, with no entity involved.
     */
    boolean existPartyGroup(String partyGroupID);

    /**
     * The boolean result tells the caller whether it obtained the lock. Pair this call with unlock
     * for the same partyGroupId.
     */
    boolean lock(String partyGroupId);

    void unlock(String partyGroupId);

    /**
     * A narrower lock than lock: it is scoped to one entity and one key version of a party group.
     * Release it with unLockWrapPgkVersion using the same three values.
     */
    boolean lockWrapPgkVersion(String partyGroupId, String entityId, String pgkVersion);

    void unLockWrapPgkVersion(String partyGroupId, String entityId, String pgkVersion);
}
