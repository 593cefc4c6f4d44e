/*
 * Shared constants: integer result codes, where zero means success and negative values mean
 * package verification failed, plus string keys for result maps.
 */
package com.ralvalor.safecenter.kdc.service.constants;

public class Constant {

    /** 操作成功 */
    public static final int SUCCESS = 0;
    /** 包校验失败 */
    public static final int VERIFY_PACKAGE_FAIL = -1;
    /** 包校验-应用不存在 */
    public static final int VERIFY_PACKAGE_APP_NOT_EXIST = -2;

    /**
     * Result map entry keys; the three values are distinct, so entries stored under them never
     * overwrite one another.
     */
    public static final String RESULT_MAP_KEY_KEY = "key";
    public static final String RESULT_MAP_KEY_HASH = "hash";
    public static final String RESULT_MAP_PLAIN_KEY_KEY = "plainKey";

}
