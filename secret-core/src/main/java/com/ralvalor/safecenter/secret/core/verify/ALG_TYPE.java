/*
 * Maps the algorithm identifier strings sent by clients to signature algorithms: rsa is "1" and
 * sm2 is "2".
 */
package com.ralvalor.safecenter.secret.core.verify;

/**
 * 签名算法类型，value为客户端上送的算法标识
 */
public enum ALG_TYPE {
    rsa("1"),
    sm2("2");

    public final String value;

    ALG_TYPE(String value) {
        this.value = value;
    }
}
