/*
 * Catalogue of error answers: each constant fixes an application code, an HTTP status and a
 * message key, and holds one ErrorMessage built from them when the enum is initialised. Codes
 * below 0x5000 cover generic request and server problems, while 0x5000 and up cover chip, mobile,
 * unlock, password-reset and backup-card cases. Several codes share one status, such as 400 or
 * 409. AbstractController.renderError calls handle to set the status and then writes the returned
 * message as JSON, so a client reads code to tell apart cases with the same status.
 */
package com.ralvalor.safecenter.soc.controller;

import javax.servlet.http.HttpServletResponse;

/**
 * 功能描述：http响应异常信息枚举
 *
 */
public enum HttpError {
    /**
     * 功能描述：验证与芯片交互异常
     */
    VERIFY_WITH_CHIP_ERROR(2, 400, "verify_with_chip_error"),

    /**
     * 功能描述： 验证与SYNC交互异常
     */
    VERIFY_WITH_SYNCPUB_ERROR(3, 400, "verify_with_sync_publicKey_error"),

    /**
     * 功能描述：缺少必要的参数
     */
    MISSING_REQUIRED_PARAMETERS(4, 400, "missing_required_parameters"),

    /**
     * 功能描述：非法的请求参数
     */
    ILLEGAL_REQUEST_PARAMETER(5, 400, "illegal_request_parameter"),

    /**
     * 功能描述：URL参数与密文不匹配
     */
    URL_PARAM_NOT_MATCH_SOURCE(6, 400, "url_param_not_match_source"),

    /**
     * 功能描述：非法的版本号
     */
    ILLEGAL_SOURCE_DATA_OF_VERSION(8, 400, "illegal_source_data_of_version"),

    /**
     * 功能描述：服务器内部异常
     */
    SERVER_INTERNAL_EXCEPTION(9, 500, "server_internal_exception"),


    /**
     * 功能描述：请求方法与实际支持的请求方法不匹配
     */
    REQUEST_METHOD_NOT_SUPPORTED(16, 405, "request_method_not_supported"),

    /**
     * 功能描述：Head参数与密文不匹配
     */
    HEAD_PARAM_NOT_MATCH_SOURCE(17, 400, "head_param_not_match_source"),

    /**
     * 功能描述：手机发送短信验证码的次数超限了
     */
    TRANSCEND_SMS_SEND_TIMES(0x5000, 409, "transcend_sms_send_times"),

    /**
     * 功能描述：手机号已经注册过了
     */
    MOBILE_ALREADY_REGISTER(0x5001, 409, "mobile_already_register"),

    /**
     * 功能描述：输入手机号和原始绑定的手机号不一致
     */
    MOBILE_NOT_ACCORDANCE(0x5002, 400, "mobile_not_accordance"),

    /**
     * 功能描述：无效的短信码
     */
    INVALID_CODE(0x5003, 400, "invalid_code"),

    /**
     * 功能描述：发送短信码失败
     */
    FAIL_SEND_MESSAGE(0x5004, 500, "fail_send_message"),

    /**
     * 功能描述：芯片未绑定手机号
     */
    CHIP_NOT_BIND_MOBILE(0x5005, 400, "chip_not_bind_mobile"),

    /**
     * 功能描述：该设备未被授权
     */
    DEVICE_NOT_AUTHORIZATION(0x5006, 401, "device_not_authorization"),

    /**
     * 功能描述：手机号绑定的芯片数超限
     */
    MOBILE_BIND_CHIP_COUNT_OVERRUN(0x5007, 409, "mobile_bind_chip_count_overrun"),

    /**
     * 功能描述：身份唯一标识在芯片管控系统不存在
     */
    IDENTIFY_NOT_EXIST(0x5100, 404, "identify_not_exist"),

    /**
     * 功能描述：芯片已经绑定过手机号了
     */
    CHIP_ALREADY_BIND_MOBILE(0x5120, 400, "chip_already_bind_mobile"),

    /**
     * 功能描述：手机号已经绑定过芯片了
     */
    MOBILE_ALREADY_BIND(0x5140, 400, "mobile_already_bind"),

    /**
     * 功能描述：芯片不存在
     */
    CHIP_NOT_EXIST(0x5141, 400, "chip_not_exist"),


    /**
     * 功能描述：芯片重置口令请求不存在
     */
    NOT_RESET_PWD_REQUEST(0x5160, 404, "not_reset_pwd_request"),

    /**
     * 功能描述：芯片重置口令请求已存在
     */
    RESET_REQUEST_ALREADY_EXIST(0x5180, 409, "reset_request_already_exist"),


    /**
     * 功能描述：芯片重置口令请求不存在
     */
    RESET_REQUEST_NOT_EXIST(0x51a0, 404, "reset_request_not_exist"),

    /**
     * 功能描述：没有查询到动态授权码
     */
    NOT_QUERY_DYNAMIC_AUTH_CODE(0x51c0, 404, "not_query_dynamic_auth_code"),

    /**
     * 功能描述：芯片解锁请求不存在
     */
    NOT_CHIP_UNLOCK_REQUEST(0x51e0, 404, "not_chip_unlock_request"),

    /**
     * 功能描述：芯片解锁请求已存在
     */
    UNLOCK_REQUEST_ALREADY_EXIST(0x5200, 409, "unlock_request_already_exist"),

    /**
     * 功能描述：芯片解锁请求不存在
     */
    UNLOCK_REQUEST_NOT_EXIST(0x5220, 404, "unlock_request_not_exist"),
    /**
     * 功能描述：没有查询到动态解锁码
     */
    NOT_QUERY_DYNAMIC_UNLOCK_CODE(0x5240, 404, "not_query_dynamic_Unlock_code"),

    /**
     * 功能描述：备份卡不存在
     */
    BACKUP_CARD_NOT_EXIST(0x5260, 404, "backup_card_not_exist"),

    /**
     * 功能描述：备份卡校验码不一致
     */
    BACKUP_CODE_NOT_ACCORDANCE(0x5261, 400, "backup_code_not_accordance"),

    /**
     * 功能描述：恢复校验码不一致
     */
    RESTORE_CODE_NOT_ACCORDANCE(0x5262, 400, "restore_code_not_accordance"),

    /**
     * 功能描述：备份卡已经使用
     */
    BACKUP_CARD_ALREADY_USE(0x5263, 400, "backup_card_already_use");
    /**
     * One instance per constant, returned to every caller; it has only final fields, so requests
     * cannot alter each other's body.
     */
    private final ErrorMessage msg;

    /**
     * Arguments come as code then status, but ErrorMessage takes status then code:
     * TRANSCEND_SMS_SEND_TIMES yields status 409 and code 0x5000 (20480).
     */
    HttpError(int code, int status, String msg) {
        this.msg = new ErrorMessage(status, code, msg);
    }

    /**
     * Sets the HTTP status on the response and returns the shared message for the caller to write;
     * it writes no body itself.
     */
    public ErrorMessage handle(HttpServletResponse resp){
        resp.setStatus(msg.getStatus());
        return msg;
    }

}
