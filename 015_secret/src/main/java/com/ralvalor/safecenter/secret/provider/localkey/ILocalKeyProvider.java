package com.ralvalor.safecenter.secret.provider.localkey;

/**
 * 本地key相关Provider
 *
 */
public interface ILocalKeyProvider {
    /**
     * 获取本地local.key的hash
     * @return
     */
    String getLocalKeyHash();

    /**
     * 获取加密后的LC
     * @param sessionId
     * @return
     */
    String getCipherLocalKey(String sessionId);

}
