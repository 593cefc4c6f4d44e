package com.ralvalor.safecenter.secret.provider.partygroup;

import com.ralvalor.safecenter.secret.DataNotFoundException;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.SyncPGKComplex;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.WrapedPartyGroupKeyBean;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;
import java.util.Map;

/**
 * 党群组密钥Provider
 *
 */
public interface IPartyGroupKeyProvider {

    /**
     * 查询多个加密的党群组密钥
     * @param partyGroupId
     * @param cgId
     * @return key=版本号 value=加密 党群组密钥
     */
    public Map<Long,WrapedPgKey> getWrapedPGKData(String partyGroupId, Long cgId);

    /**
     * 查询党群组密钥
     * @param partyGroupId
     * @return key=版本号 value=pgk
     */
    public Map<Long,String> getPGKDatas(String partyGroupId);

    /**
     * 通过党群组ID获取最新解密后的partyGroupKey信息
     *
     * @param partyGroupId
     * @return
     */
    public String getLatestPGKData(String partyGroupId) throws DataNotFoundException;

    /**
     * 查询多个未加密的党群组密钥
     * @param partyGroupKeyVersion -2最新版本，-1全部，其他为指定版本
     * @return
     */
    public List<SyncPGKComplex> getUnwrapedPGK(String appID, String sn, String entityID, String partyGroupId, Long partyGroupKeyVersion);

    /**
     *    查询加密的partyGroupKey集合
     * @param pid 党群组id
     * @param partyGroupKeyVersion -2最新版本，-1全部，其他为指定版本
     * @return
     */
    List<WrapedPartyGroupKeyBean> getWrapedPgKeyDatas(String pid, String entityID, Long partyGroupKeyVersion, String appID, String sn) throws DataNotFoundException;

    /**
     * 党群组最新密钥版本
     */
    Long getLastedPgkVersion(String partyGroupId);
}
