/*
 * Stand-in for the framework's checked JSON exception.
 */
package com.ralvalor.platform.common.lite.kit.json;

public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(Throwable cause) {
        super(cause);
    }
}
