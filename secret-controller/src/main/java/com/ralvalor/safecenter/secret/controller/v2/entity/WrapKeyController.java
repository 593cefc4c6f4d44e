/*
 * Serves a GET endpoint that returns one entity's wrap keys at a requested version. The version
 * comes from the wrapKeyVersion query parameter and must parse as a long. It is passed to the
 * entity provider together with the caller's SN and app ID, which the inherited getSN and getAppID
 * read from the request. A missing or non-numeric version, or a null provider result, each ends in
 * an HTTP error instead.
 */
package com.ralvalor.safecenter.secret.controller.v2.entity;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetWrapKeysResp;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>   获取WrapKey相关接口</p>
 *
 */
@RestController
public class WrapKeyController extends AbstractController{

    @Resource
    protected IEntityProvider entityProvider;


    /**
     * 获取WrapKey接口
     * @param request
     * @param response
     * @param entityID 入参 entityID
     * @return
     */
    @AopLog
    @RequestMapping(value = "/api/v2/entities/{entityID}/wrapKeys",consumes = "application/json",method = RequestMethod.GET)
    public Object getWrapKeys(
            HttpServletRequest request, HttpServletResponse response,
            @PathVariable("entityID") String entityID)
            throws JSONException{

        // Read from the query string, not the path; an absent parameter yields null, which isEmpty
        // treats as empty.
        String wrapKeyVersion = request.getParameter("wrapKeyVersion") ;

        if(StringUtils.isEmpty(wrapKeyVersion)){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }

        // The initial 0 is never passed on, because the catch branch returns.
        long ver = 0;

        try {
            // Long.valueOf accepts an optional sign, so "7" and "-1" parse, while "1.5" or "v2"
            // throw and are rejected below.
            ver = Long.valueOf(wrapKeyVersion);
        }catch (NumberFormatException ex){
            logger.error("wrapKeyVersion 不合法 【{}】",wrapKeyVersion);
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }

        GetWrapKeysResp resp = entityProvider.getWrapKeys(getSN(request),getAppID(request),entityID,ver);

        if(resp == null){
            return HttpError.WRAPKEY_IS_NOT_EXIST.handle(response);
        }

        logger.info(format(request,entityID,null,"获取Entity下的WrapKey，版本【" + wrapKeyVersion +"】"));

        return resp;

    }




}
