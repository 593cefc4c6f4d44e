package com.ralvalor.safecenter.secret.provider.cellgroup;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.v1.AddDeviceReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.v1.CreateCellGroupReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.v1.RemoveDeviceFromCellGroupReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.AddRequestBean;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.ChipInfoBean;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.WrapKeyInfoBean;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.List;
import java.util.Map;

public interface ICellGroupProvider {
    /**
     * 生成唯一cellGroupID和partyGroupID
     * @return
     */
    Map<String, Object> generateCellGroupIDAndPartyGroupID();

    /**
     * 查询设备对应的cp(cellGroup+partyGroup)数据
     */
    String getCellGroupDataByID(Long cellGroupID);

    /**
     * 查询设备对应的同步对数据
     */
    List<WrapKeyInfoBean> getSyncWrapKeyDatas(Long cellGroupID, String chipID, Long index);

    /**
     * 查询设备对应的同步对公钥数据
     */
    String getSyncPublicKeyData(String chipID, Long index);

    /**
     * 查询设备对应的同步对私钥数据
     */
    String getSyncPrivateKeyData(String chipID, Long index);

    /**
     * 根据集群id集合获取 集群数据
     * @param cellGroupIDs
     * @return
     */
    Map<Long,String> getCellGroupDatasByIDs(List<Long> cellGroupIDs);

    /**
     * 根据设备id集合获取 公钥数据
     * @param chipIDs
     * @return
     */
    Map<String,String> getSyncPubKeyDatas(List<String> chipIDs);

    /**
     * 根据集群id集合获取 待删除的设备id
     * @param cellGroupIDs
     * @return
     */
    Map<Long,List<String>> getToDelChipIDsBycellGroupIDs(List<Long> cellGroupIDs);


    /**
     * 创建集群
     *
     * @param chipID
     * @param appID
     * @param cellGroupID
     * @param partyGroupID
     * @param request
     * @param addDeviceReqs
     */
    void doCreatCellGroup(String chipID, String appID, long cellGroupID, String partyGroupID, CreateCellGroupReq request, List<String> addDeviceReqs) throws Exception;

    /**
     * 查看CG是否存在
     * @param cellGroupID
     * @return true 存在 false 不存在
     */
    boolean existCellGroup(Long cellGroupID);

    /**
     * 加锁
     * @param cellGroupID
     */
    boolean lock(Long cellGroupID);

    /**
     * 解锁
     * @param cellGroupID
     */
    void unlock(Long cellGroupID);

    /**
     * 创建添加配对请求
     * @param requestChipID
     * @param chipID
     * @param requestReqData
     * @param cellGroupID
     * @param ePartyGroupPubKey
     * @param requestPubData
     * @throws JSONException
     */
    Long doCreateChipAddRequest(String requestChipID, String chipID, String requestReqData, Long cellGroupID, String ePartyGroupPubKey, String requestPubData) throws JSONException;

    /**
     * 检查partyGroup是否存在
     * @param partyGroupID
     * @return
     */
    boolean existPartyGroup(String partyGroupID);

    /**
     * 获取配对请求请求内容
     *
     * @param index
     * @return
     */
    AddRequestBean getRequestBeanByIndex(Long index);

    /**
     * 根据index找到请求设备的id
     * @param index
     * @return
     */
    String getChipIDByIndex(Long index);

    /**
     * 找到index对应请求中的wk版本
     * @param index
     * @return
     */
    List<Long> getWrapKeyVersion(Long index);

    /**
     * 查询CG版本信息
     * @param cellGroupID
     * @return
     */
    Map<Long, Long> getCellGroupVerAndWrapKeyVerByID(Long cellGroupID);

    /**
     * 添加设备
     *
     * @param chipID
     * @param cellGroupID
     * @param addDeviceReq
     */
    void doAddDevice2CellGroup(String chipID, Long cellGroupID, AddDeviceReq addDeviceReq) throws JSONException;

    /**
     * 删除设备
     *
     * @param cellGroupID
     * @param deleteDevicesRequest
     */
    void doDeleteDeviceFromCellGroup(Long cellGroupID, RemoveDeviceFromCellGroupReq deleteDevicesRequest) throws JSONException;

    /**
     * 销毁集群 将集群和与之相连的配对数据进行销毁
     *
     * @param chipID
     * @param cellGroupId
     * @param destoryCellGroupRequest
     */
    void doDestroyCellGroup(String chipID, Long cellGroupId, SourceDataStruct destoryCellGroupRequest);

    /**
     * 删除设备的request信息
     *
     * @param chipID
     */
    void deleteRequestByChipID(String chipID);

    /**
     * 退出集群
     *
     * @param chipID
     * @param cellGroupID
     * @param quitCellGroupRequest
     */
    void doQuit(String chipID, Long cellGroupID, String quitCellGroupRequest);

    /**
     * 获取配对关系
     *
     * @param chipID
     * @param cellGroupID
     * @return
     */
    Object getSyncPair(String chipID, Long cellGroupID);

    /**
     * 根据集群id查询集群中所有待删除设备的chipID
     *
     * @param cellGroupID
     * @return
     */
    List<String> getToDelChips(Long cellGroupID);

    /**
     * 判断同步对关系是否存在
     *
     * @param chipID
     * @param signData
     * @return
     */
    boolean existSyncPair(String chipID, String signData);

    /**
     * 根据chipID和appID获取对应ID
     *
     * @param chipID
     * @param appID
     * @return
     */
    Long getCellGroupIDByChipIDAndAppID(String chipID, String appID);

    /**
     * 根据chipID和appID获取所有对应的cellGroupID
     *
     * @param chipID
     * @param appID
     * @param type
     * @return
     */
    List<Long> getCellGroupIDsByChipIDAndAppID(String chipID, String appID, String type);

    /**
     * 依据header中带的信息来判断令牌的合法性
     *
     * @param token      身份令牌
     * @param deviceCert 设备证书
     * @param authCode   认证码
     * @return true 合法 false 不合法
     */
    boolean checkHeaderWithoutCellGroupID(String token, String deviceCert, String authCode);

    /**
     * 依据header中带的信息，加上会话，来判断令牌的合法性 同步对使用
     *
     * @param token      身份令牌
     * @param deviceCert 设备证书
     * @param authCode   认证码
     * @param signData   会话数据（挑战数据id等）
     * @return true 合法 false 不合法
     */
    boolean checkHeader(String token, String deviceCert, String authCode, String signData);

    /**
     * 依据header中带的信息，加上集群id，来判断令牌的合法性
     *
     * @param cellGroupID 集群id
     * @param token      身份令牌
     * @param deviceCert 设备证书
     * @param authCode   认证码
     * @return true 合法 false 不合法
     */
    boolean checkHeader(Long cellGroupID, String token, String deviceCert, String authCode);

    /**
     * 获取集群的默认设备组id
     *
     * @param cellGroupID
     * @return
     */
    String getDefaultPgIDByCgID(Long cellGroupID);

    /**
     * 根据集群id获取绑定的appid
     *
     * @param cellGroupID
     * @return
     */
    String getAppIDByCellGroupID(Long cellGroupID);
}
