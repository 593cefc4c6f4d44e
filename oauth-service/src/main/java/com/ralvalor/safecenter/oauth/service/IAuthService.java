package com.ralvalor.safecenter.oauth.service;

import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;

import java.util.Map;

/**
 * The serviceCode "openAuth" is the remote name of this interface. Keep it and the method
 * signatures stable, since remote callers depend on both.
 */
@RemoteService(serviceCode = "openAuth")
public interface IAuthService {

    /**
     * <p>
     * 验签
     * </p>
     *
     * @param appId      应用编号
     * @param sourceData 原始数据（如challenge）
     * @param signData   签名
     *
     * @return boolean
     *
     */
    boolean verifySign ( String appId, String sourceData, String signData );

    /**
     * <p>
     * 批量查询应用信息
     * </p>
     *
     * @param appIds 应用编号
     *
     * @return Map
     *
     */
    Map<String, AppInfo> getAppInfoBatch ( String... appIds );

}
