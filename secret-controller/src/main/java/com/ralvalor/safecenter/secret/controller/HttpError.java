/*
 * Catalog of API failures, each constant pairing an application error code, an HTTP status and a
 * snake_case message key. Codes 2 to 17 are general request errors. Larger codes put a group
 * number above the low byte and a detail number in the low byte. handle(response) sets the
 * constant's HTTP status on the servlet response and returns the constant's preset ErrorMessage.
 */
package com.ralvalor.safecenter.secret.controller;

import javax.servlet.http.HttpServletResponse;

/**
 * A code splits as group = code >> 8 and detail = code & 0xFF. For example, ENTITY_NOT_EXIST is 1
 * + (1 << 8) = 257 (group 1, detail 1), and BACKUP_CARD_NOT_EXIST is 48 << 8 = 12288 (group 48,
 * detail 0). The statuses used are 400, 403, 404, 405, 409 and 500.
 */
public enum HttpError {
    // 验证与芯片签名错
    VERIFY_WITH_CHIP_ERROR(2, 400, "verify_with_chip_error"),

    // 验证与同步公钥签名错
    VERIFY_WITH_SYNCPUB_ERROR(3, 400, "verify_with_sync_publicKey_error"),

    // 缺少请求参数
    MISSING_REQUIRED_PARAMETERS(4, 400, "missing_required_parameters"),

    // 参数非法
    ILLEGAL_REQUEST_PARAMETER(5, 400, "illegal_request_parameter"),

    // https url中携带的参数与数据源中参数不匹配
    URL_PARAM_NOT_MATCH_SOURCE(6, 400, "url_param_not_match_source"),

    // 业务数据中版本字段非法（相同的版本号、低版本好覆盖高版本号，业务数据可以看成一种版本）
    ILLEGAL_SOURCE_DATA_OF_VERSION(8, 400, "illegal_source_data_of_version"),

    // 服务内部错误
    SERVER_INTERNAL_EXCEPTION(9, 500, "server_internal_exception"),

    // 请求方法错误
    REQUEST_METHOD_NOT_SUPPORTED(16, 405,"request_method_not_supported"),

    // 头信息参数与数据源信息中参数不匹配
    HEAD_PARAM_NOT_MATCH_SOURCE(17, 400,"head_param_not_match_source"),

    /**
     * 实体操作相关错误
     */
    // 实体不存在
    ENTITY_NOT_EXIST(1 + (1 << 8), 404, "entity_not_exist"),

    // 操作实体的设备未归属于该实体
    OPERATE_DEVICE_NOT_IN_ENTITY(2 + (1 << 8), 403, "operate_device_not_in_entity"),

    // 设备已绑定了未解除绑定的实体
    DEVICE_ALREADY_BINDING_ENTITY(3 + (1 << 8), 403, "device_already_binding_entity"),

    // 不合法的实体创建操作
    DEVICE_OPERATE_ILLEGAL(5 + (1 << 8), 403, "device_operate_illegal"),

    // 添加设备前提条件错误：请求实体外部请求准备情况不存在
    ADD_REQINDEX_NOT_EXIST(6 + (1 << 8), 404, "add_reqIndex_not_exist"),

    /**
     * 实体群操作相关错误
     */
    // 操作实体群的实体未归属该实体群
    OPERATE_ENTITY_NOT_IN_PARTYGROUP(1 + (2 << 8), 403, "operate_entity_not_in_partygroup"),

    // 实体群不存在
    PARTYGROUP_NOT_EXIST(2 + (2 << 8), 404, "partygroup_not_exist"),

    // 实体群已存在
    PARTYGROUP_IS_EXIST(3 + (2 << 8), 403, "partygroup_is_exist"),

    // 不合法的实体群操作
    ENTITY_OPERATE_ILLEGAL(4 + (2 << 8), 403, "entity_operate_illegal"),

    /**
     * 实体操作相关错误
     */

    // 实体已存在
    ENTITY_IS_EXIST(1 + (7 << 8), 403, "entity_is_exist"),

    // 实体已绑定了其他的实体群，不能销毁
    ENTITY_CAN_NOT_DESTROY(1 + (18 << 8), 403, "entity_can_not_destroy"),

    // 实体已存在于某个实体群
    ENTITY_IS_ALREADY_IN_PARTYGROUP(1 + (27 << 8), 403, "entity_is_already_in_partygroup"),

    /**
     * 元数据相关错误
     */

    // 元数据不存在
    META_NOT_EXIST(1 + (34 << 8), 404, "meta_not_exist"),

    /**
     * 包装秘钥相关错误
     */

    // 包装秘钥不存在
    WRAPKEY_IS_NOT_EXIST(1 + (35 << 8), 404, "wrapKey_not_exist"),

    /**
     * 小组秘钥错误
     */
    // 小组秘钥不存在
    PGKEY_IS_NOT_EXIS(1 + (36 << 8), 404, "pgkey_not_exist"),

    /**
     * 证书相关错误
     */

    // 证书不存在
    CERT_NOT_EXIST(1 + (38 << 8), 404, "cert_not_exist"),

    /**
     * 同步密钥对错误
     */
    // 同步密钥对不存在
    SYNC_PAIR_NOT_EXIST(1 + (39 << 8), 404, "sync_pair_not_exist"),

