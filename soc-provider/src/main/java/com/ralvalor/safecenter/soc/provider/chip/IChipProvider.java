package com.ralvalor.safecenter.soc.provider.chip;

import com.ralvalor.safecenter.soc.provider.chip.bean.ChipRequestReq;
import com.ralvalor.safecenter.soc.provider.chip.bean.RequestType;
import com.ralvalor.safecenter.soc.provider.pojo.ResultBean;

import java.util.Map;

/**
 * Chip unlock and PIN reset flow. The RequestType value picks the flow: 1 unlocks the chip and 2
 * resets the PIN.
 */
public interface IChipProvider {

    /**
     * 使用流程：
     * 1.获取芯片状态，判断是否有使用中的request，
     * 2.有，请求型入参，根据返回的流程ID，再次请求短信口令(再次请求时，不需要校验用户信息)
     * 3.没有，且不允许切换设备：则针对用户是否绑定多设备调用相应的接口申请解锁
     * 4.没有，且允许切换设备：提交解锁或重置请求，返回的流程ID，再次请求短信口令
     * 5.凭短信口令获取动态口令
     */

    /**
     * 获取当前解锁/重置请求状态
     *
     * 可获取  所有或上次解锁/重置流程状态及短信/动态口令信息
     *
     * 当流程状态为ACTIVE时，根据【是否需要短信口令】,2.是，则再次请求短信口令，否，则直接缓存动态口令
     *
     * 无解锁/重置请求流程时：
     * 1.判断是否有绑定中的手机
     * 2.有，则手机接收验证码
     * 3.无，页面将手机蒙层，并做输入校验
     *
     * @param chipNo    芯片编号
     * @param subject   用户编号/手机号
     * @param rType     重置pin码：2，解锁芯片：1
     * @return  Map<String,Object>
     * 要素：
     * needSms:  不为空，则不需要继续请求短信口令
     *
     * subType: 手机或邮箱
     * mobile:  手机号
     * email:   邮箱
     *
     * status: PENDING(20, NOT_FOUND),//过期
     ACTIVE(30, NOT_FOUND),//提交解锁，待短信接收
     SMS_SENT(40, NOT_FOUND),//请求已完成，待接收短信验证码
     AVAILABLE(50, NOT_FOUND),//动态口令已生成
     UNAVAILABLE(60, NOT_FOUND),//请求已完成，未生成动态口令
     REJECTED(70, NOT_FOUND);//请求已拒绝
     *
     *
     */
    Map<String,Object> getChipRequest(String chipNo, String subject, RequestType rType);

    /**
     * 通过手机发送验证码
     *
     * 1.无解锁/重置请求流程，且手机绑定中时
     *
     * @param name 用户编号/手机号
     * @param type 重置pin码：2，解锁芯片：1
     * @return 1|成功；101|参数不合法；102|操作过于频繁；103|此手机（邮箱）短信验证码发送次数已达到上限
     */
    int sendUnlockOrResetSmsCode(String name,RequestType type);

    /**
     * Submits a new unlock or reset request. In the flow above, the returned process ID is then
     * used to request the SMS code.
     */
    ResultBean subUnlockOrResetRequest(String name,ChipRequestReq request,RequestType type);

    /**
     * Requests the SMS code again for an existing request. In the flow above, user info is not
     * checked again on this call.
     */
    ResultBean againSubUnlockOrResetRequest(String name,String dynamicCode,RequestType type);

    /**
     * 获取动态口令
     * @param name
     * @param dynamicCode
     * @param camouflageCode
     * @param type
     */
    Map<String,Object> getDynamicUnlockOrResetCode(String name,String dynamicCode,String camouflageCode,RequestType type);
}
