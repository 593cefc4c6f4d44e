package com.ralvalor.safecenter.secret.core.verify;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.LoggerFactory;

/**
 * 验证签名：SM2为SM3withSM2，RSA为SHA1withRSA
 */
public class SignUtils {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    public static boolean verifySignByKey(String alg, PublicKey publicKey, byte[] data, byte[] sign) {
        try {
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
     * @param pubKeyData Base64公钥：X509 SubjectPublicKeyInfo，SM2也可为04||X||Y或X||Y
     */
    public static boolean verifySignByKeyData(String alg, String pubKeyData, byte[] data, byte[] sign) {
        try {
            byte[] key = Base64.decode(pubKeyData);
            PublicKey publicKey;
            if (ALG_TYPE.sm2.value.equals(alg) && (key.length == 64 || key.length == 65)) {
                X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
                byte[] point = key;
                if (key.length == 64) {
                    point = new byte[65];
                    point[0] = 4;
                    System.arraycopy(key, 0, point, 1, 64);
                }
                publicKey = KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(sm2.getCurve().decodePoint(point),
                        new ECParameterSpec(sm2.getCurve(), sm2.getG(), sm2.getN(), sm2.getH())));
            } else {
                publicKey = KeyFactory.getInstance(ALG_TYPE.sm2.value.equals(alg) ? "EC" : "RSA", BC)
                        .generatePublic(new X509EncodedKeySpec(key));
            }
            return verifySignByKey(alg, publicKey, data, sign);
        } catch (Exception e) {
            LoggerFactory.getLogger(SignUtils.class).error("解析公钥异常", e);
            return false;
        }
    }
}
