package com.ralvalor.safecenter.emagent.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertUtil {

    /**
     * X.509 certificate from Base64 DER (BouncyCastle, so SM2 keys come out as ECPublicKey); null
     * when it can't be parsed.
     */
    public static X509Certificate getCertFromB64(String b64) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.decodeBase64(b64)));
        } catch (Exception e) {
            return null;
        }
    }
}
