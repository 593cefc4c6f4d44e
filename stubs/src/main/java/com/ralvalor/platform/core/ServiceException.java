/*
 * Stand-in for the framework's core ServiceException, thrown by a module's init.
 */
package com.ralvalor.platform.core;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
