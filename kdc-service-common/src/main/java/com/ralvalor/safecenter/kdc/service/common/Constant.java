/*
 * Shared constants: string keys for returned result maps, the HSM config path and key index, and
 * integer status codes.
 */
package com.ralvalor.safecenter.kdc.service.common;

public class Constant {
    /**
     * Entry names for returned byte[] maps; hash, key and plainKey match the keys that the
     * generateSessionKey comment lists.
     */
    public static final String RESULT_MAP_KEY_HASH = "hash";
    public static final String RESULT_MAP_KEY_KEY = "key";
    public static final String RESULT_MAP_PLAIN_KEY_KEY = "plainKey";
    public static final String RESULT_MAP_KEY_HANDLE = "keyHandle";
    public static final String RESULT_MAP_KEY_CIPHER = "cipher";

    //加密机配置文件路径
    public static String HSM_CONF_PATH = "/usr/local/yunhsmsdk/conf/yunhsmsdk.conf";
    //加密机逻辑密钥索引
    public static int HSM_KEY_INDEX = 3;

    /**
     * Success is 0 and each failure code below it is negative.
     */
    public final static int SUCCESS = 0;

    //验证包名 APP信息失败
    public final static int VERIFY_PACKAGE_FAIL = -1;

    //验证包名 APP应用在UKey中不存在
    public final static int VERIFY_PACKAGE_APP_NOT_EXIST = -2;
}
