/*
 * Stand-in for the framework's Redis callback with a result (see RedisClient).
 */
package com.ralvalor.platform.redis.core.action;

import redis.clients.jedis.Jedis;

public interface JedisAction<T> {

    T action(Jedis jedis);
}
