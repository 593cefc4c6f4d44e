/*
 * Static helpers run random generation, SM2 and SM4 encryption and decryption on a hardware device
 * through a shared SdfApi, and SM3 hashing in software. Each device helper calls initialize to
 * open a fresh device and session, does its work, then calls release. The two-element {session,
 * device} array is the handle contract between those two methods. SM4 helpers get a key handle by
 * importing raw bytes or by using a key held under an internal ECC key pair at a given index. They
 * run one ECB operation with the shared IV and destroy the key handle before releasing the
 * session.
 */
package com.ralvalor.safecenter.kdc.service.hsm;

import com.ralvalor.cssp.sm2cipher.ec.IntegerConverter;
import com.ralvalor.cssp.sm2cipher.sm2.cipher.SM3Digest;
import com.ralvalor.hsm.api.SdfApi;
import com.ralvalor.hsm.api.alg.AlgId;
import com.ralvalor.hsm.api.bean.EccCipher;
import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.safecenter.kdc.service.common.Constant;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HsmUtil {

    private static Logger logger = LoggerFactory.getLogger(HsmUtil.class);
    /**
     * A single API instance is shared by every static method, but device and session handles are
     * opened and closed per call rather than kept here.
     */
    private static SdfApi sdfApi = new SdfApi();

    /**
     * This is one SM4 block in bytes. It sizes the IV and every SM4 output buffer, and doubled it
     * gives the 32 passed as the length argument.
     */
    private static final int CIPHER_TEXT_LENGTH = 16;
    /**
     * This is the session key size in bits that the device is asked to generate in
     * encryptInner_SM4.
     */
    private static final int KEY_BITS_SES = 128;
    public static final int ECC_KEY_BITS = 256;
    /**
     * The static block below fills this array with 0, 1, …, 15, and every SM4 call passes the same
     * array.
     */
    private static byte[] iv = new byte[CIPHER_TEXT_LENGTH];

    static {
        for (byte i = 0; i < CIPHER_TEXT_LENGTH; i++) {
            iv[i] = i;
        }
    }

    /**
     * The three device calls must run in this order: open device, initialize it with a
     * configuration file, then open a session. Any nonzero return code or exception yields null,
     * so callers must null-check before indexing.
     */
    public static long[] initialize() {
        long[] dev = {0};
        long[] ses = {0};
        try {
            int ret = sdfApi.openDevice(dev);
            if (ret != 0) {
                logger.error("openDevice ret is {}.", ret);
                return null;
            }
            ret = sdfApi.initialize(dev[0], "E:/yunhsmsdk/conf/yunhsmsdk.conf".getBytes());
            if (ret != 0) {
                logger.error("initialize ret is {}.", ret);
                return null;
            }
            ret = sdfApi.openSession(dev[0], ses);
            if (ret != 0) {
                logger.error("openSession ret is {}.", ret);
                return null;
            }
            // The session handle goes in slot 0 and the device handle in slot 1; release and every
            // helper read the slots in that order.
            return new long[]{ses[0], dev[0]};
        } catch (Exception e) {
            logger.error("initialize error.", e);
        }
        return null;
    }

    /**
     * The session is closed before its device, and a zero slot is skipped.
     */
    public static void release(long[] hsm) {
        if (hsm[0] != 0) {
            sdfApi.closeSession(hsm[0]);
        }
        if (hsm[1] != 0) {
            sdfApi.closeDevice(hsm[1]);
        }
    }


    /**
     * The API writes the new handle into the one-element out array, and this method returns its
     * single value.
     */
    public static long importSesKey(long ses, byte[] key) {
        long[] phKeyHandle = {0};
        sdfApi.importKey(ses, key, key.length, phKeyHandle);
        return phKeyHandle[0];
    }

    public static void destroySesKey(long ses, long sesKey) {
        sdfApi.destroyKey(ses, sesKey);
    }

    /**
     * Both the success and failure paths release the device. For example, generateRandom(16)
     * returns a new 16-byte array filled by the device.
     */
    public static byte[] generateRandom(int length) {
        long[] hsm = initialize();
        if (null == hsm) {
            logger.error("generateRandom fail. 原因：初始化失败.");
            return null;
        }
        byte[] buff = new byte[length];
        int ret = sdfApi.generateRandom(hsm[0], length, buff);
        if (ret != 0) {
            logger.error("generateRandom fail. ret is {}.", ret);
            release(hsm);
            return null;
        }
        release(hsm);
        return buff;
    }

    /**
     * This encrypts under a caller-supplied SM2 public key and returns only the C component of the
     * resulting cipher structure.
     */
    public static byte[] encryptExter_SM2(EccPublicKey eccPublicKey, byte[] plaintext) {
        long[] hsm = initialize();
        if (null == hsm) {
            logger.error("generateRandom fail. 原因：初始化失败.");
            return null;
        }
        EccCipher pucEncDataOut = new EccCipher();
        sdfApi.externalEncryptEcc(hsm[0], AlgId.SGD_SM2, eccPublicKey, plaintext, plaintext.length, pucEncDataOut);

        release(hsm);
        return pucEncDataOut.getC();
    }

    /**
     * The caller's raw key is imported as a session key, used for one ECB encryption, and
     * destroyed before the session closes.
     */
    public static byte[] encryptExter_SM4(byte[] key, byte[] plaintext) {
        long[] hsm = initialize();
        if (null == hsm) {
            logger.error("generateRandom fail. 原因：初始化失败.");
            return null;
        }
        long phKeyHandle = importSesKey(hsm[0], key);
        // The output holds one 16-byte block, so a 16-byte plaintext gives a 16-byte result.
        byte[] buf = new byte[CIPHER_TEXT_LENGTH];
        int[] len = new int[]{CIPHER_TEXT_LENGTH * 2};

        sdfApi.encrypt(hsm[0], phKeyHandle, AlgId.SGD_SM4_ECB, iv, plaintext, plaintext.length, buf, len);
        destroySesKey(hsm[0], phKeyHandle);

        release(hsm);
        return buf;
    }

    public static byte[] decryptExter_SM4(byte[] key, byte[] cipherText) {
        long[] hsm = initialize();
        if (null == hsm) {
            logger.error("generateRandom fail. 原因：初始化失败.");
            return null;
        }
        long phKeyHandle = importSesKey(hsm[0], key);
        byte[] buf = new byte[CIPHER_TEXT_LENGTH];
        int[] len = new int[]{CIPHER_TEXT_LENGTH * 2};

        sdfApi.decrypt(hsm[0], phKeyHandle, AlgId.SGD_SM4_ECB, iv, cipherText, cipherText.length, buf, len);
        destroySesKey(hsm[0], phKeyHandle);

        release(hsm);
        return buf;
    }

    /**
     * The result map holds the generated key encrypted under the internal key at kekIndex, under
     * RESULT_MAP_KEY_HANDLE, and the SM4 ciphertext under RESULT_MAP_KEY_CIPHER. decryptInner_SM4
     * needs both, with the same kekIndex.
     */
    public static Map<String, byte[]> encryptInner_SM4(int kekIndex, byte[] plaintext) {
        long[] hsm = initialize();
        if (null == hsm) {
            logger.error("generateRandom fail. 原因：初始化失败.");
            return null;
        }
        long[] phKeyHandle = {0};
        EccCipher keyCipher = new EccCipher();
        // The device creates a 128-bit key, writes its encrypted form into keyCipher and returns a
        // usable handle in phKeyHandle.
        sdfApi.generateKeyWithIpkEcc(hsm[0], kekIndex, KEY_BITS_SES, keyCipher, phKeyHandle);

        byte[] buf = new byte[CIPHER_TEXT_LENGTH];
        int[] len = new int[]{CIPHER_TEXT_LENGTH * 2};

        sdfApi.encrypt(hsm[0], phKeyHandle[0], AlgId.SGD_SM4_ECB, iv, plaintext, plaintext.length, buf, len);
        sdfApi.destroyKey(hsm[0], phKeyHandle[0]);

        release(hsm);

        Map<String, byte[]> result = new HashMap<>();
        result.put(Constant.RESULT_MAP_KEY_HANDLE, keyCipher.getC());
        result.put(Constant.RESULT_MAP_KEY_CIPHER, buf);

        return result;
    }

    /**
     * keyHandle must be the RESULT_MAP_KEY_HANDLE bytes from encryptInner_SM4. They are imported
     * under the internal private key at kekIndex to rebuild the session key.
     */
    public static byte[] decryptInner_SM4(int kekIndex, byte[] keyHandle, byte[] ciphertext) {
        long[] hsm = initialize();
        if (null == hsm) {
            logger.error("generateRandom fail. 原因：初始化失败.");
            return null;
        }
        long[] phKeyHandle = {0};
        EccCipher keyCipher = new EccCipher();
        // Only the C component is set before import.
        keyCipher.setC(keyHandle);
        sdfApi.importKeyWithIskEcc(hsm[0], kekIndex, keyCipher, phKeyHandle);

        byte[] buf = new byte[CIPHER_TEXT_LENGTH];
        int[] len = new int[]{CIPHER_TEXT_LENGTH * 2};

        sdfApi.decrypt(hsm[0], phKeyHandle[0], AlgId.SGD_SM4_ECB, iv, ciphertext, ciphertext.length, buf, len);
        sdfApi.destroyKey(hsm[0], phKeyHandle[0]);

        release(hsm);
        return buf;
    }

    /**
     * This runs entirely in software and needs no device session.
     */
    public static byte[] hashBySM3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data);
        return digest.doFinal();
    }

    /**
     * The method parses a certificate and Base64-decodes a signature, printing its bytes and
     * length. It hashes a sample string, builds an EccPublicKey from the certificate key, and
     * parses the signature string as ASN.1, all inside one device session.
     */
    public static void main(String[] args) throws IOException {
        String cert = "-----BEGIN CERTIFICATE-----\\nMIICWzCCAf+gAwIBAgIIYhEAAAAw6qowDAYIKoEcz1UBg3UFADBGMQswCQYDVQQGEwJjbjEfMB0G\\nA1UEChMWWGluRGFKaWVBbiBDb3Jwb3JhdGlvbjEWMBQGA1UEAwwNWGRqYVN1YkNhX3NtMjAeFw0x\\nNzA3MjUwODU5MzVaFw0zNTA0MDkwNjA0MzBaMGoxCzAJBgNVBAYTAmNuMR8wHQYDVQQKExZYaW5E\\nYUppZUFuIENvcnBvcmF0aW9uMQ8wDQYDVQQLEwZ1c2JrZXkxKTAnBgNVBAMTIDc4NjQ2YTYxNzg2\\nNDZhNjEzMTUzNTkzMzM4MDYzODY4MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAE0xPMUROqP01S\\nw8d+uA4vsq7G0GHx3MUr0wyaGNLaaTgoyDQIKoy9EtaOkIn8u89jXKE+fXmqaTdS7xup9xejlKOB\\nsDCBrTAfBgNVHSMEGDAWgBRFrACoYnxqqPNQLL0Io5yB0XD7RjAdBgNVHQ4EFgQUkPxjZoxmw7qS\\ncq7l18DeWv28C9owCQYDVR0TBAIwADBQBgNVHR8ESTBHMEWgQ6BBhj9odHRwOi8vY3JsLnNhZmVj\\nZW50ZXIuY29tL0NybERvd25sb2FkP2RwPVVzZXJDQTMyLmNybCZjYUFsZz0yLjAwDgYDVR0PAQH/\\nBAQDAgbAMAwGCCqBHM9VAYN1BQADSAAwRQIhAKopkGTEH9mT0rpkqzL7A/2bIrPRXFS7/LP+jUSP\\nnPRKAiBdyDKC/65b49RD1lyanl/LWfIlKoGCY3Dn7cF8pcCNDQ==\\n-----END CERTIFICATE-----\\ns";
        X509Certificate x509 = CertUtil.getCertFromStr(cert);
        ECPublicKey publicKey = (ECPublicKey) x509.getPublicKey();
        String sign = "aHC6VHsX8gQd9x0n3cDHwNnxnAzNZZcgx0cjNhewI73TEkQSnw20KeMejaJIC6OoIumQOWlN7DaNM+d6CHvy0w==";
        byte[] signByte = Base64.decode(sign);
        System.out.println(Arrays.toString(signByte));
        System.out.println(signByte.length);

        String ori = "621100000030eaaa||1554777899800||67097||ppv4IKYHZ7oDwsq51A560oqPfKShW4XkpFWFka/Q95o=";
        hashBySM3(ori.getBytes());
        long[] hsm = initialize();
        IntegerConverter converter = new IntegerConverter();
        // Each affine coordinate is converted to a fixed 64-byte array before building the 256-bit
        // EccPublicKey.
        byte[] xdata = converter.integerToBytes(publicKey.getW().getAffineX(), 64);
        byte[] ydata = converter.integerToBytes(publicKey.getW().getAffineY(), 64);

        new EccPublicKey(ECC_KEY_BITS, xdata, ydata);
        ASN1Object object = ASN1Object.fromByteArray(sign.getBytes());
        ASN1Sequence.getInstance(object);

        release(hsm);
    }

}
