package com.ralvalor.safecenter.kdc.service;

import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.platform.rpc.RemoteService;

import java.util.Map;

/**
 * Result maps are keyed by the names in Constant. For example, generateSessionKey returns entries
 * under hash, key and plainKey, so renaming a constant changes what callers of this remote
 * interface must look up.
 */
@RemoteService(serviceCode = "kdc")
public interface IKdcService {

    /**
     * 生成用户密钥
     */
    Map<String,byte[]> generateUserKey(int num, EccPublicKey eccPublicKey);

    /**
     * 根据输入的hash值得到对应的对称密钥
     * 返回的map中key={hash 、key、plainKey}
     */
    Map<String,byte[]> generateSessionKey(int num,byte[] hash);

    /**
     * 用外部的sm2做加密
     * param publicKey 公钥
     * param userCode 明文
     * return userCode加密
     */
    byte[] encryptWithExterSm2(EccPublicKey publicKey,byte[] userCode);

    /**
     * 用外部的sm4做加密
     * param key 密钥
     * param userCode 明文
     * return userCode加密
     */
    byte[]  encryptWithExterSm4(byte[] key,byte[] userCode);
    /**
     * 用内部的sm4做加密
     * param usercode 明文
     */
    Map<String, byte[]> encryptWithInnerSm4(byte[] usercode);


    /**
     * 用内部的sm4做解密
     * param keyhandle 密钥句柄
     * param cipher 密文
     * return userCode明文
     */
    byte[] decryptWithInnerSm4(byte[] keyhandle, byte[] cipher);

    /**
     * 用外部sm4解密
     * return usercode明文
     */
    String decryptUserCode(byte[] usercode, byte[] key);

    /**
     * 采用sm3算法进行hash计算，返回hash值
     */
    byte[] hashBySM3(byte[] data);
}
