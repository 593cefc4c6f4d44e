/*
 * Verifies RSA-1024, RSA-2048 and SM2 signatures by decoding the Base64 arguments to bytes and
 * handing raw public key material to EmAgentApi. Each algorithm has two entry points. One takes
 * the public key directly as Base64 raw bytes and checks its exact length. The other takes a
 * Base64 X.509 certificate and extracts the key through a private helper. A certificate that
 * cannot be read or used is logged and gives false rather than an exception. The class holds no
 * state besides its logger, so calls can come in any order.
 */
package com.ralvalor.safecenter.emagent.api.impl;

import com.ralvalor.safecenter.emAgent.EmAgentApi;
import com.ralvalor.safecenter.emagent.api.IEmService;
import com.ralvalor.safecenter.emagent.util.CertUtil;
import com.ralvalor.safecenter.emagent.util.ConvertUtil;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EmServiceImpl implements IEmService {
    private static Logger logger = LoggerFactory.getLogger(EmServiceImpl.class);

    @Override
    public boolean verifySignByKey_rsa1024(String indata, String signData, String pubkey) {
        // The key is the bare modulus bytes, not a DER structure, and 128 bytes is a 1024-bit
        // modulus.
        byte[] keydata = Base64.decodeBase64(pubkey);
        if (keydata.length != 128) {
            logger.error("verifySignByKey_rsa1024 error key length is not 128");
            return false;
        }
        
        byte[] plain = Base64.decodeBase64(indata);
        byte[] sign = Base64.decodeBase64(signData);
        return EmAgentApi.verifySignByKeyData_rsa1024(plain, sign, keydata);
    }

    @Override
    public boolean verifySignByCert_rsa1024(String indata, String signData, String cert) {
        
        byte[] keydata = null;
        byte[] plain = Base64.decodeBase64(indata);
        byte[] sign = Base64.decodeBase64(signData);
        try {
            // Any exception from parsing or casting ends in false, such as a certificate whose key
            // is not RSA.
            keydata = getPubkey_rsa(cert);
        } catch (Exception e) {
            logger.error("verifySignByCert_rsa1024 error", e);
            return false;
        }
        
        // Unlike the key path, the extracted modulus gets no length check here.
        return EmAgentApi.verifySignByKeyData_rsa1024(plain, sign, keydata);
    }

    @Override
    public boolean verifySignByKey_rsa2048(String indata, String signData, String pubkey) {
        byte[] keydata = Base64.decodeBase64(pubkey);
        // 256 bytes matches a 2048-bit modulus.
        if (keydata.length != 256) {
            logger.error("verifySignByKey_rsa2048 error key length is not 256");
            return false;
        }
        
        byte[] plain = Base64.decodeBase64(indata);
        byte[] sign = Base64.decodeBase64(signData);
        return EmAgentApi.verifySignByKeyData_rsa2048(plain, sign, keydata);
    }

    @Override
    public boolean verifySignByCert_rsa2048(String indata, String signData, String cert) {
        
        byte[] keydata = null;
        byte[] plain = Base64.decodeBase64(indata);
        byte[] sign = Base64.decodeBase64(signData);
        try {
            keydata = getPubkey_rsa(cert);
        } catch (Exception e) {
            logger.error("verifySignByCert_rsa2048 error", e);
            return false;
        }
        
        return EmAgentApi.verifySignByKeyData_rsa2048(plain, sign, keydata);
    }

    @Override
    public boolean verifySignByKey_sm2(String indata, String signData, String pubkey) {
        byte[] keydata = Base64.decodeBase64(pubkey);
        // The expected form is the 32-byte X coordinate followed by the 32-byte Y coordinate, with
        // no prefix byte.
        if (keydata.length != 64) {
            logger.error("verifySignByKey_sm2 error key length is not 64");
            return false;
        }
        
        byte[] plain = Base64.decodeBase64(indata);
        byte[] sign = Base64.decodeBase64(signData);
        return EmAgentApi.verifySignByKeyData_sm2(plain, sign, keydata);
    }

    @Override
    public boolean verifySignByCert_sm2(String indata, String signData, String cert) {
        
        byte[] keydata = null;
        byte[] plain = Base64.decodeBase64(indata);
        byte[] sign = Base64.decodeBase64(signData);
        try {
            // This covers an unreadable certificate and a key that is not an EC key.
            keydata = getPubkey_sm2(cert);
        } catch (Exception e) {
            logger.error("verifySignByCert_sm2 error", e);
            return false;
        }
        
        return EmAgentApi.verifySignByKeyData_sm2(plain, sign, keydata);
    }
    
    /**
     * Returns the RSA modulus as big-endian bytes by way of its hex form, and throws
     * IllegalArgumentException when the certificate cannot be decoded.
     */
    private byte[] getPubkey_rsa(String cert) {
        X509Certificate x509Cert = CertUtil.getCertFromB64(cert);
        if (x509Cert == null) {
            throw new IllegalArgumentException("base64 cert error");
        }

        RSAPublicKey publicKey = (RSAPublicKey) x509Cert.getPublicKey();
        return ConvertUtil.hexStringToBytes(publicKey.getModulus().toString(16));
    }
    
    /**
     * Builds the 64-byte X-then-Y form that verifySignByKey_sm2 also accepts, taken from the
     * certificate's EC point.
     */
    private byte[] getPubkey_sm2(String cert) {
        byte[] keyData = new byte[64];
        X509Certificate x509Cert = CertUtil.getCertFromB64(cert);
        if (x509Cert == null) {
            throw new IllegalArgumentException("base64 cert error");
        }
        
        ECPublicKey publicKey = (ECPublicKey) x509Cert.getPublicKey();
        BigInteger x = publicKey.getW().getAffineX();
        BigInteger y = publicKey.getW().getAffineY();
        byte[] xdata = ConvertUtil.hexStringToBytes(x.toString(16));
        byte[] ydata = ConvertUtil.hexStringToBytes(y.toString(16));
        // Each coordinate is right-aligned in its 32-byte half, so a 31-byte X lands at offset 1
        // and byte 0 stays zero. A coordinate over 32 bytes makes arraycopy throw, which the
        // caller turns into false.
        System.arraycopy(xdata, 0, keyData, 32 - xdata.length, xdata.length); // 空位填0
        System.arraycopy(ydata, 0, keyData, 64 - ydata.length, ydata.length); // 空位填0
        
        return keyData;
    }
}
