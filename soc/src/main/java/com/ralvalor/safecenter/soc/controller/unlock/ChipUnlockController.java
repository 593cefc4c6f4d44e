/*
 * REST endpoints for the chip unlock flow: sending an SMS code, submitting and resubmitting an
 * unlock request, reading the pending request, and turning a camouflage code into a dynamic unlock
 * code. Each handler checks its inputs, takes the chip ID from the HTTP request through the
 * inherited getChipID, and calls IChipProvider with RequestType.UNLOCK_CHIP. Provider results are
 * then mapped to HttpError responses through handle(resp). Only the injected provider is shared
 * between handlers.
 */
package com.ralvalor.safecenter.soc.controller.unlock;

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

@RestController
public class ChipUnlockController extends AbstractController {
	
	/**
	 * Injected by the container; this provider is the only collaborator, and no handler keeps
	 * state of its own.
	 */
	@Resource
	private IChipProvider chipProvider;
	
	@AopLog
	@RequestMapping(value = "/v1/chip/unlock/request/{dynamicCode}", method = RequestMethod.GET)
	public Object getUnlockRequest(@PathVariable String dynamicCode, HttpServletRequest req, HttpServletResponse resp) {
		logger.debug("收到获取芯片解锁码请求");
		// isBlank rejects null, empty and whitespace-only codes before the provider is reached.
		if (StringUtils.isBlank(dynamicCode)) {
			return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
		}
		
		// The chip identity comes from the request, not from the path; the path supplies only the
		// dynamic code.
		Map<String, Object> result = chipProvider.getChipRequest(getChipID(req), dynamicCode, RequestType.UNLOCK_CHIP);
		// A null result and an empty map are both answered as "no unlock request" rather than as
		// an empty success.
		if (null == result || result.isEmpty()) {
			logger.debug("没有芯片解锁请求");
			return HttpError.NOT_CHIP_UNLOCK_REQUEST.handle(resp);
		}
		logger.debug("获取芯片解锁码请求执行完成");
		return result;
	}
	
	@AopLog
	@RequestMapping(value = "/v1/chip/unlock/send/code", method = RequestMethod.POST)
	public Object sendUnlockSmsCode(HttpServletRequest req, HttpServletResponse resp) {
		logger.debug("收到发送芯片解锁短信验证码请求");
		int result = chipProvider.sendUnlockOrResetSmsCode(getChipID(req), RequestType.UNLOCK_CHIP);
		// Provider result codes are 1 for the send limit reached, 2 for a failed send and 3 for a
		// chip with no bound mobile number; any other value, such as 0, falls through as success.
		switch (result) {
		case 1:
			logger.debug("发送芯片解锁请求短信验证码结果：短信发送次数超限");
			return HttpError.TRANSCEND_SMS_SEND_TIMES.handle(resp);
		case 2:
			logger.debug("发送芯片解锁请求短信验证码结果：短信发送失败");
			return HttpError.FAIL_SEND_MESSAGE.handle(resp);
		case 3:
			logger.debug("发送芯片解锁请求短信验证码结果：芯片未绑定手机号");
			return HttpError.CHIP_NOT_BIND_MOBILE.handle(resp);
		}
		logger.debug("发送芯片解锁短信验证码请求执行完成");
		// Success carries no body.
		return null;
	}
	
	@AopLog
    @RequestMapping(value = "/v1/chip/unlock/request", method = RequestMethod.POST)
    public Object subUnlockRequest(@RequestBody ChipRequestReq req, HttpServletRequest request, HttpServletResponse resp) {
        logger.debug("收到提交芯片解锁请求");
		// Both the dynamic code and the SMS code must be non-blank for a first submission.
		if (null == req || StringUtils.isBlank(req.getDynamicCode()) || StringUtils.isBlank(req.getSmsCode())) {
			return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
		}
		
		ResultBean result = chipProvider.subUnlockOrResetRequest(getChipID(request), req, RequestType.UNLOCK_CHIP);
        // Code 1 means the SMS code was rejected and 2 means a request already exists; any other
        // code returns only the bean's info payload.
        switch (result.getResult()) {
        case 1:
        	logger.debug("提交芯片解锁请求执行结果：无效的短信验证码");
        	return HttpError.INVALID_CODE.handle(resp);
        case 2:
        	logger.debug("提交芯片解锁请求执行结果：解锁请求已存在");
        	return HttpError.UNLOCK_REQUEST_ALREADY_EXIST.handle(resp);
        }	
        logger.debug("提交芯片解锁请求执行完成");
        return result.getInfo();
    }
	
	@AopLog
    @RequestMapping(value = "/v1/chip/unlock/request/again", method = RequestMethod.POST)
    public Object againSubUnlockRequest(@RequestBody ChipRequestReq req, HttpServletRequest request, HttpServletResponse resp) {
        logger.debug("收到重新提交芯片解锁请求执行完成");
		// Resubmission needs only the dynamic code; no SMS code is checked here.
		if (null == req || StringUtils.isBlank(req.getDynamicCode())) {
			return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
		}
		
		ResultBean result = chipProvider.againSubUnlockOrResetRequest(getChipID(request), req.getDynamicCode(), RequestType.UNLOCK_CHIP);
		// Only code 2 is mapped to an error, and on success the whole ResultBean is returned
		// rather than its info alone.
		switch (result.getResult()) {
        case 2:
        	logger.debug("重新提交芯片解锁请求执行结果：解锁请求不存在");
        	return HttpError.UNLOCK_REQUEST_NOT_EXIST.handle(resp);
        }
        logger.debug("重新提交芯片解锁请求执行完成");
		return result;
	}
	
	@AopLog
    @RequestMapping(value = "/v1/chip/unlock/{dynamicCode}/{camouflageCode}", method = RequestMethod.GET)
    public Object getDynamicUnlockCode(@PathVariable("dynamicCode") String dynamicCode, @PathVariable("camouflageCode") String camouflageCode, HttpServletRequest request, HttpServletResponse resp) {
        logger.debug("收到根据伪解锁码获取动态解锁码请求");
		// Both path segments must be non-blank.
		if (StringUtils.isBlank(dynamicCode) || StringUtils.isBlank(camouflageCode)) {
			return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
		}
		
		Map<String, Object> result = chipProvider.getDynamicUnlockOrResetCode(getChipID(request), dynamicCode, camouflageCode, RequestType.UNLOCK_CHIP);
		// A null or empty map means no dynamic code matched this chip and camouflage code.
		if (null == result || result.isEmpty()) {
			logger.debug("没有查询到动态解锁码");
			return HttpError.NOT_QUERY_DYNAMIC_UNLOCK_CODE.handle(resp);
		}
		logger.debug("根据伪解锁码获取动态解锁码请求执行完成");
		return result;
	}
}
