/*
 * Computes HMAC-SM3 with Bouncy Castle in one init, update and doFinal pass over the whole input,
 * returning a buffer sized by getMacSize, which is 32 bytes for SM3.
 */
package com.ralvalor.safecenter.oauth.util;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 密码运算工具
 */
public class Func {

    /**
     * HMAC-SM3
     *
     * @param key 密钥
     * @param data 数据
     * @return 32字节消息认证码
     */
    public static byte[] hmac_sm3(byte[] key, byte[] data) {
        HMac hmac = new HMac(new SM3Digest());
        hmac.init(new KeyParameter(key));
        hmac.update(data, 0, data.length);
        // A null data array throws NullPointerException at the update above, before this buffer is
        // allocated.
        byte[] mac = new byte[hmac.getMacSize()];
        hmac.doFinal(mac, 0);
        return mac;
    }
}
