/*
 * Stand-in for the cssp sm2cipher library's ConvertUtil: hex text to bytes (an odd length gets a
 * leading 0), handed on to BouncyCastle.
 */
package com.ralvalor.cssp.sm2cipher.sm2.cipher;

import org.bouncycastle.util.encoders.Hex;

public class ConvertUtil {

    public static byte[] hexStringToBytes(String hex) {
        return Hex.decode(hex.length() % 2 == 0 ? hex : "0" + hex);
    }
}
