/*
 * Verifies request signatures for applications and serves batched application lookups, using the
 * Redis cache first and the database on a miss. A record loaded from the database is written back
 * to the cache so later calls hit Redis. A signature is an HMAC-SM3, keyed by the application's
 * secret key, over the SM3 digest of the source data, Base64-encoded and compared as a string.
 */
package com.ralvalor.safecenter.oauth.service.impl;

import com.ralvalor.cssp.sm2cipher.sm2.cipher.Base64Util;
import com.ralvalor.cssp.sm2cipher.sm2.cipher.SM3Digest;
import com.ralvalor.safecenter.oauth.service.IAuthService;
import com.ralvalor.safecenter.oauth.service.cache.AppInfoCache;
import com.ralvalor.safecenter.oauth.service.dao.AppDao;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;
import com.ralvalor.safecenter.oauth.util.Func;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 身份认证实现类
 * <p>
 */
@Service
public class AuthServiceImpl implements IAuthService {
    private Logger logger = LoggerFactory.getLogger(AuthServiceImpl.class);

    @Autowired
    private AppDao appDao;
    @Autowired
    private AppInfoCache cache;

    @Override
    public boolean verifySign(String appId, String sourceData, String signData) {
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(sourceData)
                || StringUtils.isBlank(signData)) {
            logger.error("验证签名失败，原因：请求参数非法，appId={}|sourceData={}|signData={}",
                    appId, sourceData, signData);
            return false;
        }
        AppInfo info = cache.getAppInfo(appId);
        if (null == info) {
            info = appDao.queryAppInfos(appId).get(appId);
            if (null == info) {
                logger.error("验证签名失败，原因：未查询到应用信息，appId={}", appId);
                return false;
            } else {
                cache.addAppInfo(info);
            }
        }
        SM3Digest sm3 = new SM3Digest();
        // getBytes uses the platform default charset, so signer and verifier must encode non-ASCII
        // data alike.
        sm3.update(sourceData.getBytes());
        byte[] mac = Func.hmac_sm3(info.getSecretKey().getBytes(), sm3.doFinal());
        String sign = new String(Base64Util.encode(mac));
        return signData.equals(sign);
    }

    @Override
    public Map<String, AppInfo> getAppInfoBatch(String ... appIds) {
        if (null == appIds || appIds.length <= 0) {
            logger.error("批量查询应用信息失败，原因：请求参数非法，应用标识为空");
            // Null, not an empty map, signals an invalid request.
            return null;
        }
        Map<String, AppInfo> appInfos = cache.getAppInfoBatch(appIds);
        // Fewer cached entries than requested ids means a miss, e.g. 3 ids with 2 cached leaves
        // one id for the database.
        if (appInfos.size() < appIds.length) {
            List<String> uncachedAppIds = new ArrayList<String>(Arrays.asList(appIds));
            uncachedAppIds.removeAll(appInfos.keySet());
            Map<String, AppInfo> map = appDao.queryAppInfos(uncachedAppIds.toArray(new String[uncachedAppIds.size()]));
            if (!map.isEmpty()) {
                // Only rows the database found are cached and merged; ids unknown to both stores
                // are missing from the returned map.
                cache.addAppInfo(new ArrayList<AppInfo>(map.values()).toArray(new AppInfo[map.size()]));
                appInfos.putAll(map);
            }
        }
        return appInfos;
    }
}
