/*
 * Loads a local key from a fixed file path and hands it out in two forms: a Base64 SM3 hash, and a
 * copy wrapped for the holder of a given X.509 certificate. The key text and its hash are cached
 * in instance fields on first use, so the file is read at most once per instance while the cache
 * is non-blank. Wrapping encrypts a fresh random SM4 key under the certificate's SM2 public key,
 * then encrypts the local key with that SM4 key.
 */
package com.ralvalor.safecenter.secret.provider.localkey;

import com.ralvalor.cssp.sm2cipher.sm2.ISM2Cipher;
import com.ralvalor.cssp.sm2cipher.sm2.cipher.ConvertUtil;
import com.ralvalor.cssp.sm2cipher.sm2.cipher.SM2CipherImpl;
import com.ralvalor.cssp.sm2cipher.sm2.cipher.SM3Digest;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.core.util.RandomUtil;
import com.ralvalor.safecenter.secret.core.util.Sm4;
import com.ralvalor.safecenter.secret.core.verify.CertUtil;
import com.ralvalor.safecenter.secret.provider.localkey.exception.CertParseException;
import com.ralvalor.safecenter.secret.provider.localkey.exception.KeyFileNotExistException;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.stereotype.Component;

@Component
public class LocalKeyProviderImpl extends AbstractProvider implements ILocalKeyProvider {

    /**
     * Cached file contents; both public methods load it only while it is blank.
     */
    private String localKeyStr;

    private String localKeyHash;

    private String readKeyFile() throws KeyFileNotExistException {
        try {
            return new String(Files.readAllBytes(Paths.get("/home/xdja/conf/ckms/local.key", "")));
        } catch (Exception e) {
            throw new KeyFileNotExistException("load local key fail /home/xdja/conf/ckms/local.key", e);
        }
    }

    /**
     * Digests the key's bytes in the platform default charset with SM3 and returns the digest
     * Base64-encoded.
     */
    private String hashKey(String key){
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(key.getBytes());
        byte[] hashData = sm3Digest.doFinal();
        return new String(Base64.encode(hashData));
    }

    /**
     * The hash is computed from the cached key text and kept, so later calls return the stored
     * value without rereading the file.
     */
    @Override
    public String getLocalKeyHash() throws KeyFileNotExistException {
        if (StringUtils.isBlank(localKeyStr)) {
            localKeyStr = readKeyFile();
        }

        if (StringUtils.isBlank(localKeyHash)) {
            localKeyHash = hashKey(localKeyStr);
        }

        return localKeyHash;
    }

    @Override
    public String[] getCipherLocalKey(String base64Cert) throws KeyFileNotExistException, CertParseException {
        String[] result = new String[2];
        if (StringUtils.isBlank(localKeyStr)) {
            localKeyStr = readKeyFile();
        }

        // A null parse result becomes a CertParseException; the certificate's public key must be
        // an EC key for the cast below to succeed.
        X509Certificate x509Cert = CertUtil.getCertFromB64(base64Cert);
        if (x509Cert == null) {
            throw new CertParseException("解析加密证书时出现异常 证书信息：" + base64Cert);
        }

        // Builds an uncompressed 65-byte point: a 0x04 prefix byte, then X in bytes 1 to 32 and Y
        // in bytes 33 to 64.
        byte[] pubkey = new byte[65];
        pubkey[0] = 4;
        ECPoint w = ((ECPublicKey)x509Cert.getPublicKey()).getW();
        byte[] xdata = ConvertUtil.hexStringToBytes(w.getAffineX().toString(16));
        byte[] ydata = ConvertUtil.hexStringToBytes(w.getAffineY().toString(16));
        // Coordinates are right-aligned because BigInteger.toString(16) drops leading zeros; a
        // 31-byte X is copied at offset 2, leaving byte 1 zero. A coordinate longer than 32 bytes
        // does not fit this layout.
        System.arraycopy(xdata, 0, pubkey, 33 - xdata.length, xdata.length);
        System.arraycopy(ydata, 0, pubkey, 65 - ydata.length, ydata.length);

        ISM2Cipher iSM2Cipher = new SM2CipherImpl();

        // A new 16-byte SM4 key is drawn on every call, so repeated calls give different
        // ciphertexts.
        byte[] sm4key = RandomUtil.getRandomByteArray(16);

        byte[] encSm4Key = iSM2Cipher.encrypt_gb(new String(Base64.encode(pubkey)), sm4key);

        // The local key is encrypted with SM4 in ECB mode under the random key; only the
        // SM2-wrapped copy of that key lets the holder recover it.
        byte[] encKeydata = Sm4.sm4_encrypt_ecb(sm4key, localKeyStr.getBytes());

        // Element 0 is the SM2-encrypted SM4 key and element 1 is the SM4-encrypted local key,
        // both Base64 strings.
        result[0] = new String(Base64.encode(encSm4Key));
        result[1] = new String(Base64.encode(encKeydata));

        return result;
    }
}
