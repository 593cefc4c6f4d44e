/*
 * Shared constants for the secret service: short data keys for each stored record kind, prefixes
 * for lock keys and IDs, quit type codes, version sentinels for key queries, and the local key
 * file path. Every member is a static final except SC_APP_ID, which stays null until something
 * assigns it.
 */
package com.ralvalor.safecenter.secret.struct;

public class Constants {


    /**
     * 单元群id key
     */
    public final static String CELLGROUPID_KEY = "cid";

    /**
     * 党群组id key
     */
    public final static String PARTYGROUPID_KEY = "pid";

    /**
     * 单元群数据key
     */
    public final static String CELLGROUP_DATA_KEY = "cdk";

    /**
     * 加入单元群数据key
     */
    public final static String CHIP_ADD_REQUEST_DATA_KEY = "cardk";

    /**
     * 销毁信息数据 key
     */
    public final static String DESTROY_INFO_DATA_KEY = "didk";

    /**
     * 党群组数据 key
     */
    public final static String PARTYGROUP_DATA_KEY = "pgdk";

    /**
     * 同步党群组密钥数据 key
     */
    public final static String SYNC_PGK_DATA_KEY = "spdk";

    /**
     * 同步私钥数据 key
     */
    public final static String SYNC_PRIVATE_KEY_DATA_KEY = "sprkdk";

    /**
     * 同步公钥数据 key
     */
    public final static String SYNC_PUBLIC_KEY_DATA_KEY = "spukdk";

    /**
     * 同步加密key数据 key
     */
    public final static String SYNC_WRAP_KEY_DATA_KEY = "swkdk";

    /**
     * 加密党群组密钥数据 key
     */
    public final static String WRAP_PGK_DATA_KEY = "swpdk";

    /**
     * 加密 key 数据 key
     */
    public final static String WRAP_KEY_DATA_KEY = "wkdk";

    /**
     * 退出信息数据 key
     */
    public final static String QUIT_INFO_DATA_KEY = "qidk";


    /**
     * Data key for a party group key record, kept distinct from SYNC_PGK_DATA_KEY and
     * WRAP_PGK_DATA_KEY.
     */
    public final static String PGK_DATA_KEY = "pdk";

    /**
     * 党群组id前缀
     */
    public final static String PARTYGROUPID_PREFIX = "#";

    /**
     * 加解锁分布式锁默认的key前缀
     */
    public final static String LOCK_P_PREFIX = "lp:";
    /**
     * Differs from LOCK_P_PREFIX, so the two prefixes give different lock keys for the same ID,
     * for example lp:X and lc:X.
     */
    public final static String LOCK_C_PREFIX = "lc:";

    /**
     * 退出类型
     */
    public final static String TYPE_QUIT_PARTYGROUP = "2";

    /**
     * Quit type code paired with TYPE_QUIT_PARTYGROUP. Both are strings, so compare them with
     * equals.
     */
    public final static String TYPE_QUIT_CELLGROUP = "1";
    /**
     * 查询加密同步密钥版本使用的
     */
    public final static Long TYPE_NO_WRAPKEY_VERSION = -2L;
    /**
     * -1 asks for every version, while any value other than these sentinels names one specific
     * version.
     */
    public final static Long TYPE_ALL_WRAPKEY_VERSION = -1L;

    /**
     * 查询加密pgk版本使用的
     */
    public final static Long TYPE_NEW_WRAPPGKEY_VERSION = -2L;
    /**
     * Uses the same values as the wrap-key sentinels above (-2 newest, -1 all), so the two pairs
     * cannot be told apart at runtime. They are boxed Long objects, so compare them with equals.
     */
    public final static Long TYPE_ALL_WRAPPGKEY_VERSION = -1L;

    /**
     * syncId 前缀
     */
    public final static String SYNCID_PREFIX = "SYNC_";

    /**
     * 本地key文件
     */
    public static final String LOCAL_KEY_PATH = "/home/secretsvc/conf/secret/local.key";

    /**
     * 消息生产者标识，启动时由sc.app.identify设置
     */
    public static String SC_APP_ID;
}
