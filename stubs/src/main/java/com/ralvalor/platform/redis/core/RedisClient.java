/*
 * Stand-in for the framework's Redis client: runs each action on a Jedis taken from a JedisPool
 * and gives it back to the pool afterwards.
 */
package com.ralvalor.platform.redis.core;

import com.ralvalor.platform.redis.core.action.JedisAction;
import com.ralvalor.platform.redis.core.action.JedisActionNoResult;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public class RedisClient {

    private final JedisPool pool;

    public RedisClient(String host, int port, int database) {
        pool = new JedisPool(new JedisPoolConfig(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    public <T> T execute(JedisAction<T> action) {
        try (Jedis jedis = pool.getResource()) {
            return action.action(jedis);
        }
    }

    public void execute(JedisActionNoResult action) {
        try (Jedis jedis = pool.getResource()) {
            action.action(jedis);
        }
    }

    public String get(final String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.get(key);
        }
    }

    public Long del(final String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.del(key);
        }
    }
}
