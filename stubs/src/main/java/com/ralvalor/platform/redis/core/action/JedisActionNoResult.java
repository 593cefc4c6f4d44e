/*
 * Stand-in for the framework's Redis callback without a result (see RedisClient).
 */
package com.ralvalor.platform.redis.core.action;

import redis.clients.jedis.Jedis;

public interface JedisActionNoResult {

    void action(Jedis jedis);
}