    /**
     * 本地秘钥不存在
     */
    LOCAL_KEY_NOT_EXIST(1 + (41 << 8), 404, "key_not_exist"),
    ENC_CERT_NOT_EXIST(2 + (41 << 8), 404, "enc_cert_not_exist"),
    ENC_CERT_ERROR(2 + (41 << 8), 404, "enc_cert_error"),

    /**
     * Group 41 continues with detail 3, so this code is 3 + 10496 = 10499, sent with status 403.
     */
    SOURCE_DATA_ILLEGAL(3 + (41 << 8), 403, "source_data_illegal"),

    ILLEGAL_OP_CODE(4 + (41 << 8), 403, "illegal_op_code"),

    // kek已存在
    KEK_ALREADY_EXIST(5 + (41 << 8), 403, "kek_already_exist"),

    /**
     * Groups 45 and 46 each hold one detail, giving codes 11521 and 11777.
     */
    DEVICE_NOT_FORCE_ADD(1 + (45 << 8), 403, "device_not_force_add"),
    SYNC_REQINDEX_NOT_EXIST(1 + (46 << 8), 404, "sync_reqIndex_not_exist"),
    /**
     * 没有实体群的错误
     */
    ENTITY_NOT_IN_ANY_PARTYGROUP(1 + (25 << 8), 404, "entity_not_in_any_partygroup"),

    /**
     * 备份卡相关错误
     */
    // 备份卡不存在
    BACKUP_CARD_NOT_EXIST(48<<8, 404, "backup_card_not_exist"),

    // 无效的备份卡
    INVALID_BACKUP_CARD((48<<8) + 1, 400, "invalid_backup_card"),

    // 备份卡还未使用(未生成备份公钥)
    BACKUP_CARD_NOT_USE((48<<8) + 2, 400, "backup_card_not_use"),

    // 备份卡已使用
    BACKUP_CARD_ALREADY_USE((48<<8) + 3, 409, "backup_card_already_use"),
    // 校验码不相符
    CHECK_CODE_DISACCORD((48<<8) + 4, 400, "check_code_disaccord"),

    // 备份设备与备份卡未绑定关系
    NOT_BIND_BACKUP_CARD((48<<8) + 5, 404, "not_bind_backup_card"),

    // 备份设备与恢复设备相同
    BA_DEV_AND_RES_DEV_NOT_SAME((48<<8) + 6, 403, "ba_dev_and_res_dev_not_same"),

    // 设备已恢复密钥成功(已导出同步密钥)
    DEV_ALREADY_RESTORE_SUCCESS((48<<8) + 7, 400, "dev_already_restore_success"),

    //恢复设备未生成kek密钥
    RESTORE_DEV_KEK_NOT_EXIST((48<<8) + 8, 404, "restore_dev_kek_not_exist"),

    //备份公钥密文中的备份设备与对应的恢复公钥的恢复设备不相等
    DEV_KEK_NOT_RELATION((48<<8) + 9, 403, "dev_kek_not_relation"),

    //恢复设备未生成kek密钥
    RES_DEV_KEK_NOT_EXIST(49<<8, 404, "res_dev_kek_not_exist"),

    // 恢复设备上传恢复密钥时附带的公钥字段(kek)与生成备份时提交的恢复公钥不一致
    DEV_KEK_NOT_MATCH((49<<8) + 1, 403, "dev_kek_not_match"),

    /**
     * Group 49 uses hex detail offsets after its first two codes, 12544 and 12545: 0x20, 0x40 to
     * 0x42 and 0x60 to 0x61 give 12576, 12608 to 12610 and 12640 to 12641.
     */
    BA_DEV_AND_BA_CARD_NOT_BIND((49<<8) + 0x20, 400, "ba_dev_and_ba_card_not_bind"),

    RES_DEV_AND_BA_CARD_NOT_RELATION((49<<8) + 0x40, 400, "res_dev_and_ba_card_not_relation"),

    BA_RES_DEV_NOT_RESTORE_RELATION((49<<8) + 0x41, 400, "ba_res_dev_not_restore_relation"),

    REGION_NOT_IN_RESTORE_SCOPE((49<<8) + 0x42, 400, "region_not_in_restore_scope"),

    NOT_QUERY_STAY_RESTORE_REGION((49<<8) + 0x60, 404, "not_query_stay_restore_region"),

    NOT_QUERY_RES_DEV_ENC_KEK((49<<8) + 0x61, 404, "not_query_res_dev_enc_kek");

        /**
         * One message per constant, shared by every handle call; ErrorMessage has only final
         * fields, so no caller can change it.
         */
        private final ErrorMessage msg;

    /**
     * Constants list code before status, but ErrorMessage takes status first, so the arguments are
     * reordered here. Swapping them would report, for example, 257 as the HTTP status of
     * ENTITY_NOT_EXIST.
     */
    HttpError(int code, int status, String msg) {
        this.msg = new ErrorMessage(status, code, msg);
    }

    /**
     * Mutates the given response by setting its status, then returns the shared message. A null
     * response throws NullPointerException.
     */
    public ErrorMessage handle(HttpServletResponse resp) {
        resp.setStatus(msg.getStatus());
        return msg;
    }

}
