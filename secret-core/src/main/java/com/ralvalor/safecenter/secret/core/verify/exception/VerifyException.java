/*
 * Unchecked exception with an optional cause, so it can be thrown from any method without being
 * declared.
 */
package com.ralvalor.safecenter.secret.core.verify.exception;

/**
 * 校验工具使用错误（类未初始化、属性无法读取）
 */
public class VerifyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VerifyException(String message) {
        super(message);
    }

    public VerifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
