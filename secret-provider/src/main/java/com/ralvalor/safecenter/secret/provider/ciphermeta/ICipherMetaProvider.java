package com.ralvalor.safecenter.secret.provider.ciphermeta;

public interface ICipherMetaProvider {

    /**
     * 返回Id
     *
     * @param cipherMeta 密文Meta
     * @return id=-1未做成功，eg成功
     */
    long saveCipherMeta(String cipherMeta);

    /**
     * 返回cipherMata
     */
    String get(long id);
}
