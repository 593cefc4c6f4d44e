/*
 * Gives each algorithm constant a fixed integer code: rsa 1, sm2 2, sm4 4, not ordinal-based.
 */
package com.ralvalor.safecenter.kdc.service.constants;

public enum ALG_TYPE {
    rsa(1),
    sm2(2),
	sm4(4);
    public int value;

    private ALG_TYPE(int value){
        this.value = value;
    }
}
