package com.ralvalor.safecenter.secret.provider.verfiy;

/**
 * 验签服务Provider
 *
 */
public interface IVerifyProvider {
    /**
     * 验签方法,根据 sn 查询库 验签
     * @param para 验签原文
     * @param sn sn
     * @param signed 签名后数据 base 64
     * @param alg
     * @return
     */
    boolean verifyWithSN(String para, String signed, String alg, String sn);


    /**
     * 验签方法，使用服务器上同步密钥ID对应的同步公钥验签
     * @param para 验签原文
     * @param signed 签名后数据 base 64
     * @param alg 签名算法
     * @param syncKeyID 同步密钥ID
     * @param appID 应用ID
     * @param sn 同步密钥对应的设备sn
     * @return
     */
    boolean verifyWithSyncPK(String para, String signed, String alg, String syncKeyID, String appID, String sn);

    /**
     * 验签方法，直接使用请求参数的pubKey,不走库查询，直接验签
     * @param para 验签原文
     * @param syncPk 同步公钥
     * @param signed 签名后数据 base 64
     * @param pubKey 基于非对称算法生产的密钥对中的公钥
     * @return
     */
    boolean verifyWithSyncPKData(String para, String syncPk, String signed, String pubKey);
}
