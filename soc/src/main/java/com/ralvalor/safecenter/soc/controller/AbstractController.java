/*
 * Base class for the soc Spring MVC controllers. It gives them a per-request session, a
 * model-attribute hook that runs before each handler, JSON error output driven by HttpError,
 * header readers for the chip id and serial number, and mobile-number validation. renderError is
 * how a handler turns an HttpError into both the HTTP status and a JSON body.
 */
package com.ralvalor.safecenter.soc.controller;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * 功能描述：控制层的基类，主要处理一些公共操作
 *
 */
public abstract class AbstractController {
    /**
     * getClass() names the logger after the concrete subclass, not this base class.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());
    @Resource
    protected HttpSession session;    //当前请求的session（按请求解析的代理，单例控制器各请求互不影响）

    /**
     * 功能描述：初始化session属性
     *
     * @param servletRequest
     */
    @ModelAttribute
    public void setModelAttribute(HttpServletRequest servletRequest, HttpServletResponse response, @RequestHeader String cardId
            , @RequestHeader String sn) {
        // Spring runs this before every handler of a subclass; cardId and sn are required request
        // headers by default, so a request lacking either is rejected before the handler, and
        // getSession() creates the session the injected HttpSession proxy then resolves to.
        servletRequest.getSession();
    }

    /**
     * 功能描述：根据底层抛出的异常信息输出外部错误信息
     *
     * @param resp http响应信息
     * @param error 错误信息
     */
    protected final void renderError(HttpServletResponse resp, HttpError error) {
        // handle sets the response status first, so the status is already in place even if writing
        // the body below fails.
        ErrorMessage msg = error.handle(resp);
        try {
            logger.error(JsonMapper.alwaysMapper().toJson(msg));
            resp.getWriter().println(JsonMapper.alwaysMapper().toJson(msg));
        } catch (IOException e) {
            logger.error("打开HttpServletResponse的writer失败，可能连接已经关闭", e);
        } catch (JSONException e) {
            logger.error("转换异常信息为json串时失败", e);
        }
    }

    protected String getChipID(HttpServletRequest request) {
        // Headers are lower-cased, so "SOCTEST-A" and "soctest-a" name the same chip; a null
        // request gives an empty string.
        return null == request ? "" : request.getHeader("cardId").toLowerCase();
    }

    protected String getSN(HttpServletRequest request) {
        return null == request ? "" : request.getHeader("sn").toLowerCase();
    }

    /**
     * 功能描述：校验手机号码
     * @param mobile
     * @return
     */
	protected boolean checkMobile(String mobile) {
		if (StringUtils.isBlank(mobile)) {
			return false;
		}
		Prop sysProp = PropKit.use("config.properties");
		// The pattern comes from regex.mobile when set; the default needs a 1, then one of 3, 4,
		// 5, 7, 8, then nine digits, matched against the whole string: "14700000301" passes,
		// "4700000301" fails.
		String regexMobile = sysProp.get("regex.mobile", "^1[34578]{1}\\d{9}$");
		return Pattern.matches(regexMobile, mobile);
	}
}
