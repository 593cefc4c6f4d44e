/*
 * Provides a main method with an empty body, so running it returns immediately.
 */
package com.ralvalor.safecenter.soc.exception;

public class Test {

    public static void main(String[] args) {
    }

}
