/*
 * Stand-in for the framework's microservice ServiceException: an unchecked service failure.
 */
package com.ralvalor.platform.microservice;

public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ServiceException create(String message) {
        return new ServiceException(message, null);
    }

    public static ServiceException create(String message, Throwable cause) {
        return new ServiceException(message, cause);
    }
}
