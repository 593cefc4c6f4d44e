/*
 * Maps each supported algorithm to a fixed integer code held in value.
 */
package com.ralvalor.safecenter.kdc.service.common;

/**
 * 算法类型
 */
public enum ALG_TYPE {
    //RSA算法
    rsa(1),
    //国密sm2
    sm2(2),
    //国密sm4
    sm4(4);

    /**
     * Codes are 1, 2 and 4, not ordinals, so read value rather than ordinal().
     */
    public int value;

    ALG_TYPE(int value) {
        this.value = value;
    }
}
