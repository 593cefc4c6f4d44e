/*
 * Encrypts bytes with SM4 in ECB mode with PKCS7 padding through the Bouncy Castle engine,
 * returning the whole padded ciphertext in one array.
 */
package com.ralvalor.safecenter.secret.core.util;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 ECB，PKCS7填充
 */
public class Sm4 {

    public static byte[] sm4_encrypt_ecb(byte[] key, byte[] data) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
        cipher.init(true, new KeyParameter(key));
        // Encryption always adds padding up to a full 16-byte block, so 0 input bytes give 16
        // output bytes, and both 16 and 17 give 32. The array is therefore exactly filled and
        // needs no trimming.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            // doFinal writes the padded last block after the len bytes already produced. Its
            // checked exception is rethrown as IllegalStateException.
            cipher.doFinal(out, len);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException("SM4加密失败", e);
        }
        return out;
    }
}
