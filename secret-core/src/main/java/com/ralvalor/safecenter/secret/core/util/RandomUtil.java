/*
 * Returns a byte array of the requested length filled from one shared SecureRandom. Zero gives an
 * empty array, and a negative length throws NegativeArraySizeException.
 */
package com.ralvalor.safecenter.secret.core.util;

import java.security.SecureRandom;

public class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] getRandomByteArray(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
