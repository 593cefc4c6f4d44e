/*
 * Base class for Spring MVC controllers. It requires the appID, chipID and SN headers before every
 * handler and touches the HTTP session. Subclasses turn JSON text into a SourceDataStruct with
 * convertToStruct and check its signature with one of the three verify helpers, each of which
 * delegates to the injected IVerifyProvider and logs the signed fields when the check fails.
 * Errors go back to the client as JSON through renderError, and the header getters feed request
 * identity into log lines.
 */
package com.ralvalor.safecenter.secret.controller;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.util.LogUtil;
import com.ralvalor.safecenter.secret.provider.verfiy.IVerifyProvider;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestHeader;

public abstract class AbstractController {

	protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Verifier shared by every verify helper below; the subclass only sees the boolean it returns.
     */
    @Resource
    private IVerifyProvider provider;
    
    @Resource
	protected HttpSession session;    //当前请求的session（按请求解析的代理，单例控制器各请求互不影响）

    /**
     * 设置模型属性
     * @param request HttpServletRequest
     */
    @ModelAttribute
    public void setModelAttribute(HttpServletRequest request, HttpServletResponse reponse,
    		@RequestHeader String appID,@RequestHeader String chipID, @RequestHeader String SN) {
        // Spring runs this before each handler in a subclass. The headers are required by default,
        // so a request missing any of them fails binding before the handler runs. getSession()
        // creates a session if the request has none.
        request.getSession();
    }

    protected final void renderError(HttpServletResponse response, HttpError error) {
        // The error writes its own status or headers into the response and returns the body to
        // send.
        ErrorMessage msg = error.handle(response);
        try {
            // The message is serialized once for the log and again for the body. If serialization
            // throws here, nothing is written to the client.
            logger.error(JsonMapper.alwaysMapper().toJson(msg));
        	response.getWriter().println(JsonMapper.alwaysMapper().toJson(msg));
        } catch (IOException e) {
            logger.error("打开HttpServletResponse的writer失败，可能连接已经关闭", e);
        } catch (JSONException e) {
            logger.error("转换异常信息为json串时失败", e);
        }
    }
    
    /**
     * 根据SN验证本地保存的公钥
     * @param sourceData
     * @return
     */
    protected final boolean verifyWithSN(SourceDataStruct sourceData) {
        // Only the info, signature, algorithm and key ID from the payload are passed on. The
        // provider locates the key, so a false result can mean a bad signature or a key that
        // cannot be found.
        boolean isLegal = provider.verifyWithSN(sourceData.getInfo(),
                sourceData.getsD(), sourceData.getsAlg(), sourceData.getsKeyID());
        if(!isLegal) {
            logger.error("元数据【{}】验证签名失败，签名值【{}】，签名算法【{}】，签名证书SN【{}】"
                    ,sourceData.getInfo(),sourceData.getsD(),sourceData.getsAlg(),sourceData.getsKeyID());
            return false;
        }
        return true;
    }

    /**
     * 根据指定以及公钥证书验证数据合法性
     * @param sourceData
     * @param appID
     * @param sn
     * @return
     */
    protected final boolean verifyWithSyncPubK(SourceDataStruct sourceData, String appID, String sn) {
        // Also passes the caller's appID and sn, so the same signature can verify for one app or
        // device and fail for another.
        boolean isLegal = provider.verifyWithSyncPK(sourceData.getInfo(),
                sourceData.getsD(), sourceData.getsAlg(), sourceData.getsKeyID(), appID, sn);
        if(!isLegal) {
            logger.error("元数据【{}】验证签名失败，签名值【{}】，签名算法【{}】，签名密钥ID【{}】"
                    ,sourceData.getInfo(),sourceData.getsD(),sourceData.getsAlg(),sourceData.getsKeyID());
            return false;
        }
        return true;
    }

    /**
     * 根据公钥验证数据合法性
     * @param sourceData
     * @param syncPubKeyData
     * @return
     */
    protected final boolean verifyWithSyncPubKData(SourceDataStruct sourceData, String syncPubKeyData) {
        // The public key text is supplied by the caller rather than looked up, so verification
        // depends only on the arguments.
        boolean isLegal = provider.verifyWithSyncPKData(sourceData.getInfo(),
                sourceData.getsD(), sourceData.getsAlg(), syncPubKeyData);
        if(!isLegal) {
            logger.error("元数据【{}】验证签名失败，签名值【{}】，签名算法【{}】，公钥【{}】"
                    ,sourceData.getInfo(),sourceData.getsD(),sourceData.getsAlg(),syncPubKeyData);
            return false;
        }
        return true;
    }

    /**
     * json str 转化为 source data struct
     */
    protected final SourceDataStruct convertToStruct(String structJsonStr){
        return SourceDataStruct.fromJsonStr(structJsonStr);
    }

    /**
     * 获取当前请求的chipid
     * @param request
     * @return
     */
    protected String getChipID(HttpServletRequest request){
    	// A null request yields an empty string, but a missing header yields whatever getHeader
    	// returns for an absent header, which is null, so callers must handle both.
    	return request == null ? "" : request.getHeader("chipID");  
    }

    /**
     * 获取当前请求的appid
     * @param request
     * @return
     */
    protected String getAppID(HttpServletRequest request){
    	return request == null ? "" : request.getHeader("appID");  
    }

    /**
     * 获取当前请求的sn
     * @param request
     * @return
     */
    protected String getSN(HttpServletRequest request){
    	return request == null ? "" : request.getHeader("SN");  
    }

    protected String format(HttpServletRequest request, String entityId, String groupId, String msg) {
        // Combines the appID and SN headers with the given entity, group and message into one log
        // line. For example, format(request, "e1", "g1", "ok") tags "ok" with the caller's app and
        // device.
        return LogUtil.formatLog(getAppID(request), getSN(request), entityId, groupId, msg);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////           back             /////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    protected String getCardId(HttpServletRequest request) {
    	// Follows the same null handling as the getters above, but reads the cardId header.
    	return request == null? "":request.getHeader("cardId");
    }
    
    protected String getSn(HttpServletRequest request) {
    	return request == null? "":request.getHeader("sn");
    }
    
}
