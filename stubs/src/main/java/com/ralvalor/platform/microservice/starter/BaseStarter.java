/*
 * Stand-in for the framework's service starter: sets up logging, starts the configured plugins,
 * serves them over the RPC provider at rpc.ip/rpc.port of system.properties, then calls afterStart.
 */
package com.ralvalor.platform.microservice.starter;

import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.config.MicroServiceConfig;
import com.ralvalor.platform.microservice.plugin.Plugins;
import com.ralvalor.platform.rpc.provider.ProviderStarter;

import org.slf4j.LoggerFactory;

public abstract class BaseStarter {

    public BaseStarter(MicroServiceConfig config) {
        initLogger(getClass().getClassLoader());
        Plugins plugins = new Plugins();
        config.configPlugin(plugins);
        plugins.start();
        Prop prop = PropKit.use("system.properties");
        try {
            ProviderStarter.NETTY.setMaxWorkThread(prop.getInt("rpc.maxWorkThread"))
                    .start(prop.get("rpc.ip"), prop.getInt("rpc.port"));
        } catch (Exception e) {
            throw new IllegalStateException("RPC provider can not start", e);
        }
        LoggerFactory.getLogger(BaseStarter.class).info("RPC provider {}:{} started", prop.get("rpc.ip"), prop.get("rpc.port"));
        config.afterStart();
    }

    protected abstract void initLogger(ClassLoader loader);
}
