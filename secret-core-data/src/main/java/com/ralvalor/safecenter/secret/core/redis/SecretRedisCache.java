/*
 * A Redis cache that skips storing null values, and otherwise behaves exactly like the parent
 * RedisCache.
 */
package com.ralvalor.safecenter.secret.core.redis;

import org.springframework.data.redis.cache.RedisCache;
import org.springframework.data.redis.core.RedisOperations;

/**
 * 对于空值不支持设置到Cache中
 */
public class SecretRedisCache extends RedisCache {

	public SecretRedisCache(String name, byte[] prefix, RedisOperations<?, ?> redisOperations, long expiration) {
		super(name, prefix, redisOperations, expiration);
	}

	@Override
	public void put(Object key, Object value) {
		// Nothing is written, so a later lookup for this key misses and the caller computes the
		// value again.
		if (null == value) {
			return;
		}
		super.put(key, value);
	}

}
