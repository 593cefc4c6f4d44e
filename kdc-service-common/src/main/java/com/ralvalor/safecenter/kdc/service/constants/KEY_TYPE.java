/*
 * Gives each key constant a fixed integer code: uKey 1, sKey 2.
 */
package com.ralvalor.safecenter.kdc.service.constants;

public enum KEY_TYPE {
	uKey(1),
	sKey(2);
    public int value;

    private KEY_TYPE(int value){
        this.value = value;
    }
}
