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
     * @param appId
     * @return
     */
    boolean verifyWithSN(String para, String sn, String signed, String appId);


    /**
     * 验签方法，数据库中有公钥sync，就使用公钥sync来验签，没有就使用pubKey验签
     * @param syncPk 同步公钥，如果传入，根据syncPK的值，去查询服务器上syncPK对应的公钥，并使用其验签
     * @param sn 客户端传入的sn，和syncPK二选一，根据sn去查询服务器上对应的syncPK，并用其验签
     *
     * @param para 验签原文
     * @param pubKey 基于非对称算法生产的密钥对中的公钥
     * @param signed 签名后数据 base 64
     * @return
     */
    boolean verifyWithSyncPK(String syncPk, String sn, String para, String pubKey, String signed);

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
