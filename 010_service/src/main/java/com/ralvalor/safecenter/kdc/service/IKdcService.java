package com.ralvalor.safecenter.kdc.service;

import com.ralvalor.platform.rpc.RemoteService;

/**
 * Exposed as a remote service under the code "kdc"; callers that refer to this code must change if
 * it is renamed.
 */
@RemoteService(serviceCode = "kdc")
public interface IKdcService {

    /**
     * 生成对称密钥
     *
     * @param keyType 密钥类型
     * @return 生成的对称密钥
     */
    byte[] generateKey(int keyType);

    /**
     * 使用对称密钥通过指定算法加密数据
     *
     * @param keyType 密钥类型
     * @param key     对称密钥
     * @param src     要加密的数据
     * @return 加密后的数据
     */
    byte[] encrypt(int keyType, byte[] key, byte[] src);

    /**
     * 使用对称密钥通过指定算法解密数据
     *
     * @param keyType 密钥类型
     * @param key     对称密钥
     * @param src     要解密的数据
     * @return 解密后的数据
     */
    byte[] decrypt(int keyType, byte[] key, byte[] src);
}
