/*
 * Exposes a POST endpoint that takes a JSON list of sync IDs and returns a map from each found ID
 * to its sync public key record. The lookup goes through the entity provider. An empty request
 * list or an empty lookup result is turned into an HTTP error before any parsing is done.
 */
package com.ralvalor.safecenter.secret.controller.v2.entity;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>     同步密钥相关接口 </p>
 *
 */
@RestController
public class SyncKeyController extends AbstractController{
    @Resource
    protected IEntityProvider entityProvider;

    /**
    * 描述：根据同步ID列表获取同步公钥
    * @param request
     * @param response
     * @param skIDs 入参，同步ID列表
    * @return 同步ID到同步公钥的映射
    */
    @AopLog
    @RequestMapping(value = "/api/v2/syncKey/syncKeyIDs",consumes = "application/json",method = RequestMethod.POST)
    public Object getSyncPubKeys(HttpServletRequest request,HttpServletResponse response,
                              @RequestBody List<String> skIDs)
            throws JSONException{

        // Rejects a missing or empty list before the provider is called.
        if(VerifyUtil.isEmpty(skIDs)){
            return  HttpError.MISSING_REQUIRED_PARAMETERS.handle(response);
        }

        Map<String, SourceDataStruct> result = new HashMap<>();
        // The provider returns JSON strings keyed by sync ID. Only a null or wholly empty map
        // counts as failure, so IDs absent from a partly filled map are simply left out of the
        // response.
        Map<String,String> syncPubKeys= entityProvider.getSyncPubKeyDatas(skIDs);
        if(syncPubKeys == null || syncPubKeys.isEmpty()){
            logger.error("未查询到同步公钥，请求的ID:{}",skIDs);
            return HttpError.SYNC_PAIR_NOT_EXIST.handle(response);
        }else{
            for (Map.Entry<String,String> entry : syncPubKeys.entrySet()){
                // Each JSON value is deserialized into a SourceDataStruct and stored under the
                // same ID key.
                result.put(entry.getKey(),JsonMapper.alwaysMapper().fromJson(entry.getValue(),SourceDataStruct.class));
            }
        }

        // Logged only on the success path; the failure paths above write only the error log.
        logger.info(format(request,null,null,"获取同步公钥【" + skIDs +"】"));

        return result;
    }


}
