/*
 * Stand-in for the RPC framework's RemoteService: names the server (serviceCode) that serves an
 * interface, the name it is registered under in ServicePool.
 */
package com.ralvalor.platform.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteService {
    String serviceCode();
}
