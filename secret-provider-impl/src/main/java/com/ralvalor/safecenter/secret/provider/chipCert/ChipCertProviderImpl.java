/*
 * Resolves chip certificates by serial number, checking the Redis hash "Certs" first and sending
 * cache misses to the account service in batches. Each input entry maps a serial to an algorithm
 * name. The cache field is the serial plus "_1" for RSA or "_2" for SM2, and certificates fetched
 * remotely are cleaned and written back under that field.
 */
package com.ralvalor.safecenter.secret.provider.chipCert;

import com.ralvalor.cssp.ums.model.Cert;
import com.ralvalor.cssp.ums.service.IAccountService;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.core.verify.ALG_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 描述：芯片证书相关服务
 */
@Component
public class ChipCertProviderImpl extends AbstractProvider implements IChipCertProvider {

    private static final int CERT_TYPE_RSA = 1;
    private static final int CERT_TYPE_SM2 = 2;
    private static final String CERT_HEAD = "-----BEGIN CERTIFICATE-----";
    private static final String CERT_TAIL = "-----END CERTIFICATE-----";
    /**
     * A remote account-service proxy obtained at construction, and the only source this class
     * consults on a cache miss.
     */
    private IAccountService service = DefaultServiceRefer.getServiceRefer(IAccountService.class);

    @Override
    public Map<String, String> queryCertsBySN(Map<String, String> snMap) {
        Map<String, String> result = new HashMap<>();
        List<String> snRsa = new ArrayList<>();
        List<String> snSm2 = new ArrayList<>();
        String certStr = "";
        // Serials whose algorithm value is neither RSA nor SM2 are skipped and never appear in the
        // result. A cached certificate goes straight into the result, and a blank one is queued
        // for the batch lookup.
        for (String sn : snMap.keySet()) {
            //检查缓存
            if (ALG_TYPE.rsa.value.equals(snMap.get(sn))) {
                certStr = RedisUtil.getHash("Certs", sn + "_" + CERT_TYPE_RSA);
                if (StringUtils.isBlank(certStr)) {
                    snRsa.add(sn);
                    continue;
                }
            }else if (ALG_TYPE.sm2.value.equals(snMap.get(sn))) {
                certStr = RedisUtil.getHash("Certs", sn + "_" + CERT_TYPE_SM2);
                if (StringUtils.isBlank(certStr)) {
                    snSm2.add(sn);
                    continue;
                }
            } else {
                continue;
            }
            result.put(sn, certStr);
        }
        if (!snRsa.isEmpty()) {
            // One remote call covers all RSA misses. Serials the service does not return stay
            // absent from the result rather than mapping to null.
            List<Cert> rsaCerts = service.queryHisCertBySnList(snRsa, CERT_TYPE_RSA);
            if (rsaCerts != null && !rsaCerts.isEmpty()) {
                for (Cert cert : rsaCerts) {
                    // Removes the BEGIN/END markers and the literal backslash-n and backslash-r
                    // text, so "-----BEGIN CERTIFICATE-----MIIB\nAB-----END CERTIFICATE-----"
                    // becomes "MIIBAB".
                    result.put(cert.getSn(), cert.getCert().replace(CERT_HEAD, "").replace(CERT_TAIL, "")
                                    .replaceAll("\\\\n","").replaceAll("\\\\r",""));
                    //设置缓存
                    RedisUtil.setHash("Certs", cert.getSn() + "_" + CERT_TYPE_RSA, result.get(cert.getSn()));
                }
            }
        }
        if (!snSm2.isEmpty()) {
            // SM2 misses take the same path, keyed with type 2, so RSA and SM2 certificates for
            // one serial are cached separately.
            List<Cert> sm2Certs = service.queryHisCertBySnList(snSm2, CERT_TYPE_SM2);
            if (sm2Certs != null && !sm2Certs.isEmpty()) {
                for (Cert cert : sm2Certs) {
                    result.put(cert.getSn(), cert.getCert().replaceAll(CERT_HEAD, "").replaceAll(CERT_TAIL, "")
                                    .replaceAll("\\\\n","").replaceAll("\\\\r",""));
                    //设置缓存
                    RedisUtil.setHash("Certs", cert.getSn() + "_" + CERT_TYPE_SM2, result.get(cert.getSn()));
                }
            }
        }
        return result;
    }
}
