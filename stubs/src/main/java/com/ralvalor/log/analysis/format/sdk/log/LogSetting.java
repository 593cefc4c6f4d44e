/*
 * Stand-in for the log SDK's LogSetting: keeps the server name that log lines carry.
 */
package com.ralvalor.log.analysis.format.sdk.log;

import org.slf4j.LoggerFactory;

public class LogSetting {

    private static volatile String serverName;

    public static void setServerName(String name) {
        serverName = name;
        LoggerFactory.getLogger(LogSetting.class).info("log server name: {}", serverName);
    }
}
