/*
 * Verifies signatures with the Bouncy Castle provider. An alg of "2" selects SM3withSM2 with an EC
 * key; any other value selects SHA1withRSA with an RSA key. verifySignByKeyData decodes a Base64
 * public key and delegates to verifySignByKey. Every failure is logged and returned as false, so
 * callers cannot tell a bad signature from a malformed key.
 */
package com.ralvalor.safecenter.secret.core.verify;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.LoggerFactory;

/**
 * 验证签名：SM2为SM3withSM2，RSA为SHA1withRSA
 */
public class SignUtils {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    public static boolean verifySignByKey(String alg, PublicKey publicKey, byte[] data, byte[] sign) {
        try {
            // Calling equals on the constant means a null alg falls through to RSA instead of
            // throwing.
            Signature signature = Signature.getInstance(
                    ALG_TYPE.sm2.value.equals(alg) ? "SM3withSM2" : "SHA1withRSA", BC);
            signature.initVerify(publicKey);
            signature.update(data);
            return signature.verify(sign);
        } catch (Exception e) {
            LoggerFactory.getLogger(SignUtils.class).error("验证签名异常", e);
            return false;
        }
    }

    /**
     * @param pubKeyData Base64公钥（X509 SubjectPublicKeyInfo）
     */
    public static boolean verifySignByKeyData(String alg, String pubKeyData, byte[] data, byte[] sign) {
        try {
            // The key type follows the same rule as the signature algorithm, so SM2 signatures are
            // checked against an EC key.
            PublicKey publicKey = KeyFactory.getInstance(ALG_TYPE.sm2.value.equals(alg) ? "EC" : "RSA", BC)
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(pubKeyData)));
            return verifySignByKey(alg, publicKey, data, sign);
        } catch (Exception e) {
            LoggerFactory.getLogger(SignUtils.class).error("解析公钥异常", e);
            return false;
        }
    }
}
