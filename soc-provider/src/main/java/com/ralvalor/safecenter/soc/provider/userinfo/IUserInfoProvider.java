package com.ralvalor.safecenter.soc.provider.userinfo;

import com.ralvalor.safecenter.soc.provider.userinfo.bean.MsgCodeBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.UserInfoBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.UserInfoRepBean;

/**
 * Binds mobiles to chip sn values. SMS send, fetch and delete methods come in separate bind and
 * change pairs. The Force variants are separate entry points from doBindMobile and doChangeMobile.
 * Both send methods return 1 on success and 101 to 103 on failure. Only sendMsgCodeBind also lists
 * 104, meaning the mobile is already bound. Callers should check the int result, since these
 * methods do not report failure by exception.
 */
public interface IUserInfoProvider {


    /**
     * 根据芯片编号查询已绑定的手机号
     *
     * @param chipNO
     * @return 手机号集合
     */
    UserInfoRepBean queryUserInfoByChipNo(String chipNO);

    /**
     * 发送绑定手机短信验证码
     * 手机号码一个月最大次数为xxx次
     *
     * @param mobile 手机号
     * @param sn iccid
     * @return 1|成功  ；101|参数不合法；102|操作过于频繁；103|此手机（邮箱）短信验证码发送次数已达到上限；104|此手机已绑定
     */
    int sendMsgCodeBind(String sn, String mobile);

    /**
     * 发送修改手机短信验证码
     * 手机号码一个月最大次数为xxx次
     *
     * @param mobile 手机号
     * @param sn iccid
     * @return 1|成功  ；101|参数不合法；102|操作过于频繁；103|此手机（邮箱）短信验证码发送次数已达到上限；
     */
    int sendMsgCodeChange(String sn, String mobile);


    /**
     * 获取绑定手机短信
     *
     * @param mobile 手机号
     * @return MsgCodeBean
     */
    MsgCodeBean getMsgCodeBind(String mobile);

    /**
     * 获取修改手机短信
     *
     * @param mobile 手机号
     * @return MsgCodeBean
     */
    MsgCodeBean getMsgCodeChange(String mobile);

    /**
     * 第一次绑定手机号：
     * 判断手机号下绑定的sn是否超过规定，未超过执行绑定，否则返回结果，结果应为：当前手机号可选条数（如：<3>）；
     * 解除所有和当前手机号绑定的设备
     * 程序会对当前sn及mobile做最大绑定次数处理，后台无需管此逻辑
     *
     * @param userInfo
     */
    void doBindMobile(UserInfoBean userInfo);

    /**
     * 强制第一次绑定手机号
     *
     * @param userInfo
     */
    void doBindMobileForce(UserInfoBean userInfo);

    
    /**
     * 非第一次绑定修改手机号
     *
     * @param userInfo
     */
    void doChangeMobile(UserInfoBean userInfo);
    
    /**
     * 强制非第一次绑定修改手机号
     *
     * @param userInfo
     */
    void doChangeMobileForce(UserInfoBean userInfo);

    /**
     * 解除绑定某设备下的某手机号
     *
     * @param sn
     * @param mobile
     */
    void delMobile(String sn, String mobile);

    /**
     * 查询手机号是否已绑定
     *
     * @param mobile 手机号
     * @return boolean  是否已绑定
     */
    boolean existMobile(String mobile);

    /**
     * 查询sn是否已绑定
     *
     * @param sn
     * @return boolean  是否已绑定
     */
    boolean existChip(String sn);

    /**
     * 查询mobile和chip是否是同一个对象
     *
     * @param mobile
     * @param sn
     * @return boolean  是否已绑定
     */
    boolean existMobileRelation(String sn, String mobile);

    /**
     * 根据被绑定手机号查询是否存在相应数据
     *
     * @param mobile
     */
    boolean existBindMobile(String mobile);


    /**
     * 删除用户信息短信
     *
     * @param sn
     */
    void delMsgCodeBind(String sn);

    /**
     * 删除用户信息短信
     *
     * @param sn
     */
    void delMsgCodeChange(String sn);

    /**
     * 校验当前手机下绑定的设备数量是否还可绑定
     *
     * @param mobile
     */
    boolean checkMobileBindChipCount(String mobile);


}
