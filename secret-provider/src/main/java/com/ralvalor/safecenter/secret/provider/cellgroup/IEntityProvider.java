/*
 * Declares the entity (cell group) operations: creating entities, handling device add and
 * sync-wrap-key requests, adding, force-adding, deleting and quitting devices, destroying
 * entities, and reading wrap keys, sync pairs and device lists. Most write methods take
 * SourceDataStruct arguments and throw the checked JSONException, so callers must handle it. lock
 * reports its outcome as a boolean, and unlock takes the same appID and entityId pair.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.DeviceSyncWKReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.GetDeviceAddReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetDeviciesResp;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetEntityResp;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetSyncPairResp;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetWrapKeysResp;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.ReqSyncWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体（单元群）Provider
 */
public interface IEntityProvider {

    /**
     * The return type is HashMap itself, not Map, so implementations must return exactly that
     * class or a subclass.
     */
    HashMap<String, List<String>> getEntitiesBySnAndAppId(List<String> snList, String appID);

    boolean existEntity(String appID, String entityId);

    /**
     * The cell group, wrap key, KekWrapKey and both sync keys arrive together, so one call
     * receives every structure an entity is created from.
     */
    void doCreateEntity(SourceDataStruct cellGroup, SourceDataStruct wrapKey, KekWrapKey kekWrapKey,
                        SourceDataStruct syncPriKey, SourceDataStruct syncPubKey) throws JSONException;

    /**
     * The name is spelled getDevicesByEnityAndAppId; implementations and callers must match that
     * spelling exactly.
     */
    Map<String, List<GetDeviciesResp>> getDevicesByEnityAndAppId(List<String> entityIDs, String appID);

    boolean existDevice(String appID, String sn, String entityID);

    void deleteDeviceAddRequestBySnAndEntity(String sn, String appID, String entityID);

    /**
     * Returns a long, while getRequestBeanByIndex takes its index as a String and
     * checkRequestByIndex and getSnByIndex take a long.
     */
    long doCreateDeviceAddRequest(SourceDataStruct syncPubKey, SourceDataStruct syncPriKey,
                                  SourceDataStruct reqAddCellGroup) throws JSONException;

    GetDeviceAddReq getRequestBeanByIndex(String request_index);

    GetEntityResp getEntityInfos(String appID, String entityID, String sn) throws JSONException;

    boolean checkRequestByIndex(long index, String appID, String opId);

    boolean checkWrapKeyVersionIllegal(String appID, String EntityId, long maxWrapKeyVersion);

    /**
     * Takes a boxed Long, unlike the primitive long in checkWrapKeyVersionIllegal, so only this
     * check can receive null.
     */
    boolean checkEntityVersionIllegal(String appID, String EntityId, Long ver);

    boolean lock(String appID, String entityId);

    void unlock(String appID, String entityId);

    void doAddDevice(SourceDataStruct cellGroup, List<SyncedWrapKey> syncedWrapKeys, long index, String sn) throws JSONException;

    /**
     * Takes the wrap key version as a String, unlike the long and Long forms of the other version
     * checks.
     */
    boolean checkWrapKeyVersionIllegalByUpdate(String appID, String entityID, String wkVer);

    void doDeviceForceAdd(SourceDataStruct cellGroup, KekWrapKey kekWrapKey, SourceDataStruct wrapKey,
                          SourceDataStruct syncPubKey, SourceDataStruct syncPriKey,
                          List<SyncedWrapKey> syncedWrapKeys) throws JSONException;

    void deleteDevice(List<String> devices, SourceDataStruct cellGroup, KekWrapKey kekWrapKey, SourceDataStruct wrapKeyStruct,
                      List<SyncedWrapKey> syncedWrapKeys) throws JSONException;

    void doQuit(SourceDataStruct cellGroup, SourceDataStruct quitInfo) throws JSONException;

    boolean checkIsLastDevice(String appId, String opId);

    /**
     * Declares no checked exception, unlike doQuit and the other write methods.
     */
    void doDestroy(SourceDataStruct destroyInfo, String appId, String entityId, String sn);

    GetSyncPairResp getSyncPairByEntityAndAppId(String appId, String entityId, String sn) throws JSONException;

    List<SourceDataStruct> getEntitiesByEntityIdAndAppId(List<String> entityIds, String appID) throws JSONException;

    GetWrapKeysResp getWrapKeys(String sn, String appID, String entityId, long ver) throws JSONException;

    /**
     * The Map<String, Long> shape matches the entityIDs argument taken by the party group
     * provider's create, addEntity and doUpdatePGK.
     */
    Map<String, Long> querycgIDsByEntityIds(String appID, List<String> entityIDs);

    /**
     * entityIDs is varargs, so callers may pass an array, separate arguments or none.
     */
    List<String> getCellGroupDatasByEntityIDs(String appID, String... entityIDs);

    Map<String, String> getSyncPubKeyDatas(List<String> skIDs);

    boolean checkEntityWrapkeyVersionIllegal(String appID, String entityId, Long ver);

    List<String> queryEntityIDs(String appID, String sn);

    String getSnByIndex(long index);

    void deleteDeviceSyncWkRequestBySnAndEntity(String sn, String appID, String entityID);

    /**
     * Returns a long, while getSyncWkRequestByIndex takes a String index and
     * checkSyncWkRequestByIndex and getSnBySyncIndex take a long.
     */
    long doCreateDeviceSyncWkRequest(SourceDataStruct req) throws JSONException;

    String getSyncWkRequestByIndex(String request_index);

    boolean verifySyncPub(ReqSyncWrapKey req) throws JSONException;

    boolean checkSyncWkRequestByIndex(long index, String appID, String opId);

    String getSnBySyncIndex(long index);

    void doSyncWrapKey(DeviceSyncWKReq req, String appID, String sn, String syncSn) throws JSONException;

    boolean existForceAddDevice(String appID, String sn, String entityID);

    /**
     * The boxed Long return allows null, so unboxing without a check can throw
     * NullPointerException.
     */
    Long getLastWrapVersion(String appID, String entityID);

    boolean checkWrapKeyVersionExist(String appID, String EntityId, long version);

    String getAppIDByEntityID(String entityID);

    /**
     * Takes entityID before appID, the reverse of getLastWrapVersion, and both are Strings, so
     * swapping them still compiles.
     */
    Long getLastExistWrapKeyVersion(String entityID, String appID);
}
