/*
 * Runs the chip unlock and password-reset request flow. sendUnlockOrResetSmsCode stores a
 * verification code in Redis, keyed by business id and chip, and texts it to the user's mobile.
 * subUnlockOrResetRequest must come after it, because it checks that cached code before saving the
 * request row. againSubUnlockOrResetRequest re-stamps an existing row, limited by a Redis counter.
 * getDynamicUnlockOrResetCode releases the unlock code once the camouflage code matches. Both
 * submit paths publish a RabbitMQ message after success.
 */
package com.ralvalor.safecenter.soc.provider.chip.impl;

import com.ralvalor.platform.microservice.ServiceException;
import com.ralvalor.safecenter.soc.core.BUSINESS_ID;
import com.ralvalor.safecenter.soc.core.Constants;
import com.ralvalor.safecenter.soc.core.sc.RabbitMQSender;
import com.ralvalor.safecenter.soc.core.sms.ResultStatus;
import com.ralvalor.safecenter.soc.core.sms.SmsUtil;
import com.ralvalor.safecenter.soc.dao.ChipRequestDao;
import com.ralvalor.safecenter.soc.model.TUnlockRequest;
import com.ralvalor.safecenter.soc.provider.BaseProvider;
import com.ralvalor.safecenter.soc.provider.chip.IChipProvider;
import com.ralvalor.safecenter.soc.provider.chip.bean.ChipRequestReq;
import com.ralvalor.safecenter.soc.provider.chip.bean.RequestType;
import com.ralvalor.safecenter.soc.provider.chip.bean.SubType;
import com.ralvalor.safecenter.soc.provider.pojo.ResultBean;
import com.ralvalor.safecenter.soc.provider.userinfo.IUserInfoProvider;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.MsgCodeBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.UserInfoRepBean;
import com.ralvalor.safecenter.soc.util.SocRedisUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ChipProviderImpl extends BaseProvider implements IChipProvider {

    @Resource
    private ChipRequestDao chipRequestDao;

    @Resource
    private IUserInfoProvider userInfoProvider;

    @Override
    public Map<String, Object> getChipRequest(String chipId, String dynamicCode, RequestType type) {
        // Returns null when no request matches. Mobile and mail stay null if no user info exists
        // for the chip.
        TUnlockRequest request = chipRequestDao.getChipRequest(chipId, dynamicCode, type);
        if (null != request) {
            String mobile = null;
            String mail = null;
            UserInfoRepBean info = userInfoProvider.queryUserInfoByChipNo(chipId);
            if (null != info) {
                mobile = info.getMobile();
                mail = info.getMail();
            }
            return buildInfo(request.getSubTime(), request.getSubType(), mobile, mail);
        }
        return null;
    }

    @Override
    public int sendUnlockOrResetSmsCode(String chipId, RequestType type) {
        UserInfoRepBean info = userInfoProvider.queryUserInfoByChipNo(chipId);
        // Result codes are 3 for no user or blank mobile, 1 for an SMS rate limit, 2 for other
        // send failures, and 0 for sent.
        if (null == info || StringUtils.isBlank(info.getMobile())) {
            return 3;
        }else {
            //构造验证码
            MsgCodeBean code = constructSmsCode(info.getMobile(), null, SubType.MOBILE);

            //缓存验证码
            BUSINESS_ID bId = convert(type);
            // The code is cached before sending so it exists once the SMS arrives. It is removed
            // below on failure, so an undelivered code cannot be used.
            SocRedisUtil.setMsgCodeCache(bId, chipId, code);
            //发送短信
            ResultStatus status = SmsUtil.send(info.getMobile(), Constants.SMS_ID_VERIFY_CODE,
                    new String[]{code.getCode(), String.valueOf(Constants.AUTH_CODE_SMS_VALID_TIME)});
            if (status != ResultStatus.SUCCESS) {
                //发送不成功(除发送成功外的其他情况)，删除缓存
                SocRedisUtil.delMsgCodeCache(bId, chipId);
                //触发发送限制时返回1，其他发送失败返回2
                return (status == ResultStatus.OVER_LIMIT || status == ResultStatus.OVER_RUN) ? 1 : 2;
            }
            return 0;
        }
    }

    @Override
    public ResultBean subUnlockOrResetRequest(String chipId, ChipRequestReq req, RequestType type) {
        // Result codes are 0 for saved, 1 for a wrong or expired code, and 2 for a request already
        // on record.
        ResultBean result = new ResultBean();
        result.setResult(0);

        //校验验证码
        BUSINESS_ID bId = convert(type);
        MsgCodeBean bean = SocRedisUtil.getMsgCodeCache(bId, chipId);
        //验证码错误
        if (null == bean || StringUtils.isBlank(bean.getCode()) || ! bean.getCode().equals(req.getSmsCode())) {
            result.setResult(1);
            return result;
        }

        //保存请求信息
        long nowTime = System.currentTimeMillis();
        try {
            // The submit channel stored is the one recorded in the cached code bean, not one
            // supplied by the caller.
            chipRequestDao.saveUnlockOrResetRequest(chipId, req.getDynamicCode(), type, bean.getType(), nowTime);
        }catch (Exception e) {
            //请求记录重复
            if (e.getCause() != null && String.valueOf(e.getCause().getMessage()).contains("Duplicate entry")) {
                try {
                    //删除验证码缓存
                    SocRedisUtil.delMsgCodeCache(bId, chipId);
                }catch (Exception ee) {
                    logger.warn("提交芯片解锁、重置密码时删除验证码失败", ee);
                }

                result.setResult(2);
                return result;
            }
            logger.error("保存芯片解锁、重置密码请求信息时异常", e);
            // Other save failures leave the cached code in place, so the user can retry with the
            // same code.
            throw ServiceException.create("保存芯片解锁、重置密码请求信息时异常", e);
        }

        //删除验证码缓存
        try {
            // The request is already saved at this point, so a cache deletion failure is only
            // logged.
            SocRedisUtil.delMsgCodeCache(bId, chipId);
        }catch (Exception e) {
            logger.warn("提交芯片解锁、重置密码时删除验证码失败", e);
        }

        //返回信息
        result.setInfo(buildInfo(nowTime, Integer.parseInt(bean.getType().value), bean.getMobile(), bean.getMail()));

        //发送主题消息
        sendUnlockOrResetMsg(chipId, type);

        return result;
    }

    @Override
    public ResultBean againSubUnlockOrResetRequest(String chipId, String dynamicCode, RequestType type) {
        ResultBean result = new ResultBean();
        result.setResult(0);

        //查询重新提交次数
        long times = SocRedisUtil.getRequestAgainTimes(chipId, type);
        if (times >= Constants.REQUEST_AGAIN_TIMES) {
            result.setResult(1);
            Map<String, Object> info = new HashMap<>();
            info.put("times", Constants.REQUEST_AGAIN_TIMES);
            result.setInfo(info);
            return result;
        }

        //查询请求信息
        TUnlockRequest request = chipRequestDao.getChipRequest(chipId, dynamicCode, type);
        if (null == request) {//动态识别码不匹配
            result.setResult(2);
            return result;
        }

        //查询联系方式
        UserInfoRepBean info = userInfoProvider.queryUserInfoByChipNo(chipId);

        //更新次数
        SocRedisUtil.incrRequestAgainTimes(chipId, type);

        //更新请求信息
        long nowTime = System.currentTimeMillis();
        try {
            TUnlockRequest update = new TUnlockRequest();
            update.setId(request.getId());
            // update sets only id, subTime and, for a status-1 request, status 2; other statuses are
            // left untouched.
            if (request.getStatus() == 1) {//重新提交时改动处理状态
                update.setStatus(2);
            }
            update.setSubTime(nowTime);

            chipRequestDao.updateUnlockOrResetRequest(update);
        }catch (Exception e) {
            //恢复重新提交次数
            SocRedisUtil.setRequestAgainTimes(chipId, type, times);
            logger.error("重新提交芯片解锁、重置请求时异常", e);
            throw ServiceException.create("重新提交芯片解锁、重置请求时异常", e);
        }

        //返回结果
        result.setInfo(buildInfo(nowTime, request.getSubType(), null == info ? null : info.getMobile(),
                null == info ? null : info.getMail()));
        //发送主题消息
        sendUnlockOrResetMsg(chipId, type);

        return result;
    }

    @Override
    public Map<String, Object> getDynamicUnlockOrResetCode(String chipId, String dynamicCode, String camouflageCode,
                                                           RequestType type) {
        Map<String, Object> result = null;

        //查询缓存的请求信息，查询不到走数据库
        TUnlockRequest request = SocRedisUtil.getDynamicUnlockOrResetCode(chipId, type);
        if (null == request) {
            request = chipRequestDao.getChipRequest(chipId, dynamicCode, type);
            if (null == request) {
                return result;
            }
        }

        //对比伪解锁码
        if (! camouflageCode.equals(request.getCamouflageUCode()) ||
                ! dynamicCode.equalsIgnoreCase(request.getDynamicICode())) {
            return result;
        }
        // Null means no matching request or wrong codes. Otherwise the map holds only "code".
        result = new HashMap<>();
        result.put("code", request.getDynamicUCode());

        return result;
    }

    /**
     * Builds the info map returned to callers; showTimeConf is always the SHOW_TIME constant.
     */
    private Map<String, Object> buildInfo(long nowTime, int subType, String mobile, String mail) {
        Map<String, Object> info = new HashMap<>();
        info.put("subTime", nowTime);
        info.put("type", subType);
        info.put("mobile", mobile);
        info.put("mail", mail);
        info.put("showTimeConf", Constants.SHOW_TIME);

        return info;
    }

    private BUSINESS_ID convert(RequestType type) {
        // Any RequestType other than UNLOCK_CHIP or RESET_PWD raises a ServiceException, which
        // aborts the calling flow.
        switch (type) {
            case UNLOCK_CHIP:
                return BUSINESS_ID.unlock;
            case RESET_PWD:
                return BUSINESS_ID.resetPin;
            default:
                throw ServiceException.create(String.format("不支持的枚举类型,%s", type));

        }
    }

    private void sendUnlockOrResetMsg(String chipId, RequestType type) {
        Map<String, Object> data = new HashMap<>();
        data.put("chipNo", chipId);

        try {
            // No default branch exists, so other request types publish nothing.
            switch (type) {
                case UNLOCK_CHIP:
                    RabbitMQSender.send("chipUnlock", data);
                    break;
                case RESET_PWD:
                    RabbitMQSender.send("resetPassword", data);
                    break;
            }
        }catch (Exception e) {
            logger.error("发送芯片解锁、重置主题消息失败", e);
        }
    }
}
