/*
 * Lets a device read and back up its KEK, keyed by the SN that the base controller takes from the
 * request. GET returns the record held for that SN, or an empty string when there is none. POST
 * stores a record only after three checks pass in order: hasNull, then verifyWithSN, then
 * existKek. A KEK that already exists for the SN is therefore not replaced through this endpoint.
 */
package com.ralvalor.safecenter.secret.controller.v2.kek;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.provider.kek.IKekProvider;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class KekController extends AbstractController {
    @Resource
    protected IKekProvider kekProvider;

    @AopLog
    @RequestMapping(value = "/api/v2/kek" ,consumes = "application/json", method = RequestMethod.GET)
    public Object getKek(HttpServletRequest request) throws JSONException{
        logger.info(format(request,null,null,"获取当前设备KEK"));

        SourceDataStruct kek = kekProvider.getKekBySn(getSN(request));

        // A null result becomes an empty string, so the body is empty text rather than null.
        return kek == null ? "" : kek;
    }


    /**
     * 描述：备份当前设备的KEK
     * @param request
     * @param response
     * @param kek
     */
    @AopLog
    @RequestMapping(value = "/api/v2/kek" ,consumes = "application/json", method = RequestMethod.POST)
    public void saveKek(HttpServletRequest request, HttpServletResponse response, @RequestBody SourceDataStruct kek)
            throws JSONException{

        // Each failed check renders its error onto the response and returns early, since the
        // method is void and has no body to return.
        if(VerifyUtil.hasNull(kek)){
            renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
            return;
        }

        if(!verifyWithSN(kek)){
            renderError(response,HttpError.VERIFY_WITH_CHIP_ERROR);
            return;
        }

        // The existence check uses the SN from the request, while saveKek receives only the body
        // record.
        if(kekProvider.existKek(getSN(request))){
            renderError(response,HttpError.KEK_ALREADY_EXIST);
            return;
        }

        // Reached only when all three checks have passed.
        kekProvider.saveKek(kek);

        logger.info(format(request,null,null,"备份当前设备KEK"));
    }
}
