/*
 * Checked exception that carries a message and an optional cause, used when parsing a certificate
 * fails.
 */
package com.ralvalor.safecenter.secret.provider.localkey.exception;

public class CertParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public CertParseException(String message) {
        super(message);
    }
    public CertParseException(String message, Throwable t) {
        super(message, t);
    }
}
