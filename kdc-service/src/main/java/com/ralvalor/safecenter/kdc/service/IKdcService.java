package com.ralvalor.safecenter.kdc.service;

import com.ralvalor.platform.rpc.RemoteService;

import java.util.Map;

/**
 * Exposed as a remote service under the code "kdc"; callers that refer to this code must change if
 * it is renamed.
 */
@RemoteService(serviceCode = "kdc")
public interface IKdcService {

    /**
     * 生成对称密钥（随机数）
     *
     * @param length 密钥长度（字节）
     * @return 生成的对称密钥
     */
    byte[] generateKey(int length);

    /**
     * 使用对称密钥通过指定算法加密数据
     *
     * @param algType 算法类型（ALG_TYPE：4 SM4，2 SM2），其他返回空数组
     * @param key     对称密钥
     * @param src     要加密的数据
     * @return 加密后的数据
     */
    byte[] encrypt(int algType, byte[] key, byte[] src);

    /**
     * 使用对称密钥通过指定算法解密数据
     *
     * @param algType 算法类型（ALG_TYPE：4 SM4，2 SM2），其他返回空数组
     * @param key     对称密钥
     * @param src     要解密的数据
     * @return 解密后的数据
     */
    byte[] decrypt(int algType, byte[] key, byte[] src);

    /**
     * 验证应用签名
     *
     * @param appId      应用编号
     * @param sourceData 原始数据
     * @param signData   签名数据
     * @return 签名是否正确
     */
    boolean verifySign(String appId, String sourceData, String signData);

    /**
     * 校验应用包名和包签名
     *
     * @return 0 成功，-1 不匹配，-2 应用不存在（见 Constant）
     */
    int verifyPackage(String appId, String pkgName, String pkgSign);

    /**
     * 生成指定长度的密钥
     *
     * @param keyType 密钥类型（KEY_TYPE：1 uKey，param 中 sn；2 sKey，param 中 userKey）
     * @param length  密钥长度
     * @return 返回的map中key={key、hash、plainKey}，其他密钥类型返回null
     */
    Map<String, byte[]> generateKey(int keyType, int length, Map<String, String> param);

    /**
     * 用外部sm4密钥解密
     *
     * @return usercode明文
     */
    String decryptUserCode(String sn, byte[] key, byte[] data);
}
