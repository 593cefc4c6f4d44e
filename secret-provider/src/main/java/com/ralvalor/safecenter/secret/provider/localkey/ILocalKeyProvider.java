package com.ralvalor.safecenter.secret.provider.localkey;

import com.ralvalor.safecenter.secret.provider.localkey.exception.CertParseException;
import com.ralvalor.safecenter.secret.provider.localkey.exception.KeyFileNotExistException;

/**
 * 本地key相关Provider
 *
 */
public interface ILocalKeyProvider {
    /**
     * 获取本地local.key的hash
     * @return
     */
    String getLocalKeyHash() throws KeyFileNotExistException;

    /**
     * 获取加密后的LC
     * @param base64Cert 设备加密证书
     * @return [0]SM2加密的SM4密钥，[1]SM4加密的本地key
     */
    String[] getCipherLocalKey(String base64Cert) throws KeyFileNotExistException, CertParseException;

}
