/*
 * Holds an immutable error reply of HTTP status, string code and message. HttpError builds one per
 * constant and returns that same instance from every handle call.
 */
package com.ralvalor.safecenter.oauth.api.exception;

/**
 * 错误应答消息体
 */
public class ErrorMessage {

    private final int status;
    private final String code;
    private final String message;

    public ErrorMessage(int status, String code, String msg) {
        this.status = status;
        this.code = code;
        this.message = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
