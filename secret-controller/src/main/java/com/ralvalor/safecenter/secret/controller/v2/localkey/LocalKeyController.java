/*
 * Returns the server's local key in encrypted form for the SN named in the path. It first asks the
 * chip-cert provider for the encryption certificate of that SN, under algorithm code "2". The
 * local key provider then supplies the key's hash and the key encrypted under that certificate.
 * The response carries hash, hashAlg, cipherKey and cipher. A missing certificate, a missing key
 * file and an unparsable certificate each map to a distinct HTTP error.
 */
package com.ralvalor.safecenter.secret.controller.v2.localkey;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.provider.chipCert.IChipCertProvider;
import com.ralvalor.safecenter.secret.provider.localkey.ILocalKeyProvider;
import com.ralvalor.safecenter.secret.provider.localkey.exception.CertParseException;
import com.ralvalor.safecenter.secret.provider.localkey.exception.KeyFileNotExistException;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 本地密钥   Controller
 *
 */
@RestController
public class LocalKeyController extends AbstractController{

    // 本地密钥摘要
    protected static final String  HASH_KEY                = "hash";

    /**
     * Response key for encData[0] from getCipherLocalKey.
     */
    public static final String     CIPHER_KEY              = "cipherKey";

    /**
     * Response key for encData[1] from getCipherLocalKey.
     */
    public static final String     CIPHER                  = "cipher";

    // 返回摘要算法标识
    public  static final String    HASH_ALG                = "hashAlg";
    /**
     * Value written under hashAlg in every successful response.
     */
    public  static final String    HASH_SM3                = "1";
    public  static final String    HASH_MD5                = "2";
    // 本地服务密钥 分段加密算法
    protected static final String  SM_3_WITHSM_2           = "2";

    /**
     * The {} placeholder is filled with the encSn path value when logged.
     */
    protected static final String SM2_NOT_EXIST_ERROR       = "SM2加密证书不存在 SN{}";

    @Resource
    protected ILocalKeyProvider localKeyProvider;

    @Resource
    protected IChipCertProvider chipCertProvider;

    /**
     * 描述：备份本地密钥
     * @param request
     * @param resp
     * @return
     */
    @AopLog
    @RequestMapping(value = "/api/v2/server/{encSn}/keys" , method = RequestMethod.GET)
    public Object getLocalKey(HttpServletRequest request, HttpServletResponse resp
            ,@PathVariable("encSn") String encSn) {

        Map<String, Object> result = new HashMap<>();
        Map<String,String> snMap = new HashMap<>();
        // A single-entry map, so the certificate query covers just this one SN.
        snMap.put(encSn,SM_3_WITHSM_2);

        Map<String,String> certMap = chipCertProvider.queryCertsBySN(snMap);

        // Only emptiness is checked; a non-empty map is then read by encSn at the
        // getCipherLocalKey call.
        if(certMap.isEmpty()) {
            logger.error(SM2_NOT_EXIST_ERROR,encSn);
            return  HttpError.ENC_CERT_NOT_EXIST.handle(resp);
        }

        try {
            // If either provider call throws, the partly filled result is dropped and the matching
            // error is returned instead.
            String hash = localKeyProvider.getLocalKeyHash();
            result.put(HASH_KEY, hash);
            // The array is read at indexes 0 and 1, so the provider must return at least two
            // elements.
            String[] encData = localKeyProvider.getCipherLocalKey(certMap.get(encSn));
            result.put(HASH_ALG,HASH_SM3);
            result.put(CIPHER_KEY, encData[0]);
            result.put(CIPHER      , encData[1]);
        }catch (KeyFileNotExistException e)   {
            logger.error("服务端密钥文件不存在",e);
            return HttpError.LOCAL_KEY_NOT_EXIST.handle(resp);
        }catch (CertParseException e){
            logger.error("加密证书格式错误",e);
            return HttpError.ENC_CERT_ERROR.handle(resp);
        }

        // Logged only after every field has been filled.
        logger.info(format(request,null,null,"获取本地服务密钥"));
        return result;
    }


}
