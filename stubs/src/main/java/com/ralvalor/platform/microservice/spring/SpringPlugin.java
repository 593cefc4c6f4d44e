/*
 * Stand-in for the framework's Spring plugin: a started plugin's beans are what the RPC provider
 * (ProviderStarter) serves.
 */
package com.ralvalor.platform.microservice.spring;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.ApplicationContext;

public class SpringPlugin {

    private static final List<ApplicationContext> CONTEXTS = new CopyOnWriteArrayList<>();

    private final ApplicationContext context;

    public SpringPlugin(ApplicationContext context) {
        this.context = context;
    }

    public boolean start() {
        CONTEXTS.add(context);
        return true;
    }

    public static List<ApplicationContext> contexts() {
        return CONTEXTS;
    }
}
