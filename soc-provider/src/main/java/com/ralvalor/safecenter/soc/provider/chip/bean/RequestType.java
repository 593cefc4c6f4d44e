/*
 * Lists the chip request kinds with integer codes: 1 unlocks the chip and 2 resets the PIN.
 */
package com.ralvalor.safecenter.soc.provider.chip.bean;

public enum RequestType {
    /**解锁芯片**/
    UNLOCK_CHIP(1),
    /**重置pin码**/
    RESET_PWD(2);

    public int value = 0;

    private RequestType(int value) {
        this.value = value;
    }
}
