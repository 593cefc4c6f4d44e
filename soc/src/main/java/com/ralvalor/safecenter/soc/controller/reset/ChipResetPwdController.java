/*
 * Serves the chip password-reset flow over HTTP: looking up a pending reset request, sending an
 * SMS verification code, submitting and resubmitting a reset request, and getting a dynamic
 * authorization code from a camouflage code. Each handler checks its required inputs, then passes
 * the chip ID from the inherited getChipID and RequestType.RESET_PWD to IChipProvider. The
 * provider's reply is mapped to an HttpError or returned as the response body. The injected
 * provider is the only shared member, and the handlers do not check the order in which they are
 * called.
 */
package com.ralvalor.safecenter.soc.controller.reset;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.safecenter.soc.controller.AbstractController;
import com.ralvalor.safecenter.soc.controller.HttpError;
import com.ralvalor.safecenter.soc.provider.chip.IChipProvider;
import com.ralvalor.safecenter.soc.provider.chip.bean.ChipRequestReq;
import com.ralvalor.safecenter.soc.provider.chip.bean.RequestType;
import com.ralvalor.safecenter.soc.provider.pojo.ResultBean;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述：芯片重置口令控制层
 *
 */
@RestController
public class ChipResetPwdController extends AbstractController {

    /**
     * Provider shared by every handler; each call made on it here carries RequestType.RESET_PWD.
     */
    @Resource
    private IChipProvider chipProvider;

    /**
     * 功能描述：查询重置口令请求
     *
     * @param dynamicCode 动态授权码
     * @param request
     * @param response
     * @return Object
     */
    @AopLog
    @RequestMapping(value = "/v1/password/reset/request/{dynamicCode}", method = RequestMethod.GET)
    public Object getResetRequest(@PathVariable String dynamicCode, HttpServletRequest request, HttpServletResponse response) {
        logger.debug("收到芯片重置口令请求");
        //校验参数是否为空
        if (StringUtils.isBlank(dynamicCode)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }
        //调用提供者方法获取重置口令请求
        Map<String, Object> result = chipProvider.getChipRequest(getChipID(request), dynamicCode, RequestType.RESET_PWD);
        // A null map and an empty map are treated the same, and both are answered with
        // NOT_RESET_PWD_REQUEST.
        if (null == result || result.isEmpty()) {
            logger.debug("没有芯片重置口令请求");
            return HttpError.NOT_RESET_PWD_REQUEST.handle(response);
        }
        logger.debug("获取芯片重置口令请求执行完成");
        return result;
    }

    /**
     * 功能描述：发送芯片重置口令短信验证码
     *
     * @param request
     * @return Object
     */
    @AopLog
    @RequestMapping(value = "/v1/password/reset/send/code", method = RequestMethod.POST)
    public Object sendResetSmsCode(HttpServletRequest request, HttpServletResponse response) {
        logger.debug("收到发送芯片重置口令短信验证码请求");
        //调用提供者方法发送短信验证码
        int result = chipProvider.sendUnlockOrResetSmsCode(getChipID(request), RequestType.RESET_PWD);
        // Codes 1 to 3 map to the send-limit, send-failure and no-bound-mobile errors; any other
        // value, e.g. 0, is taken as sent and returns null.
        switch (result) {
            case 1:
                logger.debug("发送芯片重置口令请求短信验证码结果：短信发送次数超限");
                return HttpError.TRANSCEND_SMS_SEND_TIMES.handle(response);
            case 2:
                logger.debug("发送芯片重置口令请求短信验证码结果：短信发送失败");
                return HttpError.FAIL_SEND_MESSAGE.handle(response);
            case 3:
                logger.debug("发送芯片重置口令请求短信验证码结果：芯片未绑定手机号");
                return HttpError.CHIP_NOT_BIND_MOBILE.handle(response);
            default:
                logger.debug("发送芯片重置口令短信验证码请求执行完成");
                return null;
        }
    }

