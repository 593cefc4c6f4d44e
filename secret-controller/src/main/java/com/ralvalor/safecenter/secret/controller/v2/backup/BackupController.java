/*
 * Serves the device backup-card endpoints under /api/v2/backup: finding the card bound to a chip,
 * checking a card by serial and check code, uploading a KEK encrypted with the card's public key,
 * and unbinding. Each handler validates its input, delegates to the injected BackupProvider, and
 * maps the provider's integer result code to one of two outcomes. A failure becomes an HttpError
 * written through the HttpServletResponse; success returns a body. The two POST handlers also
 * require the body to pass verifyWithSN from the base controller before the provider is called. In
 * every switch, codes without their own case fall to default and are handled as success.
 */
package com.ralvalor.safecenter.secret.controller.v2.backup;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.provider.backup.BackupProvider;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BackupController extends AbstractController {
    /**
     * Performs every backup-card lookup and state change; the controller itself keeps no state
     * between requests.
     */
    @Autowired
    private BackupProvider backupProvider;

    @AopLog
    @RequestMapping(value = "/api/v2/backup/bind", consumes = MediaType
            .APPLICATION_JSON_VALUE, method = RequestMethod.GET)
    public Object queryBindBackupCard(HttpServletRequest req, HttpServletResponse resp) {
        logger.debug("收到查询设备已绑定备份卡请求");

        // The chip serial is read from the request by the base-class helper. A blank value,
        // including whitespace only, ends the request with MISSING_REQUIRED_PARAMETERS before the
        // provider is queried.
        String chipSn = getSn(req);
        if (StringUtils.isBlank(chipSn)) {
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }

        // A null or blank serial from the provider means no card is bound to this chip.
        String sn = backupProvider.querySnByChipSn(chipSn);
        if (StringUtils.isBlank(sn)) {
            logger.debug("{}未绑定备份卡", chipSn);
            return HttpError.NOT_BIND_BACKUP_CARD.handle(resp);
        }

        // The success body is a one-entry map, so the client gets a JSON object with a single "sn"
        // key holding the bound card's serial.
        Map<String, Object> result = new HashMap<>();
        result.put("sn", sn);

        logger.debug("查询设备已绑定备份卡执行完成");
        return result;
    }


    @AopLog
    @RequestMapping(value = "/api/v2/backup/check/{bSn}/{bCode}/status", consumes
            = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
    public Object checkBackupCardStatus(@PathVariable(value = "bSn") String bSn,
                                        @PathVariable(value = "bCode") String bCode,
                                        HttpServletResponse resp) {
        logger.debug("收到检测备份卡状态请求");
        if (StringUtils.isBlank(bSn) || StringUtils.isBlank(bCode)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }

        // The ResultBean carries a numeric code and an info payload; on success only getInfo() is
        // returned, not the code itself.
        ResultBean result = backupProvider.checkBackupCardStatus(bSn, bCode);
        // 如果不是正常（可用）则打印日志并返回错误信息，否则将result返回即可
        switch (result.getCode()) {
            case 2:
                // 备份卡不存在
                logger.debug("{}备份卡状态检测结果：备份卡不存在", bSn);
                return HttpError.BACKUP_CARD_NOT_EXIST.handle(resp);
            case 3:
                // 无效的备份卡
                logger.debug("{}备份卡状态检测结果：无效的备份卡", bSn);
                return HttpError.INVALID_BACKUP_CARD.handle(resp);
            case 4:
                // 备份卡已使用
                logger.debug("{}备份卡状态检测结果：备份卡已使用", bSn);
                return HttpError.BACKUP_CARD_ALREADY_USE.handle(resp);
            case 5:
                // 校验码不一致
                logger.debug("{}备份卡状态检测结果：校验码不一致", bSn);
                return HttpError.CHECK_CODE_DISACCORD.handle(resp);
            // Any code other than 2 to 5 lands here, so for example both code 1 and code 6 return
            // the info payload as a usable card.
            default:
                // 备份卡可用
                logger.debug("检测备份卡状态请求执行完成");
                return result.getInfo();
        }
    }

    /*
    * 上传备份卡公钥加密的kek
    * */
    @AopLog
    @RequestMapping(value = "/api/v2/backup/upload/kek", consumes = MediaType
            .APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    public Object uploadKek(@RequestBody SourceDataStruct baKek,
                            HttpServletResponse resp)
            throws JSONException {
        logger.debug("收到上传备份卡公钥加密Kek请求");
        Object obj;
        // A null body is rejected before verification, so verifyWithSN is never handed null.
        if (null == baKek) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // 消息源验证
        if (!verifyWithSN(baKek)) {
            return HttpError.VERIFY_WITH_CHIP_ERROR.handle(resp);
        }
        // 上传kek核心处理
        int result = backupProvider.doUploadKek(baKek);

        // 如果不是正常（可用）则打印日志并返回错误信息，否则返回null
        switch (result) {
            // Upload treats only codes 2, 3 and 4 as failures; code 5, a check-code mismatch in
            // the status check, has no case here and reaches default.
            case 2:
                // 备份卡不存在
                logger.debug("上传备份卡公钥加密的kek：备份卡不存在");
                obj = HttpError.BACKUP_CARD_NOT_EXIST.handle(resp);
                break;
            case 3:
                // 无效的备份卡
                logger.debug("上传备份卡公钥加密的kek：无效的备份卡");
                obj = HttpError.INVALID_BACKUP_CARD.handle(resp);
                break;
            case 4:
                // 备份卡已使用
                logger.debug("上传备份卡公钥加密的kek：备份卡已使用");
                obj = HttpError.BACKUP_CARD_ALREADY_USE.handle(resp);
                break;
            default:
                logger.debug("上传备份卡公钥加密Kek请求执行完成");
                // Success returns null, so this handler supplies no body object on success.
                obj = null;
                break;
        }

        return obj;
    }

    /*
    * 解绑备份卡
    * */
    @AopLog
    @RequestMapping(value = "/api/v2/backup/unbind", consumes = MediaType
            .APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    public Object unbindBackupCard(@RequestBody SourceDataStruct unbindInfo,
                                   HttpServletRequest req, HttpServletResponse resp)
            throws JSONException {
        logger.debug("收到解绑备份卡请求");
        Object obj;

        if (null == unbindInfo) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // 消息源验证
        if (!verifyWithSN(unbindInfo)) {
            return HttpError.VERIFY_WITH_CHIP_ERROR.handle(resp);
        }

        // Unbinding uses its own failure codes: 2, 6 and 7. Any other value, including codes that
        // upload or the status check treat as errors, is reported as success.
        int result = backupProvider.unbindBackupCard(unbindInfo);

        // 如果不是正常则打印日志并返回错误信息，否则返回null
        switch (result) {
            case 2:
                // 备份卡不存在
                logger.debug("解绑备份卡结果：备份卡不存在");
                obj = HttpError.BACKUP_CARD_NOT_EXIST.handle(resp);
                break;
            case 6:
                // 备份卡未使用
                logger.debug("解绑备份卡结果：备份卡未使用");
                obj = HttpError.BACKUP_CARD_NOT_USE.handle(resp);
                break;
            case 7:
                // 未绑定备份卡
                logger.debug("解绑备份卡结果：未绑定备份卡");
                obj = HttpError.NOT_BIND_BACKUP_CARD.handle(resp);
                break;
            default:
                logger.debug("解绑备份卡请求执行完成");
                obj = null;
                break;
        }

        return obj;
    }
}
