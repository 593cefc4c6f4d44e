/*
 * Stand-in for the framework's service configuration, handed to BaseStarter.
 */
package com.ralvalor.platform.microservice.config;

import com.ralvalor.platform.microservice.plugin.Plugins;

public abstract class MicroServiceConfig {

    public abstract void configPlugin(Plugins me);

    public void afterStart() {
    }
}
