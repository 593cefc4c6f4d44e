/*
 * Starts the oauth process. ApplicationInit sets up the database, the RPC server and clients, and
 * the periods; then Jetty serves a Spring DispatcherServlet built from spring-oauth.xml; finally
 * SpringPlugin receives that same context.
 */
package com.ralvalor.safecenter.oauth;

import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.core.ApplicationInit;
import com.ralvalor.platform.microservice.spring.SpringPlugin;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 通应用启动：数据库、RPC服务端与客户端、有效期配置，然后在Jetty中提供Spring MVC接口
 */
public class Starter {

    public static void main(String[] args) throws Exception {
        ApplicationInit.initialize();

        XmlWebApplicationContext context = new XmlWebApplicationContext();
        context.setConfigLocation("classpath:spring-oauth.xml");
        ServletHolder holder = new ServletHolder(new DispatcherServlet(context));
        // A positive init order makes Jetty initialize the servlet during server.start, which
        // refreshes the context before SpringPlugin gets it below.
        holder.setInitOrder(1);
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(holder, "/");
        // server.start does not block, so main carries on to SpringPlugin and then returns while
        // Jetty keeps running.
        Server server = new Server(PropKit.use("system.properties").getInt("http.port"));
        server.setHandler(handler);
        server.start();

        // RPC服务端提供此Spring容器中的IAuthService
        new SpringPlugin(context).start();
    }
}
