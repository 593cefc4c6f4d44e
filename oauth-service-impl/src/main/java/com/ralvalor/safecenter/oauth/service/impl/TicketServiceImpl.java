/*
 * Runs a challenge-response flow that issues tickets to a chip for an application. createChallenge
 * stores a random challenge and returns its index, and verifySign must follow with that index: it
 * checks an HMAC-SM3 signature over the challenge keyed by the app's secret, consumes the
 * challenge and saves a new ticket. Tickets are later refreshed or destroyed through TicketCache,
 * and verifyPackage checks an app's package name and signature against its record.
 */
package com.ralvalor.safecenter.oauth.service.impl;

import com.ralvalor.cssp.sm2cipher.sm2.cipher.Base64Util;
import com.ralvalor.cssp.sm2cipher.sm2.cipher.SM3Digest;
import com.ralvalor.safecenter.oauth.Constants;
import com.ralvalor.safecenter.oauth.service.ITicketService;
import com.ralvalor.safecenter.oauth.service.cache.AppInfoCache;
import com.ralvalor.safecenter.oauth.service.cache.TicketCache;
import com.ralvalor.safecenter.oauth.service.dao.AppDao;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;
import com.ralvalor.safecenter.oauth.service.pojo.Result;
import com.ralvalor.safecenter.oauth.util.Func;
import com.ralvalor.safecenter.oauth.util.TicketUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 获取TICKET实现类
 * <p>
 */
@Service
public class TicketServiceImpl implements ITicketService {

    @Autowired
    private TicketCache ticketCache;

    @Autowired
    private AppInfoCache appInfoCache;

    @Autowired
    private AppDao dao;

    @Override
    public Map<String, Object> createChallenge(String appId) {
        // A random UUID with hyphens removed, 32 hex characters.
        String challenge = UUID.randomUUID().toString().replace("-", "");
        String index = ticketCache.saveChallenge(appId, challenge, Constants.CHALLENGE_PERIOD);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("challengeStr", challenge);
        result.put("index", index);
        // The same value is the Redis expiry, telling clients how long the index stays usable.
        result.put("period", Constants.CHALLENGE_PERIOD);
        return result;
    }

    @Override
    public Result verifySign(String appId, String chipId, String sn, String index,
                             String signature) {
        Result result = new Result();
        // Codes: 0 success, 1 challenge missing or expired, 2 unknown app, 3 signature mismatch.
        result.setCode(0);
        // The key includes the app id, so an index used with a different appId also misses here.
        String challenge = ticketCache.getChallenge(appId, index);
        if (StringUtils.isBlank(challenge)) {
            result.setCode(1);
            return result;
        }
        AppInfo info = getAppInfo(appId);
        if (null == info) {
            result.setCode(2);
            return result;
        }
        SM3Digest sm3 = new SM3Digest();
        sm3.update(challenge.getBytes());
        byte[] mac = Func.hmac_sm3(info.getSecretKey().getBytes(), sm3.doFinal());
        String sign = new String(Base64Util.encode(mac));
        // signature must be non-null, or this throws NullPointerException.
        if (!signature.equals(sign)) {
            result.setCode(3);
            return result;
        }
        // Removed only after a correct signature, so a failed attempt can retry with the same
        // index until it expires.
        ticketCache.delChallenge(appId, index);
        Map<String, String> data = new HashMap<String, String>();
        data.put("appId", appId);
        // isTicket later reads cardId with appId to rebuild the pointer key.
        data.put("cardId", chipId);
        data.put("sn", sn);
        data.put("time", String.valueOf(System.currentTimeMillis()));
        String ticket = TicketUtil.genTicket(appId);
        ticketCache.saveTicket(appId, chipId, ticket, Constants.TICKET_PERIOD, data);
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("ticket", ticket);
        resp.put("period", Constants.TICKET_PERIOD);
        result.setInfo(resp);
        return result;
    }

    @Override
    public int verifyPackage(String appId, String pkgName, String pkgSign) {
        AppInfo info = getAppInfo(appId);
        if (null == info) {
            return 1;
        }
        // 0 on a match, 1 for an unknown app, 2 when name or signature differs; pkgName and
        // pkgSign must be non-null.
        return pkgName.equals(info.getPkgName()) && pkgSign.equals(info.getPkgSign()) ? 0
                : 2;
    }

    @Override
    public boolean refreshTicket(final String ticket){
        return ticketCache.refreshTicket(ticket, Constants.TICKET_PERIOD);
    }

    @Override
    public boolean destroyTicket(final String ticket){
        return ticketCache.destroyTicket(ticket);
    }

    /**
     * Cache first, then the database, writing a database hit back to the cache.
     */
    private AppInfo getAppInfo(String appId) {
        AppInfo info = appInfoCache.getAppInfo(appId);
        if (null == info) {
            info = dao.queryAppInfos(appId).get(appId);
            if (null != info) {
                appInfoCache.addAppInfo(info);
            }
        }
        return info;
    }
}
