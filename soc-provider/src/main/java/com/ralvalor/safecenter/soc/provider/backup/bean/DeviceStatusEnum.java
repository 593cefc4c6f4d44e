/*
 * Pairs each device authentication state with an integer code: 1 means authenticated and 2 means
 * not.
 */
package com.ralvalor.safecenter.soc.provider.backup.bean;

public enum DeviceStatusEnum {
    /** 已认证**/
    ALREADY_AUTH(1),
    /** 未认证**/
    NOT_AUTH(2);

    public int value = 0;

    private DeviceStatusEnum(int value) {
        this.value = value;
    }
}
