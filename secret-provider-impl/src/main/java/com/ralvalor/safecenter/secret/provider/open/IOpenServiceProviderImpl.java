/*
 * Answers app signature checks and app-info lookups by calling remote services obtained from the
 * RPC service registry. Signature checks go to the auth service unless a global setting turns
 * verification off. App info comes either from the open-app service, converted field by field into
 * AppInfo, or directly from the auth service's batch lookup, depending on another global setting.
 */
package com.ralvalor.safecenter.secret.provider.open;

import com.ralvalor.cssp.open.system.entity.OpenApp;
import com.ralvalor.cssp.open.system.service.IOpenAppInfoService;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.oauth.service.IAuthService;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;
import com.ralvalor.safecenter.secret.core.CommonSetting;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IOpenServiceProviderImpl implements IOpenServiceProvider {

    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Both remote references are resolved once, when the instance is created, and are shared by
     * every call.
     */
    private IAuthService service = DefaultServiceRefer.getServiceRefer(IAuthService.class);
    private IOpenAppInfoService openService = DefaultServiceRefer.getServiceRefer(IOpenAppInfoService.class);

    @Override
    public boolean verifySign(String appID, String sourceData, String signData) {
        // When verification is switched off, every signature passes without any input check or
        // remote call.
        if(!CommonSetting.VERIFY_TRIGGER){
            return true;
        }
        // All three arguments must be non-blank; otherwise the check fails locally and the auth
        // service is not called.
        if(!StringUtils.isBlank(appID) && !StringUtils.isBlank(sourceData) && !StringUtils.isBlank(signData)){
            if(service.verifySign(appID, sourceData, signData)){
                return true;
            }
            logger.error("verifyAppSign Remote Error, appID [{}],sourceData[{}],signData[{}]", appID, sourceData, signData);
            return false;
        }
        logger.error("verifyAppSign error appID,sourceData,signDate can not be null");
        return false;
    }

    @Override
    public Map<String, AppInfo> getAppInfo(String... appIds) {
        // In open mode each OpenApp is copied into a new AppInfo under the same map key, so the
        // result has exactly the keys the open service returned.
        if(CommonSetting.USE_OPEN){
            Map<String, AppInfo> result = new HashMap<>();
            Map<String, OpenApp> openResult = openService.queryAppInfo(appIds);
            OpenApp openApp = null;
            AppInfo info = null;
            for(Map.Entry<String, OpenApp> item : openResult.entrySet()){
                openApp = item.getValue();
                info = new AppInfo();
                info.setAppId(openApp.getAppId());
                info.setName(openApp.getName());
                info.setSecretKey(openApp.getSecretKey());
                info.setPkgName(openApp.getPkgName());
                info.setPkgSign(openApp.getPkgSign());
                info.setSuit(openApp.getSuit());
                info.setType(openApp.getType());
                info.setTime(openApp.getTime());
                result.put(item.getKey(),info);
            }
            return result;
        }
        // Otherwise the auth service's batch result is returned unchanged.
        return service.getAppInfoBatch(appIds);
    }

}
