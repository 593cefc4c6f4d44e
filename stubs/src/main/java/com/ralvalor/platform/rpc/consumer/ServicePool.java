/*
 * Stand-in for the RPC framework's client registry: server addresses by serviceCode.
 */
package com.ralvalor.platform.rpc.consumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicePool {

    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();

    public static void addService(String serviceCode, Service service) {
        SERVICES.put(serviceCode, service);
    }

    public static Service getService(String serviceCode) {
        return SERVICES.get(serviceCode);
    }
}
