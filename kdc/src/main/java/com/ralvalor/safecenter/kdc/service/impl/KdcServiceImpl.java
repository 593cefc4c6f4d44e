/*
 * Serves key-distribution requests: it forwards signature checks and app-package lookups to a
 * remote auth service, creates random keys, and wraps them for delivery. For the uKey type it
 * finds the holder's SM2 certificate by serial number through a remote certificate service and
 * encrypts a fresh key under that certificate's public key. For the sKey type it encrypts the key
 * with SM4 under a key the caller supplies. Both paths put the wrapped key and its Base64 SM3 hash
 * into the result map, and encrypt/decrypt pick SM4 ECB or SM2 from an algorithm code.
 */
package com.ralvalor.safecenter.kdc.service.impl;

import com.ralvalor.cssp.acs.ICertService;
import com.ralvalor.cssp.acs.bean.cert.Cert;
import com.ralvalor.cssp.sm2cipher.sm2.ISM2Cipher;
import com.ralvalor.cssp.sm2cipher.sm2.cipher.SM2CipherImpl;
import com.ralvalor.cssp.sm2cipher.sm2.cipher.SM3Digest;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.kdc.service.IKdcService;
import com.ralvalor.safecenter.kdc.service.constants.ALG_TYPE;
import com.ralvalor.safecenter.kdc.service.constants.Constant;
import com.ralvalor.safecenter.kdc.service.constants.KEY_TYPE;
import com.ralvalor.safecenter.kdc.service.util.CertUtil;
import com.ralvalor.safecenter.kdc.service.util.Sm4;
import com.ralvalor.safecenter.oauth.service.IAuthService;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class KdcServiceImpl implements IKdcService {
    Logger logger = LoggerFactory.getLogger(KdcServiceImpl.class);
    /**
     * Both remote references are resolved once, when the bean is built, and every call on this
     * instance shares them.
     */
    private IAuthService authService = DefaultServiceRefer.getServiceRefer(IAuthService.class);
    private ICertService certService = DefaultServiceRefer.getServiceRefer(ICertService.class);

    @Override
    public boolean verifySign(String appId, String sourceData, String signData) {
        return authService.verifySign(appId, sourceData, signData);
    }

    @Override
    public int verifyPackage(String appId, String pkgName, String pkgSign) {
        // The batch lookup gets a one-element array, and the result is read back by the same
        // appId.
        Map<String, AppInfo> map = authService.getAppInfoBatch(new String[]{appId});
        AppInfo info = map.get(appId);
        if (null == info) {
            return Constant.VERIFY_PACKAGE_APP_NOT_EXIST; //未查找到相关信息
        }
        // Both the package name and the signature must match exactly, and equals is called on the
        // arguments, so they must not be null.
        if (pkgName.equals(info.getPkgName()) && pkgSign.equals(info.getPkgSign())) {
            return Constant.SUCCESS; //成功
        }
        return Constant.VERIFY_PACKAGE_FAIL;
    }

    /**
     * 生成随机数
     */
    @Override
    public byte[] generateKey(int length) {
        // A new SecureRandom is made for each call. A length of 0 gives an empty array, and a
        // negative length throws NegativeArraySizeException.
        SecureRandom random = new SecureRandom();
        byte[] randomByte = new byte[length];
        random.nextBytes(randomByte);
        return randomByte;
    }

    @Override
    public Map<String, byte[]> generateKey(int keyType, int length, Map<String, String> param) {
        byte[] key = createKey(length);
        Map<String, byte[]> map = new HashMap<>();
        if (keyType == KEY_TYPE.uKey.value) {
            List<String> sns = new ArrayList<>();
            // param must hold "sn". Only the first certificate found is used, and when none is
            // found the method returns null instead of a map.
            sns.add(param.get("sn"));
            List<Cert> certs = certService.queryCertBySnList(sns, ALG_TYPE.sm2.value);
            if (null == certs || certs.isEmpty()) {
                return null;
            }
            String cert = certs.get(0).getCert();
            X509Certificate x509Certificate = CertUtil.getCertFromStr(cert);
            PublicKey publicKey = x509Certificate.getPublicKey();
            // The public key's encoded form is turned into Base64 text because the SM2 cipher
            // takes its key as a string. The ciphertext is then Base64-encoded too, so every value
            // in this branch's map is Base64 text.
            byte[] encryptKey = Base64.encode(encryptWithSM2(new String(Base64.encode(publicKey.getEncoded())), key));
            byte[] hash = hashBySM3(key);
            map.put(Constant.RESULT_MAP_KEY_KEY, encryptKey);
            map.put(Constant.RESULT_MAP_KEY_HASH, hash);
            map.put(Constant.RESULT_MAP_PLAIN_KEY_KEY, Base64.encode(key));
            return map;
        } else if (keyType == KEY_TYPE.sKey.value) {
            // "userKey" is Base64 text whose decoded bytes are the SM4 key. Unlike the uKey
            // branch, the wrapped key stays raw bytes and no plain key is returned.
            byte[] userKey = Base64.decode(param.get("userKey").getBytes());
            byte[] encryptKey = Sm4.sm4_encrypt_ecb(userKey, key);
            byte[] hash = hashBySM3(key);
            map.put(Constant.RESULT_MAP_KEY_KEY, encryptKey);
            map.put(Constant.RESULT_MAP_KEY_HASH, hash);
            return map;
        }
        // A keyType other than uKey or sKey gives null.
        return null;
    }

    @Override
    public String decryptUserCode(String sn, byte[] key, byte[] data) {
        // The key comes in Base64. The SM4-decrypted bytes become a String in the platform default
        // charset.
        byte[] decryptKey = Base64.decode(key);
        return new String(decrypt(ALG_TYPE.sm4.value, decryptKey, data));
    }

    @Override
    public byte[] encrypt(int algType, byte[] key, byte[] data) {
        // An algType that is neither SM4 nor SM2 returns an empty array instead of throwing.
        if (algType == ALG_TYPE.sm4.value) {
            return Sm4.sm4_encrypt_ecb(key, data);
        }
        if (algType == ALG_TYPE.sm2.value) {
            // For SM2 the key bytes are read as the text key the cipher expects, such as the
            // Base64 public-key string built in generateKey.
            return encryptWithSM2(new String(key), data);
        }
        return new byte[0];
    }

    @Override
    public byte[] decrypt(int algType, byte[] key, byte[] data) {
        if (algType == ALG_TYPE.sm4.value) {
            return Sm4.sm4_decrypt_ecb(key, data);
        }
        if (algType == ALG_TYPE.sm2.value) {
            return decryptWithSM2(new String(key), data);
        }
        return new byte[0];
    }

    /**
     * Decodes the Base64 userKey, looks up the SM2 certificate for sn, and decrypts with that
     * certificate's public-key string. Returns null when no certificate is found.
     */
    private byte[] decryptUserKey(String sn, byte[] userKey) {
        byte[] decodeKey = Base64.decode(userKey);
        List<String> sns = new ArrayList<>();
        sns.add(sn);
        List<Cert> certs = certService.queryCertBySnList(sns, ALG_TYPE.sm2.value);
        if (null == certs || certs.isEmpty()) {
            return null;
        }
        String cert = certs.get(0).getCert();
        X509Certificate x509Certificate = CertUtil.getCertFromStr(cert);
        PublicKey publicKey = x509Certificate.getPublicKey();
        return decryptWithSM2(new String(Base64.encode(publicKey.getEncoded())), decodeKey);
    }

    private byte[] encryptWithSM2(String key, byte[] data) {
        // Each call builds its own cipher, so requests share no cipher state.
        ISM2Cipher cipher = new SM2CipherImpl();
        return cipher.encrypt(key, data);
    }

    private byte[] decryptWithSM2(String key, byte[] data) {
        ISM2Cipher cipher = new SM2CipherImpl();
        return cipher.decrypt(key, data);
    }

    /**
     * 创建指定长度的随机key，算法不可用时返回null
     */
    private byte[] createKey(int length) {
        // The array is allocated before the algorithm lookup, so a negative length throws before
        // SHA1PRNG is requested.
        byte[] randomByte = new byte[length];
        SecureRandom random = null;
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
            random.nextBytes(randomByte);
            return randomByte;
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * SHA1哈希
     */
    private byte[] hashBySHA1(byte[] data) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // Returns a 20-byte digest when the algorithm is available.
        return md.digest(data);
    }

    /**
     * 国密sm3哈希，返回base64编码后的结果
     */
    private byte[] hashBySM3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data);
        // The 32-byte SM3 digest encodes to 44 Base64 bytes: 11 groups of 4, including padding.
        return Base64.encode(digest.doFinal());
    }

}
