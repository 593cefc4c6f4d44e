/*
 * Holds three public static, non-final boolean switches, each true by default and changeable at
 * runtime by any caller.
 */
package com.ralvalor.safecenter.secret.core;

public class CommonSetting {

    /**
     * key是否过期验证开关，默认打开
     */
    public static boolean VERIFY_TRIGGER = true;

    /**
     * 备份开关。默认是打开 的
     */
    public static boolean BACKUP_TRIGGER = true;

    /**
     * usekey验证开关，默认打开
     */
    public static boolean USE_OPEN =true;
}
