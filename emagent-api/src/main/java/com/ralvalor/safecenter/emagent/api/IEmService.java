package com.ralvalor.safecenter.emagent.api;

/**
 * Each algorithm has a key form and a certificate form, and both take the data, the signature and
 * then the key or certificate, each as a Base64 string.
 */
public interface IEmService {

    boolean verifySignByKey_rsa1024(String data, String sign, String key);

    boolean verifySignByCert_rsa1024(String data, String sign, String cert);
    
    boolean verifySignByKey_rsa2048(String data, String sign, String key);

    boolean verifySignByCert_rsa2048(String data, String sign, String cert);
    
    boolean verifySignByKey_sm2(String data, String sign, String key);

    boolean verifySignByCert_sm2(String data, String sign, String cert);
    
    
}
