/*
 * Declares one method that takes a name string and returns a string.
 */
package com.ralvalor.safecenter.emagent.api;

public interface IDemoService {
    public String hello(String name);
}
