/*
 * Stand-in for the framework's plugin list, started by BaseStarter.
 */
package com.ralvalor.platform.microservice.plugin;

import com.ralvalor.platform.microservice.spring.SpringPlugin;

import java.util.ArrayList;
import java.util.List;

public class Plugins {

    private final List<SpringPlugin> plugins = new ArrayList<>();

    public Plugins add(SpringPlugin plugin) {
        plugins.add(plugin);
        return this;
    }

    public void start() {
        for (SpringPlugin plugin : plugins) {
            plugin.start();
        }
    }
}
