/*
 * Tags user and session keys with integer codes carried in value.
 */
package com.ralvalor.safecenter.kdc.service.common;

/**
 * 密钥类型
 */
public enum KEY_TYPE {
    //用户密钥
    uKey(1),
    //会话密钥
    sKey(2);

    /**
     * Independent of ordinal: uKey is 1, not 0.
     */
    public int value;

    KEY_TYPE(int value) {
        this.value = value;
    }
}
