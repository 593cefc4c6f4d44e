/*
 * Three backup card states, each paired with a fixed int code from 1 to 3 that is held in value.
 */
package com.ralvalor.safecenter.secret.provider.backup.bean;

/**
 * 备份卡状态
 */
public enum  BackupCardStatus {
    /**
     * 已绑定(正在使用的备份卡)
     */
    USED(1),

    /**
     * 解绑的备份卡
     */
    UNBIND(2),

    /**
     * 失效的备份卡
     */
    INVALID(3);

    public int value;

    BackupCardStatus(int value) {
        this.value = value;
    }
}