    /**
     * 功能描述：提交芯片重置口令请求
     *
     * @param req
     * @param request
     * @return Object
     */
    @AopLog
    @RequestMapping(value = "/v1/password/reset/request", method = RequestMethod.POST)
    public Object subResetRequest(@RequestBody ChipRequestReq req, HttpServletRequest request, HttpServletResponse response) {
        logger.debug("收到提交芯片重置口令请求");
        //参数合法性校验
        if (null == req || StringUtils.isBlank(req.getDynamicCode()) || StringUtils.isBlank(req.getSmsCode())) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }
        //调用提供者方法提交重置口令请求
        ResultBean result = chipProvider.subUnlockOrResetRequest(getChipID(request), req, RequestType.RESET_PWD);
        // Code 1 means a rejected SMS code and 2 an already existing reset request; on any other
        // code only result.getInfo() is returned, not the whole ResultBean.
        switch (result.getResult()) {
            case 1:
                logger.debug("提交芯片重置口令请求执行结果：无效的短信验证码");
                return HttpError.INVALID_CODE.handle(response);
            case 2:
                logger.debug("提交芯片重置口令请求执行结果：重置口令请求已存在");
                return HttpError.RESET_REQUEST_ALREADY_EXIST.handle(response);
            default:
                logger.debug("提交芯片重置口令请求执行完成");
                return result.getInfo();
        }
    }

    /**
     * 功能描述：重新提交重置口令请求
     *
     * @param req
     * @param request
     * @return Object
     */
    @AopLog
    @RequestMapping(value = "/v1/password/reset/request/again", method = RequestMethod.POST)
    public Object againSubResetRequest(@RequestBody ChipRequestReq req, HttpServletRequest request, HttpServletResponse response) {
        logger.debug("收到重新提交芯片重置口令请求执行完成");
        //参数合法性校验
        if (null == req || StringUtils.isBlank(req.getDynamicCode())) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }
        //调用提供者方法
        ResultBean result = chipProvider.againSubUnlockOrResetRequest(getChipID(request), req.getDynamicCode(), RequestType.RESET_PWD);
        // Only code 2 is an error here; every other code, 1 included, returns the whole ResultBean
        // rather than just its info as the first submit does.
        switch (result.getResult()) {
            case 2:
                logger.debug("重新提交芯片重置口令请求执行结果：重置口令请求不存在");
                return HttpError.RESET_REQUEST_NOT_EXIST.handle(response);
            default:
                logger.debug("重新提交芯片重置口令请求执行完成");
                return result;
        }
    }


    /**
     * 功能描述：根据伪授权码获取动态授权码
     *
     * @param dynamicCode 动态授权码
     * @param camouflageCode 伪授权码
     * @param request
     * @param response
     * @return Object
     */
    @AopLog
    @RequestMapping(value = "/v1/password/reset/{dynamicCode}/{camouflageCode}", method = RequestMethod.GET)
    public Object getDynamicUnlockCode(@PathVariable("dynamicCode") String dynamicCode, @PathVariable("camouflageCode") String camouflageCode, HttpServletRequest request, HttpServletResponse response) {
        logger.debug("收到根据伪授权码获取动态授权码请求");
        if (StringUtils.isBlank(dynamicCode) || StringUtils.isBlank(camouflageCode)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }
        // Both codes go to the provider with the chip ID; a null or empty map gives
        // NOT_QUERY_DYNAMIC_AUTH_CODE, otherwise the map itself is the body.
        Map<String, Object> result = chipProvider.getDynamicUnlockOrResetCode(getChipID(request), dynamicCode, camouflageCode, RequestType.RESET_PWD);
        if (null == result || result.isEmpty()) {
            logger.debug("没有查询到动态授权码");
            return HttpError.NOT_QUERY_DYNAMIC_AUTH_CODE.handle(response);
        }
        logger.debug("根据伪授权码获取动态授权码请求执行完成");
        return result;
    }
}
