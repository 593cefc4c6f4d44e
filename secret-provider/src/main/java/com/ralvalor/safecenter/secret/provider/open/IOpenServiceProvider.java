package com.ralvalor.safecenter.secret.provider.open;

import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;

import java.util.Map;

public interface IOpenServiceProvider {
    /**
     * 验签
     * @param appId appid
     * @param sign 签名Base64字符串
     * @param signStr 需要验签的源文
     * @return 验签结果
     */
    boolean verifySign(String appId, String signStr, String sign);

    /**
     * 批量获取应用信息
     * @param appIds 需要查询的appIds
     * @return 返回指定的应用信息
     */
    Map<String, AppInfo> getAppInfo(String... appIds);

}
