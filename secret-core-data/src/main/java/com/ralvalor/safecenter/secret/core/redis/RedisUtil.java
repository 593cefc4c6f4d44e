/*
 * Static helpers over a RedisTemplate that a single constructor call stores in a static field. The
 * static methods only work after some instance has been constructed, and the most recent
 * construction wins. String commands go through raw connection callbacks, encoding and decoding
 * with Jedis's SafeEncoder. Hash, expire and sorted-set helpers use the template's operations
 * views instead, and so use the template's own serializers.
 */
package com.ralvalor.safecenter.secret.core.redis;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SessionCallback;

import redis.clients.jedis.Jedis;
import redis.clients.util.SafeEncoder;

public class RedisUtil {
	protected static Logger logger = LoggerFactory.getLogger(RedisUtil.class);
	/**
	 * Static, so every caller in the JVM shares whichever template was passed last to the
	 * constructor.
	 */
	private static RedisTemplate<String, String> redisTemplate;

	public RedisUtil(RedisTemplate<String, String> redisTemplate) {
        RedisUtil.redisTemplate = redisTemplate;
	}

    /**
     * Every key is encoded in one step and deleted in a single DEL. The returned count only
     * includes keys that existed.
     */
    public static Long del(final String... keys) {
        return execute(new RedisCallback<Long>() {
                @Override
                public Long doInRedis(RedisConnection connection) throws DataAccessException {
                    return connection.del(encode(keys));
                }
            });
    }

    public static void set(final String key, final String value) {
        execute(new RedisCallback<Object>() {
                @Override
                public Object doInRedis(RedisConnection connection) throws DataAccessException {
                    connection.set(encode(key), encode(value));
                    return null;
                }
            });
    }

    public static String get(final String key) {
        return execute(new RedisCallback<String>() {
                @Override
                public String doInRedis(RedisConnection connection) throws DataAccessException {
                    // A missing key comes back as null bytes, and decode turns that into null.
                    return decode(connection.get(encode(key)));
                }
            });
    }

    /**
     * The unboxing into a long assumes a non-null reply from the connection.
     */
    public static long incr(final String key) {
        return execute(new RedisCallback<Long>() {
                @Override
                public Long doInRedis(RedisConnection connection) throws DataAccessException {
                    return connection.incr(encode(key));
                }
            });
    }

	/**
	 * Returns true only to the caller that created the key. The key is created with its
	 * 60-second expiry in one call.
	 */
	public static boolean lock(final String key) {
		return execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				// The cast only works when the template's connection factory is Jedis-based. SET
				// with NX returns null when the key already exists, and the value stored is an
				// empty byte array.
				return null != ((Jedis) connection.getNativeConnection()).set(encode(key), new byte[0],
						encode("NX"), encode("EX"), 60);
			}
		});
	}

    /**
     * Both execute overloads hand the callback to the shared template, which opens the connection
     * and closes it after the callback returns.
     */
    public static <T> T execute(RedisCallback<T> callback) {
        return redisTemplate.execute(callback);
    }

    public static <T> T execute(SessionCallback<T> callback) {
        return redisTemplate.execute(callback);
    }

    public static byte[] encode(String str) {
        return SafeEncoder.encode(str);
    }

    public static byte[][] encode(final String... strs) {
        return SafeEncoder.encodeMany(strs);
    }

    /**
     * Null passes through so a missing key reads as null and not as an exception.
     */
    public static String decode(final byte[] data) {
        if (null == data) {
            return null;
        }

        return SafeEncoder.encode(data);
    }

    /**
     * 设置过期时间
     */
    public static void setExpire(String key, long timeout, TimeUnit unit) {
        // The timeout and unit go straight to the template, which converts them for Redis.
        redisTemplate.expire(key , timeout , unit);
    }

    /**
     * 设置hash,key
     */
    public static void setHash(String key, String hashKey, String value) {
        redisTemplate.opsForHash().put(key ,hashKey, value);
    }

    /**
     * 获取hash值
     */
    public static String getHash(String key, String hashKey) {
        // The cast assumes the stored hash value deserializes to a String with the template's
        // hash-value serializer.
        return (String) redisTemplate.opsForHash().get(key, hashKey);
    }

	public static void addSet(String key, String member) {
		redisTemplate.multi();
		// The member's score is the current time in milliseconds, so adding an existing member
		// again moves it to the newest position and does not duplicate it.
		redisTemplate.opsForZSet().add(key, member, System.currentTimeMillis());
		redisTemplate.exec();
	}

	public static Set<?> getSet(String key) {
		// Indexes 0 to -1 cover the whole sorted set, ordered by ascending score, so the members
		// added earliest come first.
		return redisTemplate.opsForZSet().range(key, 0, -1);
	}

	public static void removeFromSet(String key, String val) {
		redisTemplate.opsForZSet().remove(key, val);
	}
}
