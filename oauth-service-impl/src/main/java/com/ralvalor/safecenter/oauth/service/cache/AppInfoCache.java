/*
 * Keeps application records in Redis, one hash per application, and rebuilds AppInfo objects from
 * those hashes. addAppInfo writes hashes in a pipeline, getAppInfo reads one hash, and
 * getAppInfoBatch pipelines one HGETALL per id and maps the results back to bare app ids. All
 * three share the same field names and string encodings, so a field added on write must also be
 * parsed on read. Hashes are written with no expiry here.
 */
package com.ralvalor.safecenter.oauth.service.cache;

import com.ralvalor.platform.redis.core.RedisClient;
import com.ralvalor.platform.redis.core.action.JedisAction;
import com.ralvalor.platform.redis.core.action.JedisActionNoResult;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

/**
 * 应用信息Cache
 * <p>
 */
@Component
public class AppInfoCache {

    @Resource
    private RedisClient redisClient;

    /** 应用信息key前缀 */
    private static final String APPINFO_PREFIX = "OPEN_APP_ID_";

    /**
     * 将应用信息放入缓存
     *
     * @param appInfos 应用信息对象
     */
    public void addAppInfo(final AppInfo ... appInfos){
        if (null != appInfos && appInfos.length > 0) {
            redisClient.execute(new JedisActionNoResult() {
                @Override
                public void action(Jedis jedis) {
                    // Pipelining sends all HMSET commands in one round trip; nothing reaches the
                    // server until sync flushes them.
                    Pipeline p = jedis.pipelined();
                    Map<String, String> item = null;
                    AppInfo info = null;
                    for (int i = 0; i < appInfos.length; i++) {
                        info = appInfos[i];
                        // Null array elements are skipped instead of failing the whole batch.
                        if (null != info) {
                            item = new HashMap<String, String>();
                            item.put("appId", info.getAppId());
                            item.put("name", info.getName());
                            item.put("secretKey", info.getSecretKey());
                            item.put("pkgName", info.getPkgName());
                            item.put("pkgSign", info.getPkgSign());
                            // Numeric fields are stored as decimal strings, which the read methods
                            // parse back with Integer.parseInt and Long.parseLong.
                            item.put("suit", String.valueOf(info.getSuit()));
                            item.put("type", String.valueOf(info.getType()));
                            item.put("time", String.valueOf(info.getTime()));
                            // The hash key is the prefix plus the app id, e.g. app id a1 gives
                            // OPEN_APP_ID_a1; HMSET overwrites the listed fields of an existing
                            // hash.
                            p.hmset(APPINFO_PREFIX + info.getAppId(), item);
                        }
                    }
                    p.sync();
                }
            });
        }
    }

    /**
     * 根据应用标识从缓存中获取应用信息对象
     *
     * @param appId 应用标识
     * @return 应用信息对象
     */
    public AppInfo getAppInfo(final String appId) {
        return redisClient.execute(new JedisAction<AppInfo>() {
            @Override
            public AppInfo action(Jedis jedis) {
                AppInfo info = null;
                // HGETALL on a missing key yields an empty map, treated as a miss, so null is
                // returned and callers fall back to the database.
                Map<String, String> data = jedis.hgetAll(APPINFO_PREFIX + appId);
                if (null != data && !data.isEmpty()) {
                    info = new AppInfo();
                    info.setAppId(data.get("appId"));
                    info.setName(data.get("name"));
                    info.setSecretKey(data.get("secretKey"));
                    info.setPkgName(data.get("pkgName"));
                    info.setPkgSign(data.get("pkgSign"));
                    // If suit, type or time is absent from the hash, parsing throws
                    // NumberFormatException instead of returning partial data.
                    info.setSuit(Integer.parseInt(data.get("suit")));
                    info.setType(Integer.parseInt(data.get("type")));
                    info.setTime(Long.parseLong(data.get("time")));
                }
                return info;
            }
        });
    }

    /**
     * 根据应用标识从缓存中批量获取应用信息
     *
     * @param appIds 应用标识列表
     * @return 应用信息对象列表
     */
    public Map<String, AppInfo> getAppInfoBatch(final String ... appIds){
        return redisClient.execute(new JedisAction<Map<String, AppInfo>>() {
            @Override
            public Map<String, AppInfo> action(Jedis jedis) {
                Map<String, AppInfo> result = new HashMap<String, AppInfo>();
                // Keyed by full Redis key, so a repeated app id maps to one entry and appears once
                // in the result.
                Map<String, Response<Map<String, String>>> responses =
                        new HashMap<String, Response<Map<String, String>>>();
                Map<String, String> data = null;
                AppInfo appInfo = null;

                Pipeline p = jedis.pipelined();
                String key = null;
                for (int i = 0; i < appIds.length; i++) {
                    key = APPINFO_PREFIX + appIds[i];
                    // Each Response has no value until sync runs, so the loop below must come
                    // after it.
                    responses.put(key, p.hgetAll(key));
                }
                p.sync();

                for (Map.Entry<String, Response<Map<String, String>>> item : responses.entrySet()){
                    data = item.getValue().get();
                    // Ids with no cached hash are left out, so callers compare the result size
                    // with the request to find misses.
                    if (null != data && !data.isEmpty()) {
                        appInfo = new AppInfo();
                        appInfo.setAppId(data.get("appId"));
                        appInfo.setName(data.get("name"));
                        appInfo.setSecretKey(data.get("secretKey"));
                        appInfo.setPkgName(data.get("pkgName"));
                        appInfo.setPkgSign(data.get("pkgSign"));
                        appInfo.setSuit(Integer.parseInt(data.get("suit")));
                        appInfo.setType(Integer.parseInt(data.get("type")));
                        appInfo.setTime(Long.parseLong(data.get("time")));
                        // 结果以应用标识为key，去掉缓存key前缀
                        result.put(item.getKey().substring(APPINFO_PREFIX.length()), appInfo);
                    }
                }

                // An empty map, not null, when nothing is cached.
                return result;
            }
        });
    }
}
