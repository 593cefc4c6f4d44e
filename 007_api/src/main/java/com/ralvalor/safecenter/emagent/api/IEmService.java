package com.ralvalor.safecenter.emagent.api;

/**
 * Each algorithm has a key form and a certificate form, and both take the data and signature as
 * strings.
 */
public interface IEmService {

    boolean verifySignByKey_rsa1024(String key, String data, String sign);

    boolean verifySignByCert_rsa1024(String cert, String data, String sign);
    
    boolean verifySignByKey_rsa2048(String key, String data, String sign);

    boolean verifySignByCert_rsa2048(String cert, String data, String sign);
    
    boolean verifySignByKey_sm2(String key, String data, String sign);

    boolean verifySignByCert_sm2(String cert, String data, String sign);
    
    
}
