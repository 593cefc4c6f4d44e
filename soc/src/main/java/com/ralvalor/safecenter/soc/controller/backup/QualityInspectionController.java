/*
 * Exposes two quality-inspection HTTP endpoints that check the calling device and a backup card
 * through IQualityInspectionProvider. Both take the chip ID from the request via the inherited
 * getChipID and hand it to the provider. The provider's boolean or int reply is turned into an
 * HttpError response, and null is returned on success.
 */
package com.ralvalor.safecenter.soc.controller.backup;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.safecenter.soc.controller.AbstractController;
import com.ralvalor.safecenter.soc.controller.HttpError;
import com.ralvalor.safecenter.soc.provider.backup.IQualityInspectionProvider;
import com.ralvalor.safecenter.soc.provider.backup.bean.BackupCardInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述：质检环境的接口
 *
 */
@RestController
public class QualityInspectionController extends AbstractController {
	
	/**
	 * Injected provider that does all identity and card checks; this controller only validates
	 * input and maps the provider's answers to HTTP errors.
	 */
	@Autowired
	private IQualityInspectionProvider provider;
	
    /**
     * 功能描述：检测设备身份
     *
     * @param request
     * @param response
     * @return Object
     */
    @AopLog
    @RequestMapping(value = "/v1/backupCard/check/device", method = RequestMethod.GET)
    public Object checkDevice(HttpServletRequest request, HttpServletResponse response) {
        logger.debug("收到验证检测设备身份请求");
        // The card number checked here is the chip ID read from the request by the inherited
        // getChipID, not a request parameter.
        String cardNo = getChipID(request);
        if (!provider.checkDeviceIdentity(cardNo)) {
            logger.debug("验证检测设备身份失败，设备{}未授权", cardNo);
            return HttpError.DEVICE_NOT_AUTHORIZATION.handle(response);
        }
        logger.debug("验证检测设备身份通过");
        // A null return, with no HttpError handled, is how a passed check is reported.
        return null;
    }
    
    /**
     * 功能描述：判断备份卡是否可用
     *
     * @param sn
     * @param param 备份卡校验信息，备份校验码与恢复校验码只能传其一
     * @param request
     * @param response
     * @return Object
     */
    @AopLog
    @RequestMapping(value = "/v1/backupCard/check/{sn}", method = RequestMethod.POST)
    public Object checkBackupCard(@PathVariable String sn, @RequestBody BackupCardInfo param, HttpServletRequest request, HttpServletResponse response) {
        logger.debug("收到检测备份卡请求");
        // Exactly one of the backup code and the restore code must be non-blank: both blank or
        // both set are rejected, so bCode "A1" with rCode "" passes while "A1" with "B2" fails.
        if (StringUtils.isBlank(sn) || null == param
        		|| (StringUtils.isBlank(param.getbCode()) && StringUtils.isBlank(param.getrCode()))
        		|| (StringUtils.isNotBlank(param.getbCode()) && StringUtils.isNotBlank(param.getrCode()))) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }
        // The serial number from the path overwrites any sn sent in the body, so the provider
        // always sees the one from the URL.
        param.setSn(sn);
        int result = provider.checkBackupCard(getChipID(request), param);
        String resultMsg = "备份卡检测未通过，原因：{}";
        // Codes 1 to 5 each map to one HttpError; any other value, such as 0, falls to default and
        // counts as a passed check.
        switch (result) {
            case 1:
                logger.debug(resultMsg, "设备未授权");
                return HttpError.DEVICE_NOT_AUTHORIZATION.handle(response);
            case 2:
                logger.debug(resultMsg, "备份卡不存在");
                return HttpError.BACKUP_CARD_NOT_EXIST.handle(response);
            case 3:
            	logger.debug(resultMsg, "备份校验码不一致");
                return HttpError.BACKUP_CODE_NOT_ACCORDANCE.handle(response);
            case 4:
            	logger.debug(resultMsg, "恢复校验码不一致");
                return HttpError.RESTORE_CODE_NOT_ACCORDANCE.handle(response);
            case 5:
            	logger.debug(resultMsg, "备份卡已使用");
                return HttpError.BACKUP_CARD_ALREADY_USE.handle(response);
            default:
                logger.debug("检测备份卡成功，序列号={}", sn);
                return null;
        }
    }
    
}
