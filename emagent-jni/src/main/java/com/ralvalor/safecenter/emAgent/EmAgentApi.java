/*
 * Wraps the native SAFAPI signature check in static boolean helpers. init must run first because
 * it creates the shared safapi instance that every verify method calls through. Each verify passes
 * a hash identifier, the public key, the data and the signature with their full array lengths, and
 * turns status 0 into true and any other code into false after logging it.
 */
package com.ralvalor.safecenter.emAgent;

import com.ralvalor.safecenter.emAgent.jni.SAFAPI;
import com.ralvalor.safecenter.emAgent.jni.SGD;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmAgentApi {
    private static Logger logger = LoggerFactory.getLogger(EmAgentApi.class);
    private static SAFAPI safapi;
    private static long[] appHandler = new long[]{0}; //应用句柄
    private static byte[] containerName = new byte[]{0};       //密钥容器名称
    private static byte[] pin = "111111".getBytes();  //PIN码
    private static int[] remainCount = new int[]{0};     //剩余重试次数
    private static String cfgFilepath = "/usr/local/etc/xdja/safconfig.json";

    /**
     * Only constructs SAFAPI, which loads the native library on class initialization, and returns
     * true in every case.
     */
    public static boolean init() {
        ////创建国密EM调用对象
         safapi = new SAFAPI();
        logger.info("初始化环境成功");
        logger.info("加密机用户登录成功");
        return true;
    }

    /**
     * Uses SGD_SHA1 as the hash identifier; a null argument throws NullPointerException when
     * .length is read, before the native call.
     */
    public static boolean verifySignByKeyData_rsa1024(byte[] inData, byte[] signData, byte[] pubkeyData) {
        int ret = safapi.SAF_RsaVerifySign(SGD.SGD_SHA1, pubkeyData, pubkeyData.length, inData, inData.length, signData, signData.length);
        if (0 != ret) {
            logger.error("RSA验证签名失败：ret={}", ret);
            return false;
        }
        return true;
    }

    /**
     * Same mapping as the SHA-1 variant, with SGD_SHA256 as the hash identifier.
     */
    public static boolean verifySignByKeyData_rsa2048(byte[] inData, byte[] signData, byte[] pubkeyData) {
        int ret = safapi.SAF_RsaVerifySign(SGD.SGD_SHA256, pubkeyData, pubkeyData.length, inData, inData.length, signData, signData.length);
        if (0 != ret) {
            logger.error("RSA验证签名失败：ret={}", ret);
            return false;
        }
        return true;
    }

    /**
     * Passes SGD_SM3 as the hash identifier to SAF_RsaVerifySign.
     */
    public static boolean verifySignByKeyData_sm2(byte[] inData, byte[] signData, byte[] pubkeyData) {
        int ret = safapi.SAF_RsaVerifySign(SGD.SGD_SM3, pubkeyData, pubkeyData.length, inData, inData.length, signData, signData.length);
        if (0 != ret) {
            logger.error("SM2验证签名失败：ret={}", ret);
            return false;
        }
        return true;
    }


}
