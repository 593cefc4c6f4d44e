/*
 * Unchecked exception that keeps the original failure as its cause, so callers need no throws
 * clause.
 */
package com.ralvalor.safecenter.secret;

/**
 * 存储的数据无法解析
 */
public class DataCorruptionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataCorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
