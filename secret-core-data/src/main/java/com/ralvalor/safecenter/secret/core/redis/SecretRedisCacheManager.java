/*
 * Cache manager that builds SecretRedisCache instances and lets a cache name carry its own
 * expiration after a '#'. Names without a valid numeric suffix fall back to the manager's usual
 * expiration rules.
 */
package com.ralvalor.safecenter.secret.core.redis;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.cache.RedisCache;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.core.RedisOperations;

public class SecretRedisCacheManager extends RedisCacheManager {
	public SecretRedisCacheManager(RedisOperations redisOperations) {
		super(redisOperations);
	}

	@Override
	protected RedisCache createCache(String cacheName) {
		long expiration = computeExpiration(cacheName);

		// The prefix is applied only when prefixing is enabled on the manager. Otherwise null is
		// passed and keys go in unprefixed.
		return new SecretRedisCache(cacheName, (isUsePrefix() ? getCachePrefix().prefix(cacheName) : null),
				getRedisOperations(), expiration);
	}

	@Override
	protected long computeExpiration(String name) {
		// StringUtils.split drops empty tokens. For example, "users#300" and "users##300" both
		// give ["users", "300"], while "users" alone gives one element.
		String[] nameArray = StringUtils.split(name, "#");
		// Example: "users#300" gives 300, the value RedisCacheManager uses as seconds.
		// "users#abc", "users#-5" and "a#b#5" fall through to the default. A digit string too
		// large for a long passes isNumeric and then fails in parseLong with
		// NumberFormatException.
		if (nameArray.length == 2 && StringUtils.isNumeric(nameArray[1])) {
			return Long.parseLong(nameArray[1]);
		}
		return super.computeExpiration(name);
	}

}
