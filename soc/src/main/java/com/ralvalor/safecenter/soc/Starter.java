/*
 * Brings up the soc process in a fixed order. It reads system.properties, starts the Netty RPC
 * provider and registers one RPC client per name in rpc.services. It then initialises the
 * message-queue settings, copies business values from config.properties into static fields of
 * Constants, and serves a Spring MVC DispatcherServlet from an embedded Jetty server. The business
 * constants are assigned before the Spring context is created, so beans built when it refreshes
 * already see the configured values. SpringPlugin gets the same context last, because it needs the
 * context the servlet has loaded.
 */
package com.ralvalor.safecenter.soc;

import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.provider.ProviderStarter;
import com.ralvalor.safecenter.soc.core.Constants;
import com.ralvalor.sc.client.core.MQSetting;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * SOC启动：RPC服务端与客户端、消息队列、业务参数，然后在Jetty中提供Spring MVC接口
 */
public class Starter {

    public static void main(String[] args) throws Exception {
        Prop sysProp = PropKit.use("system.properties");

        // RPC服务端（ISocProvider）
        ProviderStarter.NETTY.setMaxWorkThread(sysProp.getInt("rpc.maxWorkThread")).start(sysProp.get("rpc.ip"), sysProp.getInt("rpc.port"));
        // RPC客户端
        for (String service : StringUtils.split(sysProp.get("rpc.services"), "|")) {
            // Each name in rpc.services, split on '|', reads rpc.<name>.ip, .port and
            // .timeoutMillis; StringUtils.split merges adjacent separators, so "a||b" registers
            // just a and b.
            Service rpcService = new Service();
            rpcService.setAddr(sysProp.get("rpc." + service + ".ip"));
            rpcService.setPort(sysProp.getInt("rpc." + service + ".port"));
            rpcService.setTimeoutMillis(sysProp.getLong("rpc." + service + ".timeoutMillis"));
            ServicePool.addService(service, rpcService);
        }

        // RabbitMQ
        MQSetting.init(sysProp.get("sc.app.username"), sysProp.get("sc.app.password"),
                sysProp.get("sc.ip") + ":" + sysProp.get("sc.port"), sysProp.get("sc.app.identify"));

        // 业务参数
        Prop confProp = PropKit.use("config.properties");
        Constants.AUTH_CODE_SMS_LENGTH = confProp.getInt("auth.code.sms.length");
        Constants.SMS_ID_VERIFY_CODE = confProp.get("sms.id.verify.code");
        Constants.AUTH_CODE_SMS_VALID_TIME = confProp.getInt("auth.code.sms.valid.time");
        Constants.REQUEST_AGAIN_TIMES = confProp.getInt("request.again.times");
        Constants.SHOW_TIME = confProp.getInt("show.time");
        Constants.MOBILE_BIND_CHIP_COUNT = confProp.getInt("mobile.bind.chip.count");

        XmlWebApplicationContext context = new XmlWebApplicationContext();
        context.setConfigLocation("classpath:spring-soc.xml");
        ServletHolder holder = new ServletHolder(new DispatcherServlet(context));
        // A non-negative init order makes Jetty initialise the DispatcherServlet inside
        // server.start, which loads spring-soc.xml into context; SpringPlugin at the end relies on
        // that.
        holder.setInitOrder(1);
        // 控制层基类使用HttpSession
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addServlet(holder, "/");
        Server server = new Server(sysProp.getInt("http.port"));
        server.setHandler(handler);
        // server.start does not block, so main returns while Jetty keeps serving on its own
        // threads.
        server.start();

        // RPC服务端提供此Spring容器中的ISocProvider
        new SpringPlugin(context).start();
    }
}
