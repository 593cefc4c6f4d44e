package com.ralvalor.safecenter.secret.provider.todo;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.KekWrapKeyReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.UpdatePgkReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.UpdateWrapkeyReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.WrapPgkReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoStruct;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;
import java.util.Set;

/**
 * 待办任务provider
 */
public interface ITodoProvider {

    /**
     * 创建保护自己wrapkey待办任务
     *
     * @param list        同步记录列表
     * @param deviceSn    操作硬件sn
     * @param mid         mid
     * @param entityIdHas 待办发送实体
     * @param entityIdTo  待办拥有者实体
     */
    void createWrapWrapKey(List<SyncedWrapKey> list, String deviceSn, long mid, String entityIdHas, String entityIdTo) throws JSONException;

    /**
     * 创建保护自己wrapkey待办任务<br/>
     * 对于node,guy不需要创建updatewarpkey待办<br/>
     * 对于其他老版本硬件，还是需要创建一个updatwarpkey待办<br/>
     *
     * @param list   同步记录列表
     * @param wrap   更新后的主密钥
     * @param entity 实体id
     * @param group  分组id
     */
    void createWrapWrapKeyForOldDevice(List<SyncedWrapKey> list, final SourceDataStruct wrap, String entity, String group)
            throws JSONException;

    /**
     * 创建更新主密钥待办任务
     *
     * @param wrap 更新后的主密钥
     */
    void createUpdateWrapKey(SourceDataStruct wrap, String appId, String entityId, String sn) throws JSONException;

    /**
     * 创建分组刷新待办任务
     *
     * @param groups     变化分组集合
     * @param entityId   实体id
     * @param excludeSns 不用处理的硬件
     */
    void createUpdatePgkForGroup(String groups, String entityId, long excludeSns) throws JSONException;

    /**
     * 创建分组刷新待办任务
     *
     * @param excludeDeviceId   不用处理的硬件
     * @param excludeDeviceType 不用处理的硬件类型
     */
    void createUpdatePgk(long excludeDeviceId, String excludeDeviceType) throws JSONException;

    /**
     * 创建拉取最新分组密钥待办,
     * 该待办是针对node用户，不需要处理wrapkey
     *
     * @param entityIdHas 待办发送实体
     * @param entityIdTo  待办拥有者实体
     */
    void createGetLastPgk(SourceDataStruct pgk, WrapedPgKey wp, String entityIdHas, String entityIdTo) throws JSONException;

    /**
     * 创建主密钥包待办<br/>
     * 针对于node用户,使用新的key_auth包裹pgk，不用再重新包裹wrapkey
     *
     * @param wpList 包裹pgk明文实体列表
     */
    void createWrapPgk(List<SyncedPgKey> wpList) throws JSONException;

    /**
     * 创建主密钥包待办
     *
     * @param wpList 包裹pgk明文实体列表
     * @param pgk    分组密钥
     */
    void createWrapPgk(List<SyncedPgKey> wpList, SourceDataStruct pgk) throws JSONException;

    /**
     * 根据实体id和分组id删除记录（w,g,s）
     *
     * @param entityId 实体id
     */
    void deleteTodosByEntityAndGroup(String entityId, String groupId, Set<String> sns, boolean isStrict);

    /**
     * 根据分组id删除记录（w,g,s）
     *
     * @param groupId 分组id
     */
    void deleteTodosByGroup(String groupId);

    /**
     * 根据实体id删除记录（w,g,s）
     *
     * @param entityId 实体id
     */
    void deleteTodosByEntity(String appId, String entityId);

    /**
     * 根据实体id和硬件id删除记录（w,g,s）
     *
     * @param entityId 实体id
     * @param sn       硬件id
     */
    void deleteTodosByEntityAndSn(String appId, String entityId, String sn);

    /**
     * 根据获取实体列表（w,g,s）<br/>
     * 备注：如果实体id与硬件id都不为空并且mapped为false（实体与硬件没有关系），则直接返回该记录
     * 否则如果mapped为false，则获取该实体下不属于该硬件的待办<br/>
     * 否则获取该实体且不属于该硬件的GETLASTPGK待办<br/>
     *
     * @param entityId 实体id
     * @param deviceId 硬件id
     * @param mapped   实体与硬件之间的关系
     */
    List<TodoStruct> getMissionsByGetEntity(String deviceId, String appId, String entityId, boolean mapped);

    /**
     * 根据实体id和硬件id检查是否存在未处理的指定类型的任务
     *
     * @param entityId   实体id
     * @param deviceId   硬件id
     * @param missionStr 任务类型
     */
    boolean checkMission(String entityId, int deviceId, String missionStr);

    /**
     * 检查任务是否属于该设备
     *
     * @param mid 任务id
     * @param sn  设备SN
     */
    boolean checkMission(String mid, String sn);

    /**
     * 拉取分组刷新待办（w,g,s）<br/>
     * 针对更新分组与更新主密钥待办
     *
     * @param entityId    实体
     * @param deviceId    设备id
     * @param deviceType  设备类型
     * @param contextHash 请求Hash
     */
    List<TodoStruct> getMissionsByDevice(String entityId, String deviceId, String deviceType, String contextHash);

    /**
     * 拉取恢复的待办
     */
    List<TodoStruct> getRestoreMissionsByDevice(String deviceId, String appId, String entityId, String type);

    /**
     * 存在待办
     *
     * @param deviceId 待办所需要操作的硬件id
     */
    boolean existMission(String deviceId);

    /**
     * 更新任务完成
     *
     * @param ids 被完成的任务id列表
     */
    void doCompleteMissions(List<String> ids);

    /**
     * 处理UPDATE_PGK的待办，拉取待办后，将所有UPDATE_PGK对应的待办删除
     */
    void deleteUpdatePgkTodos(String appId, String groupId);

    void doUploadUpdatePgk(String appId, UpdatePgkReq pgks) throws JSONException;

    void doUploadWrapPgk(String appId, WrapPgkReq wrapPgkReqs) throws JSONException;

    void doUploadWrapWrapKey(String appId, KekWrapKeyReq kekWrapKeyReq);

    void doUploadUpdateWrapKey(String appId, UpdateWrapkeyReq req) throws JSONException;

}
