package com.ralvalor.safecenter.kdc.service.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.LoggerFactory;

/**
 * 证书工具类
 */
public class CertUtil {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /**
     * 解析证书文本（PEM，可带字面的\n、\r，或不带头尾的Base64），失败时返回null
     */
    public static X509Certificate getCertFromStr(String cert) {
        try {
            String b64 = cert.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "")
                    .replace("\\n", "").replace("\\r", "").replaceAll("\\s", "");
            return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(b64)));
        } catch (Exception e) {
            LoggerFactory.getLogger(CertUtil.class).error("解析证书失败", e);
            return null;
        }
    }
}
