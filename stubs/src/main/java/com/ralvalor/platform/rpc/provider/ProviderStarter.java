/*
 * Stand-in for the RPC framework's provider: serves every interface that a bean of a started
 * SpringPlugin implements, over loopback HTTP (wire form in RpcWire).
 */
package com.ralvalor.platform.rpc.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.platform.rpc.RpcWire;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public enum ProviderStarter {
    NETTY;

    private final Logger logger = LoggerFactory.getLogger(ProviderStarter.class);

    private int maxWorkThread = 10;

    public ProviderStarter setMaxWorkThread(int maxWorkThread) {
        this.maxWorkThread = maxWorkThread;
        return this;
    }

    public void start(String ip, int port) throws BindException, InterruptedException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(ip, port), 0);
            server.setExecutor(Executors.newFixedThreadPool(maxWorkThread));
            server.createContext("/", this::handle);
            server.start();
        } catch (BindException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            Class<?> iface = Class.forName(path[1]);
            JsonNode args = RpcWire.MAPPER.readTree(exchange.getRequestBody());
            int count = args == null || args.isNull() ? 0 : args.size();
            Method method = RpcWire.find(iface, path[2], count);
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                values[i] = RpcWire.MAPPER.readerFor(RpcWire.type(method.getGenericParameterTypes()[i]))
                        .readValue(args.get(i));
            }
            Object result = method.invoke(bean(iface), values);
            answer = RpcWire.MAPPER.writeValueAsBytes(result);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            logger.error("RPC call {} failed", exchange.getRequestURI(), cause);
            ObjectNode error = RpcWire.MAPPER.createObjectNode();
            error.put("exception", cause.getClass().getName());
            error.put("message", cause.getMessage());
            status = 500;
            answer = RpcWire.MAPPER.writeValueAsBytes(error);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Object bean(Class<?> iface) {
        for (ApplicationContext context : SpringPlugin.contexts()) {
            for (Object bean : context.getBeansOfType(iface).values()) {
                return bean;
            }
        }
        throw new IllegalStateException("No bean implements " + iface.getName());
    }
}
