/*
 * Two backup upload kinds, card and kek key, with int codes 1 and 2 held in value.
 */
package com.ralvalor.safecenter.secret.provider.backup.bean;

/**
 * 加固类型
 */
public enum BackupType {
    /**
     * 安全卡上传
     */
    CARD(1),

    /**
     * kek密钥上传
     */
    KEY(2);

    public int value;

    BackupType(int value) {
        this.value = value;
    }
}
