/*
 * Serves the requesting chip's identity record and manages the binding between that chip and a
 * mobile number through SMS-code endpoints. The chip ID and SN are read from the request by
 * AbstractController helpers, and all lookups, sends and writes go through the injected provider.
 * Bind and change handlers read a MsgCodeBean for the chip from the provider and reject the
 * request unless its code and mobile match the body. Plain handlers return an HttpError result or
 * an empty string, force and unbind handlers write errors through renderError, and multi handlers
 * answer with a ResultBean.
 */
package com.ralvalor.safecenter.soc.controller.userinfo;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.safecenter.soc.controller.AbstractController;
import com.ralvalor.safecenter.soc.controller.HttpError;
import com.ralvalor.safecenter.soc.core.Constants;
import com.ralvalor.safecenter.soc.provider.pojo.ResultBean;
import com.ralvalor.safecenter.soc.provider.userinfo.IUserInfoProvider;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.MobileReqBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.MsgCodeBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.UserInfoBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.UserInfoRepBean;

import java.util.HashMap;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * UserInfo Controller
 */

@RestController
public class UserinfoController extends AbstractController{
    /**
     * Provider behind every chip and mobile lookup, SMS send and bind write in this controller;
     * apart from inherited members, this is the only field the handlers share.
     */
    @Resource
    private IUserInfoProvider userInfoProvider;

    /**
     * Returns the provider's UserInfoRepBean for the request's chip as the body, or the
     * IDENTIFY_NOT_EXIST error result when the provider returns null.
     */
    @AopLog
    @RequestMapping(value = "/v1/identify", method = RequestMethod.GET)
    public Object getIdentify(HttpServletRequest request, HttpServletResponse response){
        logger.debug("获取芯片对应的身份信息请求");
        UserInfoRepBean bean = userInfoProvider.queryUserInfoByChipNo(getChipID(request));
        if(bean == null){
            // getChipID is called a second time here only to put the ID into the log line.
            logger.debug("为获取到芯片对应的身份信息 chipID："+getChipID(request));
            return HttpError.IDENTIFY_NOT_EXIST.handle(response);
        }
        logger.debug("获取芯片对应的身份执行成功");
        return bean;
    }

