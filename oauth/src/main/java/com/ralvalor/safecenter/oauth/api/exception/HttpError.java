/*
 * Fixed HTTP error replies, where each constant pairs a string code, an HTTP status and a message
 * in one ErrorMessage.
 */
package com.ralvalor.safecenter.oauth.api.exception;

import javax.servlet.http.HttpServletResponse;

/**
 * 重定义http error
 */
public enum HttpError {

	MISSING_REQUIRED_PARAMETERS("0X9001", 400, "missing_required_parameters"),
	ILLEGAL_REQUEST_PARAMETER("0x9002", 400, "appid_not_exist"),

	SERVER_INTERNAL_EXCEPTION("0x9003", 500, "server_internal_exception"),

	REQUEST_METHOD_NOT_SUPPORTED("0x9004", 405 , "request_method_not_supported");

	private final ErrorMessage msg;

	HttpError(String code, int status , String msg) {
		this.msg = new ErrorMessage(status, code, msg);
	}

	/**
	 * Sets this constant's status on the response and returns its shared ErrorMessage as the body.
	 */
	public ErrorMessage handle (HttpServletResponse resp) {
		resp.setStatus(msg.getStatus());
		return msg;
	}
}
