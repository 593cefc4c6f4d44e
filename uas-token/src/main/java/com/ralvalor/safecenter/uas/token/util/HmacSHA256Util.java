package com.ralvalor.safecenter.uas.token.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA256Util {

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * @param secret 秘钥
     * @param data   源数据
     * @return HMAC-SHA256 结果
     * @Description 计算 HMAC-SHA256
     */
    public static byte[] encrypt(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), ALGORITHM));
        return mac.doFinal(data.getBytes("UTF-8"));
    }
}
