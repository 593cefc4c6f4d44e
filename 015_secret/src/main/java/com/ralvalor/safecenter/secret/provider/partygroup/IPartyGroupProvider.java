package com.ralvalor.safecenter.secret.provider.partygroup;

import com.ralvalor.safecenter.secret.provider.partygroup.exception.IllegalVersionException;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.IsExsitException;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.PartyGroupException;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v1.QuitInfo;
import com.ralvalor.safecenter.secret.struct.v1.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v1.WrapedPgKey;

import java.util.List;

/**
 * 党群组Provider
 *
 */
public interface IPartyGroupProvider {

    /**
     * 生成PartyGroupID
     * @return
     */
    String generatePartyGroupID();

    /**
     * 创建partyGroup
     * @param partyGroupStruct
     * @param versionKey
     * @param pgk
     * @param wrapedPgKey
     */
    public void create(SourceDataStruct partyGroupStruct, SourceDataStruct versionKey, List<SyncedPgKey> pgk, WrapedPgKey wrapedPgKey)
    throws PartyGroupException, IllegalVersionException, IsExsitException;


    /**
     * 添加党群组成员单元群
     * @param partyGroupId 党群组id
     * @param newPartyGroup 最新加密的partyGroup数据结构
     * @param chipIds 单元群对应的芯片id
     * @param syncedPgKeys 同步的党群组密钥对象
     */
    public void addCellGroup(String partyGroupId, SourceDataStruct newPartyGroup, List<String> chipIds, List<SyncedPgKey> syncedPgKeys)
    throws PartyGroupException, IllegalVersionException, IsExsitException;

    /**
     * 删除党群组成员单元群
     * @param partyGroupId 党群组id
     * @param newPartyGroup 最新加密的partyGroup数据结构
     * @param newPartyGroupKey 同时更新的最新党群组密钥数据
     * @param reqDeletedCellGroups 删除的单元群id
     * @param reqDeletedChipIds 需要删除的单元群芯片id
     * @param syncedPgKeys 同步的党群组密钥对象
     * @param wrapedPgKey 同时更新的最新加密的党群组密钥数据
     */
    void removeCellGroup(String partyGroupId, SourceDataStruct newPartyGroup, SourceDataStruct newPartyGroupKey,
                         List<String> reqDeletedCellGroups, List<String> reqDeletedChipIds,
                         List<SyncedPgKey> syncedPgKeys, WrapedPgKey wrapedPgKey)
    throws PartyGroupException, IllegalVersionException;


    /**
     * 获取党群组数据
     * @param partyGroupId 党群组id
     * @return
     */
    String getPartyGroupData(String partyGroupId);

    /**
     * 通过党群组ID获取单元群ID
     * @param partyGroupId
     * @return
     */
    List<Long> queryCellGroupIDsByPartyGroupID(String partyGroupId);

    /**
     * 通过单元群ID获取党群组ID
     * @param cellGroupId
     * @return
     */
    List<String> getPartyGroupIDsByCellgroupID(Long cellGroupId);

    /**
     * 销毁
     * @param partyGroupId 党群组ID
     * @param destroyInfoDataStruct
     */
    void doDestroy(String partyGroupId, String destroyInfoDataStruct);

    /**
     * Ids are Long here, while the request lists in removeCellGroup carry String ids.
     */
    List<Long> queryDeletedCellGroupIDs(String partyGroupId);

    void doQuit(QuitInfo quitInfo, String cid);

    /**
     * Takes several wrapped party group keys in one call.
     */
    void doUploadWrapedPGK(List<WrapedPgKey> wrapedPgKeys);

    /**
     * Takes four arguments. pId comes second and cgv comes third.
     */
    boolean isExsitCellGroupPartyGroup(String cId, String pId, Long cgv, String syncId);

    /**
     * This overload takes cgv first and pId second, which is a different order from the
     * four-argument form. Check the order when switching between them.
     */
    boolean isExsitCellGroupPartyGroup(Long cgv, String pId);

    /**
     * Returns whether the lock was taken. Keys use the lock prefixes in Constants.
     */
    boolean lock(String lockKey);

    /**
     * Call this only after lock returned true for the same key. Use a finally block so an
     * exception does not leave the lock held.
     */
    void unlock(String lockKey);
}
