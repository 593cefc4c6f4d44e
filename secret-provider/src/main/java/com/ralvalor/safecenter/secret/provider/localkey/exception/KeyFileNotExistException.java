/*
 * Checked exception that carries a message and an optional cause, used when a key file does not
 * exist.
 */
package com.ralvalor.safecenter.secret.provider.localkey.exception;

public class KeyFileNotExistException extends Exception {
    private static final long serialVersionUID = 1L;

    public KeyFileNotExistException(String message) {
        super(message);
    }
    public KeyFileNotExistException(String message, Throwable t) {
        super(message, t);
    }
}
