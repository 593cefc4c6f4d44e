package com.ralvalor.safecenter.oauth.util;

import java.util.UUID;

/**
 * ticket工具
 */
public class TicketUtil {

    /**
     * 生成唯一ticket（同时作为Redis中ticket信息的key）
     *
     * @param appId 应用标识
     * @return ticket
     */
    public static String genTicket(String appId) {
        return appId + "_" + UUID.randomUUID().toString().replace("-", "");
    }
}
