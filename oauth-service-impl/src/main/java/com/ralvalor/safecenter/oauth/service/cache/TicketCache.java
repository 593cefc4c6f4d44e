/*
 * Stores login challenges and issued tickets in Redis. saveChallenge numbers each challenge from a
 * global counter and stores it under a key built from app id and that number with an expiry, and
 * getChallenge and delChallenge address the same key. saveTicket keeps a pointer key per chip and
 * app that names the current ticket, plus a hash keyed by the ticket string holding its data.
 * isTicket accepts a ticket only while that pointer still names it, and refreshTicket and
 * destroyTicket require this before touching the hash.
 */
package com.ralvalor.safecenter.oauth.service.cache;

import com.ralvalor.platform.redis.core.RedisClient;
import com.ralvalor.platform.redis.core.action.JedisAction;
import com.ralvalor.platform.redis.core.action.JedisActionNoResult;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

/**
 * 获取TICKET Cache
 * <p>
 */
@Component
public class TicketCache {
    @Resource
    private RedisClient redisClient;

    /** 获取挑战码序列存储key */
    private static final String INDEX_KEY = "challenge_seq";
    /** 挑战码存储key格式 */
    private static final String CHALLENGE_KEY = "challenge:%s:%s";
    /** TICKET存储key */
    private static final String TICKET_KEY = "OPEN_TICKET:%s";

    /**
     * 保存挑战码
     *
     * @param appId 应用标识
     * @param challenge 挑战码
     * @param expire 过期时间
     * @return 挑战码索引
     */
    public String saveChallenge(final String appId, final String challenge, final int expire){
        return redisClient.execute(new JedisAction<String>() {
            @Override
            public String action(Jedis jedis) {
                // INCR creates challenge_seq at 1 if absent; the counter is shared by all apps, so
                // indexes are unique overall rather than per app.
                Long index = jedis.incr(INDEX_KEY);
                // E.g. app id a1 and index 7 give challenge:a1:7.
                String key = String.format(CHALLENGE_KEY, appId, index);
                Pipeline p = jedis.pipelined();
                p.set(key, challenge);
                p.expire(key, expire);
                p.sync();
                return index.toString();
            }
        });
    }

    /**
     * 根据索引获取挑战码
     *
     * @param appId 应用标识
     * @param index 挑战码索引
     * @return 挑战码
     */
    public String getChallenge(final String appId, final String index){
        return redisClient.get(String.format(CHALLENGE_KEY, appId, index));
    }

    /**
     * 根据索引删除挑战码
     *
     * @param appId 应用标识
     * @param index 挑战码索引
     */
    public void delChallenge(final String appId, final String index){
        redisClient.del(String.format(CHALLENGE_KEY, appId, index));
    }

    /**
     * 保存TICKET
     *
     * @param appId 应用标识
     * @param chipId 芯片ID
     * @param ticket TICKET
     * @param expire 过期时间
     * @param data TICKET信息
     */
    public void saveTicket(final String appId, final String chipId, final String ticket, final int expire,
                           final Map<String, String> data){
        redisClient.execute(new JedisActionNoResult() {
            @Override
            public void action(Jedis jedis) {
                // Chip id and app id are joined with no separator, e.g. chip c9 and app a1 give
                // OPEN_TICKET:c9a1; isTicket rebuilds this key in the same order from the cardId
                // and appId fields.
                String key = String.format(TICKET_KEY, chipId + appId);
                // Read outside the pipeline because pipelined replies exist only after sync, and
                // the old value is needed to queue its deletion.
                String oldTicket = jedis.get(key);
                Pipeline p = jedis.pipelined();
                p.set(key, ticket);
                p.hmset(ticket, data);
                // Only the ticket hash gets the expiry; the pointer key is set without one.
                p.expire(ticket, expire);
                if (StringUtils.isNotBlank(oldTicket)) {
                    // Drops the previous ticket's hash so each chip and app pair keeps one live
                    // ticket.
                    p.del(oldTicket);
                }
                p.sync();
            }
        });
    }

    /**
     * 刷新TICKET过期时间
     *
     * @param ticket TICKET
     * @param expire 过期时间
     * @return 刷新成功返回true，失败返回false
     */
    public boolean refreshTicket(final String ticket, final int expire){
        return redisClient.execute(new JedisAction<Boolean>() {
            @Override
            public Boolean action(Jedis jedis) {
                if (!isTicket(jedis, ticket)) {
                    return false;
                }
                // EXPIRE replies 1 only when the key exists and the timeout was set.
                return jedis.expire(ticket, expire) > 0;
            }
        });
    }

    /**
     * 销毁TICKET
     *
     * @param ticket TICKET
     * @return 销毁成功返回true，失败返回false
     */
    public boolean destroyTicket(final String ticket){
        return redisClient.execute(new JedisAction<Boolean>() {
            @Override
            public Boolean action(Jedis jedis) {
                if (!isTicket(jedis, ticket)) {
                    return false;
                }
                return jedis.del(ticket) > 0;
            }
        });
    }

    /**
     * 判断给定key是否为当前有效的TICKET
     *
     * @param jedis Jedis
     * @param ticket TICKET
     * @return 是TICKET返回true，否则返回false
     */
    private boolean isTicket(Jedis jedis, String ticket) {
        // Requiring a hash keeps other keys, such as pointer or challenge keys, from passing as
        // tickets.
        if (StringUtils.isBlank(ticket) || !"hash".equals(jedis.type(ticket))) {
            return false;
        }
        List<String> fields = jedis.hmget(ticket, "appId", "cardId");
        if (null == fields || fields.size() < 2 || null == fields.get(0) || null == fields.get(1)) {
            return false;
        }
        // A ticket replaced by a newer one for the same chip and app fails here even while its
        // hash still exists.
        return ticket.equals(jedis.get(String.format(TICKET_KEY, fields.get(1) + fields.get(0))));
    }
}