    /**
     * Sends a bind code only for a chip that has no mobile bound yet; the body must carry a
     * non-blank mobile that also passes checkMobile.
     */
    @AopLog
    @RequestMapping(value = "/v1/mobile/send/code", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    public Object sendMsg(HttpServletRequest request, HttpServletResponse resp, @RequestBody MobileReqBean reqBean){
        logger.debug("开始发送绑定手机号验证码请求");
        // A null body and a blank mobile are both reported as missing parameters; a mobile of only
        // spaces stops here, before any format check.
        if(reqBean == null || StringUtils.isBlank(reqBean.getMobile())){
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        String mobile = reqBean.getMobile();
        if(!checkMobile(mobile)){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // A chip that already has a mobile is refused before any SMS goes out; sendModifyCode is
        // the send endpoint that accepts a bound chip.
        if(userInfoProvider.existBindMobile(getChipID(request))) {
            logger.debug("发送绑定手机号验证码失败, 芯片已绑定手机号");
            return HttpError.CHIP_ALREADY_BIND_MOBILE.handle(resp);
        }
        // The provider reports the outcome as an int: 1 means the send limit was reached, 2 a
        // failed send, 3 an unbound chip; any other value, including 0, counts as success and
        // returns an empty string.
        int result = userInfoProvider.sendMsgCodeBind(getChipID(request), mobile);
        switch (result){
            case 1:
                logger.debug("发送绑定手机号短信验证码结果：短信发送次数超限");
                return HttpError.TRANSCEND_SMS_SEND_TIMES.handle(resp);
            case 2:
                logger.debug("发送绑定手机号短信验证码结果：短信发送失败");
                return HttpError.FAIL_SEND_MESSAGE.handle(resp);
            case 3:
                logger.debug("发送绑定手机号短信验证码结果：芯片未绑定手机号");
                return HttpError.CHIP_NOT_BIND_MOBILE.handle(resp);
            default:
                logger.debug("发送绑定手机号验证码执行成功");
                return "";

        }
    }

    /**
     * Binds the body's mobile to the request's chip after verifying the code read back with
     * getMsgCodeBind, the counterpart of sendMsgCodeBind used by the bind send endpoints.
     */
    @AopLog
    @RequestMapping(value = "/v1/mobile/bind", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.PUT)
    public Object bindMobile(HttpServletRequest request, HttpServletResponse resp, @RequestBody MobileReqBean reqBean){
        logger.debug("开始处理绑定手机号请求");
        // Both smsCode and mobile are required; either one null or blank stops the request with
        // MISSING_REQUIRED_PARAMETERS.
        if(reqBean == null || StringUtils.isBlank(reqBean.getSmsCode()) || StringUtils.isBlank(reqBean.getMobile())){
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        if(!checkMobile(reqBean.getMobile())){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // 检查[手机号绑定芯片数量不能超过设置的阀值]
        if(userInfoProvider.checkMobileBindChipCount(reqBean.getMobile())) {
            // A true result from checkMobileBindChipCount means the mobile has hit
            // Constants.MOBILE_BIND_CHIP_COUNT chips; because this runs before the code lookup, an
            // over-limit mobile is rejected without reading the stored code.
            logger.debug("绑定手机号失败，原因： 手机号绑定芯片数量达到最大上限值：{}", Constants.MOBILE_BIND_CHIP_COUNT);
            return HttpError.MOBILE_BIND_CHIP_COUNT_OVERRUN.handle(resp);
        }
        // The code is looked up by chip ID, not by mobile, so the stored bean also records which
        // mobile the code was sent to.
        MsgCodeBean codeBean = userInfoProvider.getMsgCodeBind(getChipID(request));
        // The null test short-circuits before getCode, so a chip with no stored code gets
        // INVALID_CODE rather than an exception; the comparison is exact and case-sensitive
        // through String.equals.
        if(codeBean == null || !codeBean.getCode().equals(reqBean.getSmsCode())){
            logger.debug("绑定手机号失败，验证码无效 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            return HttpError.INVALID_CODE.handle(resp);
        }
        // 验证[绑定手机号一致性]
        if(!codeBean.getMobile().equals(reqBean.getMobile())){
            // Comparing the stored mobile stops a code sent to one number from binding another;
            // for example, a code sent to number A with number B in the body ends in
            // MOBILE_NOT_ACCORDANCE.
            logger.debug("绑定手机号失败，手机号不一致 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            return HttpError.MOBILE_NOT_ACCORDANCE.handle(resp);
        }
        // The record to store combines the chip ID and SN from the request with the mobile that
        // has just been verified.
        UserInfoBean bean = new UserInfoBean();
        bean.setChipId(getChipID(request));
        bean.setMobile(reqBean.getMobile());
        bean.setSn(getSN(request));
        // Nothing returned by doBindMobile is inspected; the handler reports success once the call
        // returns.
        userInfoProvider.doBindMobile(bean);
        logger.debug("强制绑定手机号执行成功");
        return "";
    }

    // 强制绑定手机号
    @AopLog
    @RequestMapping(value = "/v1/mobile/bind/force", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.PUT)
    public void bindMobileForce(HttpServletRequest request, HttpServletResponse response, @RequestBody MobileReqBean reqBean){
        // Unlike bindMobile, this path skips the mobile-bind-count limit and writes with
        // doBindMobileForce; being void, it writes errors into the response with renderError.
        logger.debug("开始处理强制绑定手机号请求");
        if(reqBean == null || StringUtils.isBlank(reqBean.getSmsCode()) || StringUtils.isBlank(reqBean.getMobile())){
            // Each renderError call is followed by return so that no later check and no bind write
            // run after an error has been written.
            renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
            return;
        }
        if(!checkMobile(reqBean.getMobile())){
            renderError(response, HttpError.ILLEGAL_REQUEST_PARAMETER);
            return;
        }
        MsgCodeBean codeBean = userInfoProvider.getMsgCodeBind(getChipID(request));
        if(codeBean == null || !codeBean.getCode().equals(reqBean.getSmsCode())){
            logger.debug("强制绑定手机号失败，验证码无效 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            renderError(response, HttpError.INVALID_CODE);
            return;
        }
        // 验证[绑定手机号一致性]
        if(!codeBean.getMobile().equals(reqBean.getMobile())){
            logger.debug("强制绑定手机号失败，手机号不一致 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            renderError(response, HttpError.MOBILE_NOT_ACCORDANCE);
            return;
        }
        UserInfoBean bean = new UserInfoBean();
        bean.setChipId(getChipID(request));
        bean.setMobile(reqBean.getMobile());
        bean.setSn(getSN(request));
        // On success this method writes nothing to the response itself.
        userInfoProvider.doBindMobileForce(bean);
        logger.debug("强制绑定手机号执行成功");
        return;
    }

    /**
     * Sends a change code only for a chip that exists, already has a mobile bound, and is not
     * already linked to the requested mobile.
     */
    @AopLog
    @RequestMapping(value = "/v1/mobile/modify/send/code", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    public Object sendModifyCode(HttpServletRequest request, HttpServletResponse resp, @RequestBody MobileReqBean reqBean){
        logger.debug("开始处理发送更换手机号验证码请求");
        if(reqBean == null || StringUtils.isBlank(reqBean.getMobile())){
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        String mobile = reqBean.getMobile();
        if(!checkMobile(mobile)){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // 验证[芯片绑定][注册手机号绑定][注册手机号一致性]
        if(!userInfoProvider.existChip(getChipID(request))) {
            // The nested checks run in order existChip, existBindMobile, existMobileRelation, each
            // only after the previous one passes; a missing chip reports CHIP_NOT_EXIST and the
            // later checks are not run.
            logger.debug("发送更换手机号短信验证码失败，原因： 芯片不存在");
            return HttpError.CHIP_NOT_EXIST.handle(resp);
        } else {
            if(!userInfoProvider.existBindMobile(getChipID(request))){
                logger.debug("发送更换手机号短信验证码失败，原因： 芯片未绑定手机号");
                return HttpError.CHIP_NOT_BIND_MOBILE.handle(resp);
            } else {
                // existMobileRelation returning true means the requested number is already tied to
                // this chip, so changing to it is refused with MOBILE_ALREADY_BIND.
                if(userInfoProvider.existMobileRelation(getChipID(request),mobile)){
                    logger.debug("发送更换手机号短信验证码失败，原因：手机号已绑定当前芯片,[chipId={},mobile={}]",getChipID(request),mobile);
                    return HttpError.MOBILE_ALREADY_BIND.handle(resp);
                }
            }
        }

        // The change send has no case 3; any value other than 1 or 2 counts as success.
        int result = userInfoProvider.sendMsgCodeChange(getChipID(request),mobile);
        switch (result){
            case 1:
                logger.debug("发送更换手机号短信验证码结果：短信发送次数超限");
                return HttpError.TRANSCEND_SMS_SEND_TIMES.handle(resp);
            case 2:
                logger.debug("发送更换手机号短信验证码结果：短信发送失败");
                return HttpError.FAIL_SEND_MESSAGE.handle(resp);
            default:
                logger.debug("发送更换手机号验证码执行成功");
                return "";
        }
    }

    /**
     * Replaces the chip's mobile with the body's mobile after checking the code read with
     * getMsgCodeChange, the counterpart of sendMsgCodeChange, rather than the bind code.
     */
    @AopLog
    @RequestMapping(value = "/v1/mobile/modify", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.PUT)
    public Object modifyMobile(HttpServletRequest request, HttpServletResponse resp, @RequestBody MobileReqBean reqBean){
        logger.debug("开始处理更换手机号请求");
        if(reqBean == null || StringUtils.isBlank(reqBean.getSmsCode()) || StringUtils.isBlank(reqBean.getMobile())){
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        if(!checkMobile(reqBean.getMobile())){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // 检查[手机号绑定芯片数量不能超过设置的阀值]
        if(userInfoProvider.checkMobileBindChipCount(reqBean.getMobile())) {
            logger.debug("更换手机号失败，原因：  手机号绑定芯片数量达到最大上限值：{}", Constants.MOBILE_BIND_CHIP_COUNT);
            return HttpError.MOBILE_BIND_CHIP_COUNT_OVERRUN.handle(resp);
        }
        // Because this reads the change code, the code checked here pairs with the change send
        // endpoints, not with sendMsgCodeBind.
        MsgCodeBean codeBean = userInfoProvider.getMsgCodeChange(getChipID(request));
        if(codeBean == null || !codeBean.getCode().equals(reqBean.getSmsCode())){
            logger.debug("更换手机号失败，验证码无效 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            return HttpError.INVALID_CODE.handle(resp);
        }
        // 验证[绑定手机号一致性]
        if(!codeBean.getMobile().equals(reqBean.getMobile())){
            logger.debug("更换手机号失败，手机号不一致 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            return HttpError.MOBILE_NOT_ACCORDANCE.handle(resp);
        }
        UserInfoBean bean = new UserInfoBean();
        bean.setChipId(getChipID(request));
        bean.setMobile(reqBean.getMobile());
        bean.setSn(getSN(request));
        // doChangeMobile receives the same chip ID, mobile and SN fields that a bind sends.
        userInfoProvider.doChangeMobile(bean);
        logger.debug("更换手机号执行成功");
        return "";
    }

    // 强制更换手机号
    @AopLog
    @RequestMapping(value = "/v1/mobile/modify/force", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.PUT)
    public void modifyMobileForce(HttpServletRequest request, HttpServletResponse response, @RequestBody MobileReqBean reqBean){
        // Force change: the same checks as modifyMobile minus the mobile-bind-count limit, with
        // errors written through renderError and doChangeMobileForce as the write.
        logger.debug("开始处理发送强制更换手机号验证码请求");
        if(reqBean == null || StringUtils.isBlank(reqBean.getSmsCode()) || StringUtils.isBlank(reqBean.getMobile())){
            renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
            return;
        }
        if(!checkMobile(reqBean.getMobile())){
            renderError(response, HttpError.ILLEGAL_REQUEST_PARAMETER);
            return;
        }
        MsgCodeBean codeBean = userInfoProvider.getMsgCodeChange(getChipID(request));
        if(codeBean == null || !codeBean.getCode().equals(reqBean.getSmsCode())){
            logger.debug("强制更换手机号失败，验证码无效 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            renderError(response, HttpError.INVALID_CODE);
            return;
        }
        // 验证[绑定手机号一致性]
        if(!codeBean.getMobile().equals(reqBean.getMobile())){
            logger.debug("强制更换手机号失败，手机号不一致 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            renderError(response, HttpError.MOBILE_NOT_ACCORDANCE);
            return;
        }
        UserInfoBean bean = new UserInfoBean();
        bean.setChipId(getChipID(request));
        bean.setMobile(reqBean.getMobile());
        bean.setSn(getSN(request));
        // On success nothing is written to the response here.
        userInfoProvider.doChangeMobileForce(bean);
        logger.debug("发送强制更换手机号验证码执行成功");
    }

    // 删除指定手机号与当前芯片绑定关系
    @AopLog
    @RequestMapping(value = "/v1/mobile/unbind", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.PUT)
    public void delMobile(HttpServletRequest request, HttpServletResponse response, @RequestBody MobileReqBean reqBean){
        // Removes only the link between the request's chip and the body's mobile; no SMS code is
        // required, only a mobile that passes checkMobile.
        logger.debug("开始处理删除指定手机号与当前芯片绑定关系请求");
        if(!checkMobile(reqBean.getMobile())){
            renderError(response, HttpError.ILLEGAL_REQUEST_PARAMETER);
            return;
        }
        // The outcome of delMobile is not inspected; success is logged whenever the call returns.
        userInfoProvider.delMobile(getChipID(request), reqBean.getMobile());
        logger.debug("删除指定手机号与当前芯片绑定关系执行成功");
    }

    /**
     * (新)发送绑定手机号验证码请求
     * @param reqBean
     * @return
     */
    @AopLog
    @RequestMapping(value = "/v1/mobile/multi/send/code", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    public Object sendBindCodeMulti(HttpServletRequest request, HttpServletResponse resp, @RequestBody MobileReqBean reqBean){
        // Like sendMsg, but a mobile already at the chip limit gets a normal ResultBean with
        // result 1 and info holding count, instead of an HttpError; with a limit of 3 the body
        // carries result 1 and count 3.
        logger.debug("开始(新)发送绑定手机号验证码请求");
        if(reqBean == null || StringUtils.isBlank(reqBean.getMobile())){
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        String mobile = reqBean.getMobile();
        if(!checkMobile(mobile)){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        if(userInfoProvider.existBindMobile(getChipID(request))) {
            logger.debug("(新)发送绑定手机号验证码失败, 芯片已绑定手机号");
            return HttpError.CHIP_ALREADY_BIND_MOBILE.handle(resp);
        }
        // The bean starts at result 0, so every success path returns it unchanged; only the limit
        // branch sets it to 1.
        ResultBean resultBean = new ResultBean();
        resultBean.setResult(0);
        // 检查[手机号绑定芯片数量不能超过设置的阀值]
        if(userInfoProvider.checkMobileBindChipCount(reqBean.getMobile())) {
            logger.debug("(新)发送绑定手机号验证码失败，原因： 手机号绑定芯片数量达到最大上限值：{}", Constants.MOBILE_BIND_CHIP_COUNT);
            HashMap<String,Object> info = new HashMap<>();
            info.put("count",Constants.MOBILE_BIND_CHIP_COUNT);
            resultBean.setResult(1);
            resultBean.setInfo(info);
            return resultBean;
        }
        // Send failures still go through HttpError as in sendMsg; only a success returns the
        // result-0 bean.
        int result = userInfoProvider.sendMsgCodeBind(getChipID(request), mobile);
        switch (result){
            case 1:
                logger.debug("(新)发送绑定手机号短信验证码结果：短信发送次数超限");
                return HttpError.TRANSCEND_SMS_SEND_TIMES.handle(resp);
            case 2:
                logger.debug("(新)发送绑定手机号短信验证码结果：短信发送失败");
                return HttpError.FAIL_SEND_MESSAGE.handle(resp);
            case 3:
                logger.debug("(新)发送绑定手机号短信验证码结果：芯片未绑定手机号");
                return HttpError.CHIP_NOT_BIND_MOBILE.handle(resp);
            default:
                logger.debug("发送(新)绑定手机号验证码执行成功");
                return resultBean;
        }
    }

    /**
     * (新)绑定手机号请求
     * @param reqBean
     * @return
     */
    @AopLog
    @RequestMapping(value = "/v1/mobile/multi/bind", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.PUT)
    public Object bindMobileMulti(HttpServletRequest request, HttpServletResponse resp, @RequestBody MobileReqBean reqBean){
        // Like bindMobile, but the limit case returns a ResultBean with result 1 and the count,
        // and success returns the result-0 bean instead of an empty string.
        logger.debug("开始处理(新)绑定手机号请求");
        if(reqBean == null || StringUtils.isBlank(reqBean.getSmsCode()) || StringUtils.isBlank(reqBean.getMobile())){
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        if(!checkMobile(reqBean.getMobile())){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        ResultBean resultBean = new ResultBean();
        resultBean.setResult(0);
        // 检查[手机号绑定芯片数量不能超过设置的阀值]
        if(userInfoProvider.checkMobileBindChipCount(reqBean.getMobile())) {
            logger.debug("(新)绑定手机号失败，原因： 手机号绑定芯片数量达到最大上限值：{}", Constants.MOBILE_BIND_CHIP_COUNT);
            HashMap<String,Object> info = new HashMap<>();
            info.put("count",Constants.MOBILE_BIND_CHIP_COUNT);
            resultBean.setResult(1);
            resultBean.setInfo(info);
            return resultBean;
        }
        // Code and mobile mismatches still answer with HttpError results, so callers of this
        // endpoint can receive either an error result or a ResultBean.
        MsgCodeBean codeBean = userInfoProvider.getMsgCodeBind(getChipID(request));
        if(codeBean == null || !codeBean.getCode().equals(reqBean.getSmsCode())){
            logger.debug("(新)绑定手机号失败，验证码无效 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            return HttpError.INVALID_CODE.handle(resp);
        }
        // 验证[绑定手机号一致性]
        if(!codeBean.getMobile().equals(reqBean.getMobile())){
            logger.debug("(新)绑定手机号失败，手机号不一致 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            return HttpError.MOBILE_NOT_ACCORDANCE.handle(resp);
        }
        UserInfoBean bean = new UserInfoBean();
        bean.setChipId(getChipID(request));
        bean.setMobile(reqBean.getMobile());
        bean.setSn(getSN(request));
        userInfoProvider.doBindMobile(bean);
        logger.debug("(新)绑定手机号执行成功");
        // Result 0 is set before the checks and is unchanged on this path.
        return resultBean;
    }

    /**
     * (新)发送更换手机号验证码
     * @param reqBean
     * @return
     */
    @AopLog
    @RequestMapping(value = "/v1/mobile/multi/modify/send/code", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    public Object sendModifyCodeMulti(HttpServletRequest request, HttpServletResponse resp, @RequestBody MobileReqBean reqBean){
        // Applies sendModifyCode's chip checks, then also the bind-count limit on the target
        // mobile, which is reported as result 1 with the count.
        logger.debug("开始处理(新)发送更换手机号验证码请求");
        if(reqBean == null || StringUtils.isBlank(reqBean.getMobile())){
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        String mobile = reqBean.getMobile();
        if(!checkMobile(mobile)){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // 验证[芯片绑定][注册手机号绑定][注册手机号一致性]
        if(!userInfoProvider.existChip(getChipID(request))) {
            logger.debug("(新)发送更换手机号短信验证码失败，原因： 芯片不存在");
            return HttpError.CHIP_NOT_EXIST.handle(resp);
        } else {
            if(!userInfoProvider.existBindMobile(getChipID(request))){
                logger.debug("(新)发送更换手机号短信验证码失败，原因： 芯片未绑定手机号");
                return HttpError.CHIP_NOT_BIND_MOBILE.handle(resp);
            } else {
                if(userInfoProvider.existMobileRelation(getChipID(request),mobile)){
                    logger.debug("(新)发送更换手机号短信验证码失败，原因：手机号已绑定当前芯片,[chipId={},mobile={}]",getChipID(request),mobile);
                    return HttpError.MOBILE_ALREADY_BIND.handle(resp);
                }
            }
        }
        // The bean is built only after the chip checks, so failures there still return HttpError
        // results rather than a ResultBean.
        ResultBean resultBean = new ResultBean();
        resultBean.setResult(0);
        // 检查[手机号绑定芯片数量不能超过设置的阀值]
        if(userInfoProvider.checkMobileBindChipCount(reqBean.getMobile())) {
            logger.debug("(新)发送更换手机号短信验证码失败，原因：  手机号绑定芯片数量达到最大上限值：{}", Constants.MOBILE_BIND_CHIP_COUNT);
            HashMap<String,Object> info = new HashMap<>();
            info.put("count",Constants.MOBILE_BIND_CHIP_COUNT);
            resultBean.setResult(1);
            resultBean.setInfo(info);
            return resultBean;
        }
        // Outcomes 1 and 2 map to errors; any other value returns the result-0 bean.
        int result = userInfoProvider.sendMsgCodeChange(getChipID(request),mobile);
        switch (result){
            case 1:
                logger.debug("(新)发送更换手机号短信验证码结果：短信发送次数超限");
                return HttpError.TRANSCEND_SMS_SEND_TIMES.handle(resp);
            case 2:
                logger.debug("(新)发送更换手机号短信验证码结果：短信发送失败");
                return HttpError.FAIL_SEND_MESSAGE.handle(resp);
            default:
                logger.debug("(新)发送更换手机号验证码执行成功");
                return resultBean;
        }
    }

    /**
     * (新)更换手机号请求
     * @param reqBean
     * @return
     */
    @AopLog
    @RequestMapping(value = "/v1/mobile/multi/modify", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.PUT)
    public Object modifyMobileMulti(HttpServletRequest request, HttpServletResponse resp, @RequestBody MobileReqBean reqBean){
        // Like modifyMobile, but an over-limit target mobile yields result 1 with the count and a
        // completed change yields result 0.
        logger.debug("开始处理(新)更换手机号请求");
        if(reqBean == null || StringUtils.isBlank(reqBean.getSmsCode()) || StringUtils.isBlank(reqBean.getMobile())){
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        if(!checkMobile(reqBean.getMobile())){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        ResultBean resultBean = new ResultBean();
        resultBean.setResult(0);
        // 检查[手机号绑定芯片数量不能超过设置的阀值]
        if(userInfoProvider.checkMobileBindChipCount(reqBean.getMobile())) {
            logger.debug("(新)更换手机号失败，原因：  手机号绑定芯片数量达到最大上限值：{}", Constants.MOBILE_BIND_CHIP_COUNT);
            HashMap<String,Object> info = new HashMap<>();
            info.put("count",Constants.MOBILE_BIND_CHIP_COUNT);
            resultBean.setResult(1);
            resultBean.setInfo(info);
            return resultBean;
        }
        // The change code is checked as in modifyMobile: a missing or mismatched code first, then
        // whether the stored mobile matches the body.
        MsgCodeBean codeBean = userInfoProvider.getMsgCodeChange(getChipID(request));
        if(codeBean == null || !codeBean.getCode().equals(reqBean.getSmsCode())){
            logger.debug("(新)更换手机号失败，验证码无效 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            return HttpError.INVALID_CODE.handle(resp);
        }
        // 验证[绑定手机号一致性]
        if(!codeBean.getMobile().equals(reqBean.getMobile())){
            logger.debug("(新)更换手机号失败，手机号不一致 mobile:{}, code:{}", reqBean.getMobile(), reqBean.getSmsCode());
            return HttpError.MOBILE_NOT_ACCORDANCE.handle(resp);
        }
        UserInfoBean bean = new UserInfoBean();
        bean.setChipId(getChipID(request));
        bean.setMobile(reqBean.getMobile());
        bean.setSn(getSN(request));
        // Only reached when the limit, code and mobile checks have all passed, so the returned
        // bean still carries result 0.
        userInfoProvider.doChangeMobile(bean);
        logger.debug("(新)更换手机号执行成功");
        return resultBean;
    }
}
