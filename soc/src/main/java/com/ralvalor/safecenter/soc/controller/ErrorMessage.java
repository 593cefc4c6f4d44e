/*
 * Immutable status, code and message triple that HttpError builds once per constant and
 * renderError serialises as the JSON error body.
 */
package com.ralvalor.safecenter.soc.controller;

/**
 * 错误应答消息体
 */
public class ErrorMessage {

    private final int status;
    private final int code;
    private final String message;

    public ErrorMessage(int status, int code, String msg) {
        this.status = status;
        this.code = code;
        this.message = msg;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
