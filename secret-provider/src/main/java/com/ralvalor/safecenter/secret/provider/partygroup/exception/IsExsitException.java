/*
 * A checked exception that callers must catch or declare; the second constructor chains the
 * underlying cause.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.exception;

/**
 * 已存在异常
 * 
 */
public class IsExsitException extends Exception {

	private static final long serialVersionUID = 1L;

	public IsExsitException(String message) {
		super(message);
	}

	public IsExsitException(String message, Throwable t) {
		super(message, t);
	}

}
