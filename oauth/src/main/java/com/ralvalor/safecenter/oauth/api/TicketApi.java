/*
 * Spring REST endpoints for the challenge-and-ticket flow: issuing a challenge, verifying a
 * challenge signature, checking a package's public-key fingerprint, and refreshing or destroying a
 * ticket. Each handler first checks that its headers and body fields are not blank. If one is
 * blank, HttpError.ILLEGAL_REQUEST_PARAMETER sets a 400 status and returns its error object as the
 * body. Otherwise the handler delegates to the injected ITicketService. Except for getChallenge,
 * it turns the service result into a map whose "code" is 0 on success and negative on failure.
 */
package com.ralvalor.safecenter.oauth.api;

import com.ralvalor.safecenter.oauth.api.exception.HttpError;
import com.ralvalor.safecenter.oauth.service.ITicketService;
import com.ralvalor.safecenter.oauth.service.pojo.Result;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * ticket服务接口
 */
@RestController
public class TicketApi{
    
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * All five handlers share this one injected service.
     */
    @Autowired
    private ITicketService service;


    /**
     * 挑战值申请接口
     * <p>
     * <b>URL</b>：/open/api/v1/ticket/getChallenge
     * <p>
     * <b>method</b>：GET
     * <p>
     * <b>header</b>：
     *      appID：应用标识
     * <p>
     * @param appId : 应用的标识
     * @param resp
     * @return
     */
    @RequestMapping(value = "/open/api/v1/ticket/getChallenge", method = RequestMethod.GET)
    public Object getChallenge(@RequestHeader(value = "appID") String appId,HttpServletResponse resp) {
        // A required @RequestHeader makes Spring reject a request that lacks the header before
        // this method runs, so this check catches values that are empty or only whitespace.
        if (StringUtils.isBlank(appId)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // The service's return value becomes the response body unchanged, with no code mapping.
        return service.createChallenge(appId);
    }

    /**
     * 验证挑战值签名
     * <p>
     * <b>URL</b>：/open/api/v1/ticket/verifyChallenge
     * <p>
     * <b>method</b>：POST
     * <p>
     * <b>札记</b>：
     *     header中传入三个参数：SN：设备SN，appID：应用标识，chipID: 安全组件标识
     *     body中传入两个参数：index：挑战值索引，signature：签名
     * <p>
     * @param headers : 请求消息头部
     * @param reqBody ：请求消息主体
     * @param resp
     * @return
     */
    @RequestMapping(value = "/open/api/v1/ticket/verifyChallenge", method = RequestMethod.POST)
    public Object verifySign(@RequestHeader HttpHeaders headers, @RequestBody Map<String,String> reqBody,HttpServletResponse resp) {
        logger.debug("收到验证挑战值签名请求");
        
        // 请求消息头
        String appId = headers.getFirst("appID");
        // getFirst returns the first value when a header is repeated and null when it is absent,
        // so a missing header reaches the blank check below.
        String chipId = headers.getFirst("chipID");
        String sn = headers.getFirst("SN");
        
        // 请求消息体
        String index = reqBody.get("index");
        // A body field that is absent yields null here and fails the blank check below.
        String signature = reqBody.get("signature");
        
        // 校验消息头和消息体是否齐全
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(chipId) || StringUtils.isBlank(sn) || 
           StringUtils.isBlank(index) || StringUtils.isBlank(signature)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        
        // 验签
        Result result = service.verifySign(appId, chipId, sn, index, signature);
        
        // 返回验证结果
        Map<String, Object> resultData = new HashMap<String, Object>();
        // Maps service codes to response codes: 1 becomes -2 (challenge not found), 2 (app missing)
        // and 3 (signature rejected) become -1, and every other code counts as success.
        switch (result.getCode()) {
            case 1:
                resultData.put("code", -2);
                logger.debug("验证挑战值签名失败，原因：挑战值不存在");
                break;
            case 2:
            case 3:
                resultData.put("code", -1);
                logger.debug("验证挑战值签名失败，原因：应用信息不存在 OR 验签不通过");
                break;
    
            default:
                resultData.put("code", 0);
                // On success every entry of the service info map is copied after "code", so an
                // info key named "code" would replace the 0. This relies on getInfo returning a
                // Map whenever the code falls through to default.
                resultData.putAll((Map<String,Object>)result.getInfo());
                logger.debug("验证挑战值签名成功");
                break;
        }
        // For example, service code 1 gives {"code": -2}, and code 3 gives {"code": -1}.
        return resultData;
    }

    /**
     * 公钥指纹验证接口
     * <p>
     * <b>URL</b>：/open/api/v1/ticket/checkPackage
     * <p>
     * <b>method</b>：POST
     * <p>
     * <b>札记</b>：
     *     header中传入appID：应用标识 
     *     body中传入两个参数：pkgName：包名   sign：签名
     * <p>
     * @param appId
     * @param reqBody
     * @param resp
     * @return
     */
    @RequestMapping(value = "/open/api/v1/ticket/checkPackage", method = RequestMethod.POST)
    public Object verifyPackage(@RequestHeader(value = "appID") String appId,
                                @RequestBody Map<String,String> reqBody,HttpServletResponse resp){
        logger.debug("收到验证包公钥指纹请求");
        // Both values are assigned inside the check below. Because || stops at the first true
        // operand, they are assigned only when the earlier tests pass, and the code after the
        // check always sees both set.
        String sign = null;
        String pkgName;
        
        // 校验请求参数是否齐全
        if (StringUtils.isBlank(appId) || null == reqBody || reqBody.isEmpty() 
         || StringUtils.isBlank(pkgName = reqBody.get("pkgName")) || StringUtils.isBlank(sign = reqBody.get("sign"))) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        
        // 验签
        int result = service.verifyPackage(appId, pkgName, sign);
        
        // 返回结果
        Map<String, Object> resultData = new HashMap<String, Object>();
        // Service result 1 maps to -2 ("app does not exist"), 2 maps to -1, and any other int,
        // including values the service may add later, counts as success.
        switch (result) {
            case 1:
                resultData.put("code", -2);
                resultData.put("message", "应用不存在");
                logger.debug("验证包公钥指纹失败，原因：应用不存在");
                break;
            case 2:
                resultData.put("code", -1);
                resultData.put("message", "验证失败");
                logger.debug("验证包公钥指纹失败，原因：验签失败");
                break;
    
            default:
                resultData.put("code", 0);
                resultData.put("message", "验证成功");
                logger.debug("验证包公钥指纹成功");
                break;
        }
        return resultData;
        
    }
    
    /**
     * ticket刷新接口
     * <p>
     * <b>URL</b>：/open/api/v1/ticket/refeshTicket
     * <p>
     * <b>method</b>：GET
     * <p>
     * <b>札记</b>：
     *     header中传入参数：ticket：车票
     * <p>
     * @param ticket
     * @param resp
     * @return
     */
    @RequestMapping(value = "/open/api/v1/ticket/refeshTicket", method = RequestMethod.GET)
    public Object refeshTicket(@RequestHeader(value = "ticket") String ticket,
                                HttpServletResponse resp){
        // The blank check below only catches an empty or whitespace-only ticket, because Spring
        // already rejects a request without the ticket header.
        logger.debug("收到刷新Ticket请求");
        
        // 校验请求参数是否齐全
        if (StringUtils.isBlank(ticket)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        
        Map<String, Object> result = new HashMap<String, Object>();
        
        // 刷新ticket
        boolean refreshed = service.refreshTicket(ticket);
        
        // The service reports only a boolean, so every refresh failure gives the same code, -1,
        // with no reason attached.
        if (! refreshed) {
            result.put("code", -1);
            result.put("message", "刷新失败");
            logger.debug("刷新Ticket失败");
            return result;
        }
        
        logger.debug("刷新Ticket成功");
        result.put("code", 0);
        result.put("message", "刷新成功");
        return result;
    }
    
    /**
     * ticket注销接口
     * <p>
     * <b>URL</b>：/open/api/v1/ticket/destroyTicket
     * <p>
     * <b>method</b>：DELETE
     * <p>
     * <b>札记</b>：
     *     header中传入参数：ticket：车票
     * <p>
     * @param ticket
     * @param resp
     * @return
     */
    @RequestMapping(value = "/open/api/v1/ticket/destroyTicket", method = RequestMethod.DELETE)
    public Object destroyTicket(@RequestHeader(value = "ticket") String ticket,
                                HttpServletResponse resp){
        // 校验请求参数是否齐全
        if (StringUtils.isBlank(ticket)) {
            // An empty or whitespace-only ticket gets the 400 error; a request without the header
            // never reaches this method.
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        
        Map<String, Object> result = new HashMap<String, Object>();
        
        // 注销ticket
        boolean destroyed = service.destroyTicket(ticket);
        
        // Like refresh, a false result maps to -1 and true maps to 0, each with a fixed message.
        if (! destroyed) {
            result.put("code", -1);
            result.put("message", "注销失败");
            logger.debug("注销Ticket失败");
            return result;
        }
        
        logger.debug("注销Ticket成功");
        result.put("code", 0);
        result.put("message", "注销成功");
        return result;
    }
}
