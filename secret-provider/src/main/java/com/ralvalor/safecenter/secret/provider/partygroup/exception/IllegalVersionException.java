/*
 * A checked exception, so callers must catch or declare it; the two-argument constructor keeps the
 * underlying cause chained.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.exception;

/**
 * 异常包的版本号不匹配异常
 * 
 */
public class IllegalVersionException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalVersionException(String message) {
		super(message);
	}

	public IllegalVersionException(String message, Throwable t) {
		super(message, t);
	}

}
