package com.ralvalor.safecenter.secret.core.util;

/**
 * Holds the mode (SM4_ENCRYPT or SM4_DECRYPT) and 32 round keys.
 */
public class Sm4_context {
    public static final int SM4_ENCRYPT = 1;
    public static final int SM4_DECRYPT = 0;

    /**
     * Whether encrypt or decrypt.
     * 1: encrypt. 0: decrypt.
     */
    int mode;

    /**
     * Round keys for cipher process.
     */
    int[] sk = new int[32];
};
