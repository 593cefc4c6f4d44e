/*
 * Keeps chip user profiles, message verification codes, daily retry counters and unlock codes in
 * Redis. The profile and message-code records are hashes under keys built as "chip:" plus the chip
 * id and "sms:" plus the business value plus a reference. Each writer has a matching reader that
 * rebuilds a bean only from the hash fields present. The retry counter and the unlock hash use
 * keys built from the format patterns below, with the request type value first and the chip
 * second.
 */
package com.ralvalor.safecenter.soc.util;

import com.ralvalor.platform.util.DateTimeUtil;
import com.ralvalor.safecenter.soc.core.BUSINESS_ID;
import com.ralvalor.safecenter.soc.core.Constants;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.soc.model.TUnlockRequest;
import com.ralvalor.safecenter.soc.provider.chip.bean.RequestType;
import com.ralvalor.safecenter.soc.provider.chip.bean.SubType;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.MsgCodeBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.UserInfoBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;

public class SocRedisUtil {
	
	
	public final static String HASH_KEY_CHIP = "chip";
	
	public final static String HASH_KEY_USER_INFO_ID = "id";
	public final static String HASH_KEY_USER_INFO_CHIPNO = "chipNo";
	public final static String HASH_KEY_USER_INFO_SN = "sn";
	public final static String HASH_KEY_USER_INFO_MOBILE = "mobile";
	public final static String HASH_KEY_USER_INFO_MAIL = "mail";
	
	
	
	public final static String HASH_KEY_MSG = "sms";
	
	public final static String HASH_KEY_MSG_INFO_CODE = "code";
	public final static String HASH_KEY_MSG_INFO_MOBILE = "mobile";
	public final static String HASH_KEY_MSG_INFO_TYPE = "type";
	public final static String HASH_KEY_MSG_INFO_MAIL = "mail";
	
	
	/**解锁，重置个人口令请求再次重试的次数剩余 格式-->times:type:chip*/
	public final static String REDIS_KEY_REQUEST_AGAIN_TIMES = "times:%s:%s";
	
	/**解锁重置个人口令请求缓存信息 格式-->unlock:type:chip*/
	public final static String REDIS_KEY_UNLOCK_INFO = "unlock:%s:%s";
	
	public final static String REDIS_FIELD_DYNAMIC_IDENTIFY_CODE = "dynamicIdentifyCode";
	public final static String REDIS_FIELD_CAMOUFLAGE_CODE = "camouflageCode";
	public final static String REDIS_FIELD_DYNAMIC_CODE = "dynamicCode";
	
	/**
	 * Returns null when the key does not exist; otherwise it returns a bean with only the stored
	 * fields set. A stored id that is not a decimal number makes Long.parseLong throw.
	 */
	public static UserInfoBean getUserInfoFromCache(String chipId){
		final byte[] key = ("chip:" + chipId).getBytes();
		return RedisUtil.execute(new RedisCallback<UserInfoBean>() {
			@Override
			public UserInfoBean doInRedis(RedisConnection conn) throws DataAccessException {
				UserInfoBean uib = null;
				if(conn.exists(key)){
					uib = new UserInfoBean();
					if(conn.hExists(key, HASH_KEY_USER_INFO_ID.getBytes())){
						// Bytes are decoded with the platform default charset, the same one the
						// writers use in getBytes.
						uib.setId(Long.parseLong(new String(conn.hGet(key, HASH_KEY_USER_INFO_ID.getBytes()))));
					}
					if(conn.hExists(key, HASH_KEY_USER_INFO_MAIL.getBytes())){
						uib.setMail(new String(conn.hGet(key, HASH_KEY_USER_INFO_MAIL.getBytes())));
					}
					if(conn.hExists(key, HASH_KEY_USER_INFO_MOBILE.getBytes())){
						uib.setMobile(new String(conn.hGet(key, HASH_KEY_USER_INFO_MOBILE.getBytes())));
					}
					if(conn.hExists(key, HASH_KEY_USER_INFO_SN.getBytes())){
						uib.setSn(new String(conn.hGet(key, HASH_KEY_USER_INFO_SN.getBytes())));
					}
					if(conn.hExists(key, HASH_KEY_USER_INFO_CHIPNO.getBytes())){
						uib.setChipId(new String(conn.hGet(key, HASH_KEY_USER_INFO_CHIPNO.getBytes())));
					}
				}
				return uib;
			}
		});

	}
	
