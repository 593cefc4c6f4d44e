/*
 * Formats five context values into one log line, each wrapped in square brackets in parameter
 * order; a null value prints as empty brackets rather than as the text null.
 */
package com.ralvalor.safecenter.secret.core.util;

public class LogUtil {
    /**appid,sn，entityId,groupId,msg
     *
     */
    public static final String LOG_FORMAT = "[%s] [%s] [%s] [%s] [%s]";

    public static String formatLog(String appId, String sn, String entityId, String groupId, String msg){
        return String.format(LOG_FORMAT,notNull(appId), notNull(sn), notNull(entityId), notNull(groupId), notNull(msg));
    }

    private static String notNull(String str){
        return str==null? "":str;
    }

}
