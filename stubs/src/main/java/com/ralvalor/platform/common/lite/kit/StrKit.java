/*
 * Stand-in for the framework's StrKit.
 */
package com.ralvalor.platform.common.lite.kit;

public class StrKit {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
