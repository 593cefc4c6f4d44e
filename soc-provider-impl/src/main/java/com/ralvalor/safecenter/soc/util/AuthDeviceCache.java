/*
 * Caches one auth-device record per card number in a Redis hash under the key "authDev:<card
 * number>", with the fields "firm" and "time" stored as string bytes. addAuthDevice writes both
 * fields, getAuthDevice rebuilds the record, and exists checks only that the key is present. Each
 * static method runs a single callback through RedisUtil.execute. Keys and values are encoded with
 * getBytes() and decoded with new String() in the platform default charset, so writer and reader
 * must share that charset.
 */
package com.ralvalor.safecenter.soc.util;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.soc.model.TBackupCardAuthDevice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;

public class AuthDeviceCache {

    /* key的前缀 */
    private static final String KEY_HASH_AUTH_DEVICE = "authDev:%s";
    /* field属性-firm */
    private static final byte[] FIELD_AUTH_DEVICE_FIRM = "firm".getBytes();
    /* field属性-时间 */
    private static final byte[] FIELD_AUTH_DEVICE_TIME = "time".getBytes();

    public static final TBackupCardAuthDevice getAuthDevice(final String cardNo){
        return RedisUtil.execute(new RedisCallback<TBackupCardAuthDevice>() {
            @Override
            public TBackupCardAuthDevice doInRedis(RedisConnection con) throws DataAccessException {
                // All three methods build the key with the same format, so changing it in one
                // place would hide entries written by the others.
                final byte[] key = String.format(KEY_HASH_AUTH_DEVICE,cardNo).getBytes();
                TBackupCardAuthDevice authDevice = null;
                // A missing key gives null. A present key gives a record with the chip number set
                // and firm or time set only when that field exists.
                if(con.exists(key)){
                    authDevice = new TBackupCardAuthDevice();
                    authDevice.setChipNo(cardNo);
                    if(con.hExists(key,FIELD_AUTH_DEVICE_FIRM))
                        authDevice.setFirm(new String(con.hGet(key,FIELD_AUTH_DEVICE_FIRM)));
                    if(con.hExists(key,FIELD_AUTH_DEVICE_TIME))
                        authDevice.setTime(Long.parseLong(new String(con.hGet(key,FIELD_AUTH_DEVICE_TIME))));
                }
                return authDevice;
            }
        });
    }

    public static final void addAuthDevice(final TBackupCardAuthDevice device){
        RedisUtil.execute(new RedisCallback<Object>() {
            @Override
            public Object doInRedis(RedisConnection con) throws DataAccessException {
                final byte[] key = String.format(KEY_HASH_AUTH_DEVICE,device.getChipNo()).getBytes();
                Map<byte[],byte[]> data = new HashMap<>();
                // device.getFirm() is dereferenced here, so the firm must be non-null. hMSet
                // writes both fields in one command, replaces existing values and sets no expiry.
                data.put(FIELD_AUTH_DEVICE_FIRM,device.getFirm().getBytes());
                data.put(FIELD_AUTH_DEVICE_TIME,String.valueOf(device.getTime()).getBytes());
                con.hMSet(key,data);
                return null;
            }
        });
    }

    public static final boolean exists(final String cardNo){
        return RedisUtil.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection con) throws DataAccessException {
                return con.exists(String.format(KEY_HASH_AUTH_DEVICE,cardNo).getBytes());
            }
        });
    }
}
