/*
 * Base class for service providers. It gives each subclass a logger named after its runtime class,
 * and a helper that builds a verification-code bean with a freshly generated random code.
 */
package com.ralvalor.safecenter.soc.provider;

import com.ralvalor.safecenter.soc.core.Constants;
import com.ralvalor.safecenter.soc.core.random.RandomUtil;
import com.ralvalor.safecenter.soc.provider.chip.bean.SubType;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.MsgCodeBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务层基类
 */
public abstract class BaseProvider {

    /**
     * getClass() resolves to the concrete subclass, so log lines carry that subclass's name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 构造验证码对象
     */
    protected MsgCodeBean constructSmsCode(String mobile, String mail, SubType subType) {
        MsgCodeBean code = new MsgCodeBean();

        code.setMobile(mobile);
        // Code length comes from AUTH_CODE_SMS_LENGTH. Mobile and mail may be null, as
        // ChipProviderImpl passes null mail.
        code.setCode(RandomUtil.random(Constants.AUTH_CODE_SMS_LENGTH));
        code.setMail(mail);
        code.setType(subType);

        return code;
    }
}
