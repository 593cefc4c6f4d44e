package com.ralvalor.safecenter.soc.core.sms;

/**
 * 短信发送结果
 */
public enum ResultStatus {
    /** 发送成功 */
    SUCCESS,
    /** 此手机号发送次数已达到上限 */
    OVER_LIMIT,
    /** 发送过于频繁 */
    OVER_RUN,
    /** 发送失败 */
    FAIL
}
