/*
 * Returns chip certificates for the serial numbers given in a JSON map body. query rejects an
 * empty map, then queryCerts calls the injected IChipCertProvider and maps the outcome. A null or
 * empty result becomes CERT_NOT_EXIST and any exception becomes SERVER_INTERNAL_EXCEPTION;
 * otherwise the provider's map is returned as the body.
 */
package com.ralvalor.safecenter.secret.controller.v2.chipcert;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.provider.chipCert.IChipCertProvider;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @desc 查询芯片证书
 */
@RestController
public class ChipCertController extends AbstractController {

    /**
     * Protected, like queryCerts, so subclasses can reach the provider and reuse the lookup with
     * their own request handling.
     */
    @Resource
    protected IChipCertProvider provider;

    @AopLog
    @RequestMapping(value = "/api/v2/certs/",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            method = RequestMethod.POST)
    public Object query(HttpServletResponse resp,
                        @RequestBody(required = true) Map<String, String> snMap) {

        if (VerifyUtil.isEmpty(snMap)) {
            logger.error("查询签名证书时请求参数为空");
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        return queryCerts(resp, snMap);
    }

    protected Object queryCerts(HttpServletResponse resp,
                                @RequestBody(required = true) Map<String, String> snMap) {
        Map<String, String> map;
        try {
            // The empty-result handling sits inside the try, so an exception thrown there is
            // caught too and logged as an RPC failure before returning SERVER_INTERNAL_EXCEPTION.
            map = provider.queryCertsBySN(snMap);
            if (map == null || map.isEmpty()) {
                logger.error("未查询到签名证书，请求sn:{}", snMap);
                return HttpError.CERT_NOT_EXIST.handle(resp);
            }
        } catch (Exception e) {
            logger.error("查询签名证书时调用rpc服务异常", e);
            return HttpError.SERVER_INTERNAL_EXCEPTION.handle(resp);
        }
        return map;
    }

}
