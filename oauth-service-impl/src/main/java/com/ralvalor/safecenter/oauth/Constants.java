package com.ralvalor.safecenter.oauth;

/**
 * 通应用常量（由 ApplicationInit 从 config.properties 加载）
 */
public class Constants {

    /** 挑战值有效期（秒） */
    public static int CHALLENGE_PERIOD;

    /** ticket有效期（秒） */
    public static int TICKET_PERIOD;
}
