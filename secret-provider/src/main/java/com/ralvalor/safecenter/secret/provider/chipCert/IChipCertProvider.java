package com.ralvalor.safecenter.secret.provider.chipCert;

import java.util.Map;

/**
 * Both maps are keyed by issuer. Result values are Base64 chip certificates.
 */
public interface IChipCertProvider {

    /**
     * 组key:签发者;value:芯片证书Base64字符
     * @param snMap 组key:签发者
     * @return value:芯片证书Base64字符
     */
    Map<String, String> queryCertsBySN(Map<String, String> snMap);
}
