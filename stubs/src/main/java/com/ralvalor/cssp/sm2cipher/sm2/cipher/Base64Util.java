/*
 * Stand-in for the cssp sm2cipher library's Base64Util: standard Base64, handed on to BouncyCastle.
 */
package com.ralvalor.cssp.sm2cipher.sm2.cipher;

import org.bouncycastle.util.encoders.Base64;

public class Base64Util {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data);
    }
}
