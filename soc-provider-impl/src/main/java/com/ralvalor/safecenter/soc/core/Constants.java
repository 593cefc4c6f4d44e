package com.ralvalor.safecenter.soc.core;

/**
 * SOC业务常量（由启动类从 config.properties 加载）
 */
public class Constants {

    /** 短信验证码长度 */
    public static int AUTH_CODE_SMS_LENGTH;

    /** 验证码短信模板ID */
    public static String SMS_ID_VERIFY_CODE;

    /** 短信验证码有效期（分钟） */
    public static int AUTH_CODE_SMS_VALID_TIME;

    /** 解锁/重置请求每天可重新提交的次数 */
    public static int REQUEST_AGAIN_TIMES;

    /** 请求信息展示时长配置，原样返回给客户端 */
    public static int SHOW_TIME;

    /** 一个手机号可绑定的芯片数量上限 */
    public static int MOBILE_BIND_CHIP_COUNT;
}