	/**
	 * Writes only the non-null id and the non-blank strings, so fields already in the hash are
	 * kept rather than cleared. No expiry is set, so the entry stays until delUserInfoCache
	 * removes it.
	 */
	public static void setUserInfo2Cache(UserInfoBean uib) {
		
		if (uib == null) {
			throw new IllegalArgumentException("argument can not be null");
		}
		
		// A null chip id still builds a key, "chip:null", because the guard above only checks the
		// bean itself.
		final String key = "chip:" + uib.getChipId();
		final Map<byte[], byte[]> data = new HashMap<byte[], byte[]>();
		
		if(null != uib.getId()){
			data.put(HASH_KEY_USER_INFO_ID.getBytes(), String.valueOf(uib.getId()).getBytes());
		}
		
		if(StringUtils.isNotBlank(uib.getMail())){
			data.put(HASH_KEY_USER_INFO_MAIL.getBytes(), uib.getMail().getBytes());
		}
		if(StringUtils.isNotBlank(uib.getMobile())){
			data.put(HASH_KEY_USER_INFO_MOBILE.getBytes(), uib.getMobile().getBytes());
		}
		if(StringUtils.isNotBlank(uib.getSn())){
			data.put(HASH_KEY_USER_INFO_SN.getBytes(), uib.getSn().getBytes());
		}
		if(StringUtils.isNotBlank(uib.getChipId())){
			data.put(HASH_KEY_USER_INFO_CHIPNO.getBytes(), uib.getChipId().getBytes());	
		}
		
		
		
		
		RedisUtil.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection conn) throws DataAccessException {				
				conn.hMSet (key.getBytes(), data);
				return null;
			}
		});
	}
	
	/**
	 * Builds the same key as setMsgCodeCache and getMsgCodeCache when the chip id is passed as
	 * their reference.
	 */
	public static void delMsgCodeCache(BUSINESS_ID bi,String chipId){
		RedisUtil.del("sms:" + bi.value + ":" + chipId);
	}
	
	public static void delUserInfoCache(String chipId){
		RedisUtil.del("chip:" + chipId);	
	}
	
	/**
	 * The code is written unconditionally, so a null code throws NullPointerException before
	 * anything reaches Redis. The other fields are optional.
	 */
	public static void setMsgCodeCache(BUSINESS_ID bi,final String ref, final MsgCodeBean mcb) {		
		final String key = "sms:" + bi.value + ":" + ref;
		final Map<byte[], byte[]> data = new HashMap<byte[], byte[]>();
		data.put(HASH_KEY_MSG_INFO_CODE.getBytes(), mcb.getCode().getBytes());
		
		if(StringUtils.isNotBlank(mcb.getMobile())){
			data.put(HASH_KEY_MSG_INFO_MOBILE.getBytes(), mcb.getMobile().getBytes());
		}
		if(null != mcb.getType()){
			data.put(HASH_KEY_MSG_INFO_TYPE.getBytes(), mcb.getType().value.getBytes());
		}
		if(StringUtils.isNotBlank(mcb.getMail())){
			data.put(HASH_KEY_MSG_INFO_MAIL.getBytes(), mcb.getMail().getBytes());
		}
		
		
		RedisUtil.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection conn) throws DataAccessException {				
				conn.hMSet (key.getBytes(), data);
				return null;
			}
		});
		// The write and the expiry are two separate Redis calls. Each save restarts the lifetime,
		// which is given in minutes and converted here; for example, 5 becomes 300 seconds.
		RedisUtil.setExpire(key, Constants.AUTH_CODE_SMS_VALID_TIME * 60, TimeUnit.SECONDS);
	}
	
	public static MsgCodeBean getMsgCodeCache(BUSINESS_ID bi,String ref) {
		final String key = "sms:" + bi.value + ":" + ref;
		return RedisUtil.execute(new RedisCallback<MsgCodeBean>() {
			@Override
			public MsgCodeBean doInRedis(RedisConnection conn) throws DataAccessException {
				MsgCodeBean smi =  null;
				if(conn.exists(key.getBytes())){
					smi = new MsgCodeBean();
					if(conn.hExists(key.getBytes(), HASH_KEY_MSG_INFO_CODE.getBytes())){
						smi.setCode(new String(conn.hGet(key.getBytes(), HASH_KEY_MSG_INFO_CODE.getBytes())));
					}
					if(conn.hExists(key.getBytes(), HASH_KEY_MSG_INFO_MOBILE.getBytes())){
						smi.setMobile(new String(conn.hGet(key.getBytes(), HASH_KEY_MSG_INFO_MOBILE.getBytes())));
					}
					if(conn.hExists(key.getBytes(), HASH_KEY_MSG_INFO_TYPE.getBytes())){
						String type = new String(conn.hGet(key.getBytes(), HASH_KEY_MSG_INFO_TYPE.getBytes()));
						// A blank stored type becomes null instead of being passed to
						// SubType.convert.
						smi.setType(StringUtils.isBlank(type)? null:SubType.convert(type));
					}
					if(conn.hExists(key.getBytes(), HASH_KEY_MSG_INFO_MAIL.getBytes())){
						smi.setMail(new String(conn.hGet(key.getBytes(), HASH_KEY_MSG_INFO_MAIL.getBytes())));
					}
				}
				return smi;
			}
		});		
	}
	
	
    /**
     * INCR creates a missing key with the value 1, so a result of 1 marks the first request of the
     * period. The expiry is set only then, so later increments do not extend it.
     */
    public static long incrRequestAgainTimes(String chip, RequestType type){  
        String key = String.format(REDIS_KEY_REQUEST_AGAIN_TIMES, type.value, chip);        
        long times = RedisUtil.incr(key);  
        if(times <= 1){  
            //如果是初始化key为1，则设置过期  
            long nowTime = System.currentTimeMillis();  
            // The lifetime runs from now to the end time that DateTimeUtil derives from today's
            // date string. For example, with that end three hours away, the TTL is 10,800,000 ms,
            // and the counter resets once the key expires.
            long endTime = DateTimeUtil.getEndTime(DateTimeUtil.longToDateStr(nowTime, "yyyy-MM-dd"));  
            RedisUtil.setExpire(key, endTime - nowTime, TimeUnit.MILLISECONDS);  
        } 
        return times;
    }
    
    /**
     * A missing key reads as 0. The value is parsed as an int even though a long is returned.
     */
    public static long getRequestAgainTimes(String chip, RequestType type){
    	 String key = String.format(REDIS_KEY_REQUEST_AGAIN_TIMES, type.value, chip);
    	 String times = RedisUtil.get(key);
    	 return StringUtils.isBlank(times)?0:Integer.parseInt(times);
    }
    
    /**
     * Overwrites the counter and then applies the same lifetime as incrRequestAgainTimes. The
     * expiry must follow the set, because a Redis SET removes any TTL the key had.
     */
    public static void setRequestAgainTimes(String chip, RequestType type, long times){
    	String key = String.format(REDIS_KEY_REQUEST_AGAIN_TIMES, type.value, chip);        
        long nowTime = System.currentTimeMillis();  
        long endTime = DateTimeUtil.getEndTime(DateTimeUtil.longToDateStr(nowTime, "yyyy-MM-dd"));        
        RedisUtil.set(key, String.valueOf(times));
        RedisUtil.setExpire(key, endTime - nowTime, TimeUnit.MILLISECONDS);  
    }
    
    /**
     * Returns a request only when the key exists and holds all three code fields; any missing
     * field yields null, never a partly filled object.
     */
    public static TUnlockRequest getDynamicUnlockOrResetCode(String chip, RequestType type){
    	final byte[] key = String.format(REDIS_KEY_UNLOCK_INFO, type.value, chip).getBytes();
    	return RedisUtil.execute(new RedisCallback<TUnlockRequest>() {
			@Override
			public TUnlockRequest doInRedis(RedisConnection conn)
					throws DataAccessException {
				TUnlockRequest ur = null;
				if(conn.exists(key)
						&& conn.hExists(key, REDIS_FIELD_CAMOUFLAGE_CODE.getBytes())
						&& conn.hExists(key, REDIS_FIELD_DYNAMIC_CODE.getBytes())
						&& conn.hExists(key, REDIS_FIELD_DYNAMIC_IDENTIFY_CODE.getBytes())){
					ur = new TUnlockRequest();
					// The fields are read separately after the existence checks, so each value
					// comes from its own command rather than one snapshot.
					ur.setDynamicICode(new String(conn.hGet(key, REDIS_FIELD_DYNAMIC_IDENTIFY_CODE.getBytes())));
					ur.setCamouflageUCode(new String(conn.hGet(key, REDIS_FIELD_CAMOUFLAGE_CODE.getBytes())));
					ur.setDynamicUCode(new String(conn.hGet(key, REDIS_FIELD_DYNAMIC_CODE.getBytes())));
				}
				return ur;
			}
		});
    }
}
