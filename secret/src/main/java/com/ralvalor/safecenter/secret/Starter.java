/*
 * ApplicationInit.initialize runs first and exits the JVM if the RPC bind or RabbitMQ setup fails,
 * so Jetty never starts in that case. After that, one XmlWebApplicationContext is shared by the
 * DispatcherServlet, SpringPlugin and SecretWebModule.
 */
package com.ralvalor.safecenter.secret;

import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.core.ApplicationInit;
import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.safecenter.secret.web.SecretWebModule;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 密钥管理服务启动：RPC服务端与客户端、开关、消息队列，然后在Jetty中提供Spring MVC接口，最后注册从库
 */
public class Starter {

    public static void main(String[] args) throws Exception {
        ApplicationInit.initialize();

        XmlWebApplicationContext context = new XmlWebApplicationContext();
        context.setConfigLocation("classpath:spring-ckms.xml");
        ServletHolder holder = new ServletHolder(new DispatcherServlet(context));
        // A positive init order makes Jetty initialise the DispatcherServlet inside
        // server.start(), which refreshes the XML context there; the two calls after start() rely
        // on that context being ready.
        holder.setInitOrder(1);
        // 控制器每个请求都取HttpSession
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addServlet(holder, "/");
        Server server = new Server(PropKit.use("system.properties").getInt("http.port"));
        server.setHandler(handler);
        server.start();

        // RPC服务端提供此Spring容器中的IBackupDataSyncProvider等
        new SpringPlugin(context).start();
        new SecretWebModule().init(context);
    }
}
