/*
 * Parses X.509 certificates with the Bouncy Castle provider from Base64 or PEM-style text. A
 * decoding or parsing error is logged and yields null instead of an exception.
 */
package com.ralvalor.safecenter.secret.core.verify;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.LoggerFactory;

/**
 * X509证书解析（RSA、SM2），失败返回null
 */
public class CertUtil {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    public static X509Certificate getCertFromB64(String b64Cert) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(b64Cert)));
        } catch (Exception e) {
            LoggerFactory.getLogger(CertUtil.class).error("解析证书失败", e);
            return null;
        }
    }

    /** 证书文本，可带PEM头尾及换行 */
    public static X509Certificate getCertFromStr(String certStr) {
        // First removes the PEM header and footer, then literal backslash-n and backslash-r escape
        // sequences, then all real whitespace, leaving bare Base64. A null certStr throws
        // NullPointerException here, outside the catch.
        return getCertFromB64(certStr.replace("-----BEGIN CERTIFICATE-----", "")
                .replace("-----END CERTIFICATE-----", "").replace("\\n", "").replace("\\r", "")
                .replaceAll("\\s", ""));
    }
}
