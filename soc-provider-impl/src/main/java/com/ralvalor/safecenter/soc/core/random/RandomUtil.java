/*
 * Builds numeric codes of a requested length from one shared SecureRandom.
 */
package com.ralvalor.safecenter.soc.core.random;

import java.security.SecureRandom;

/**
 * 随机码生成
 */
public class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的数字随机码
     */
    public static String random(int length) {
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each pass appends one digit from 0 to 9, so length 6 yields six characters with
            // leading zeros kept, and length 0 yields an empty string.
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }
}
