/*
 * Stand-in for the RPC framework's client: a proxy that sends each call to the server that
 * ServicePool holds for the interface's serviceCode, looked up at call time (wire form in RpcWire).
 */
package com.ralvalor.platform.rpc.consumer.refer;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.platform.rpc.RpcWire;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultServiceRefer {

    @SuppressWarnings("unchecked")
    public static <T> T getServiceRefer(Class<T> iface) {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(iface.getName(), args) : call(iface, method, args));
    }

    private static Object call(Class<?> iface, Method method, Object[] args) throws Exception {
        String code = iface.getAnnotation(RemoteService.class).serviceCode();
        Service service = ServicePool.getService(code);
        if (service == null) {
            throw new IllegalStateException("RPC service not registered: " + code);
        }
        URL url = new URL("http", service.getAddr(), service.getPort(), "/" + iface.getName() + "/" + method.getName());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout((int) service.getTimeoutMillis());
        connection.setReadTimeout((int) service.getTimeoutMillis());
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            RpcWire.MAPPER.writeValue(out, args == null ? new Object[0] : args);
        }
        if (connection.getResponseCode() != 200) {
            try (InputStream in = connection.getErrorStream()) {
                JsonNode error = RpcWire.MAPPER.readTree(in);
                throw new IllegalStateException("RPC " + code + " " + method.getName() + " failed: "
                        + error.path("exception").asText() + ": " + error.path("message").asText());
            }
        }
        try (InputStream in = connection.getInputStream()) {
            if (method.getReturnType() == void.class) {
                return null;
            }
            return RpcWire.MAPPER.readerFor(RpcWire.type(method.getGenericReturnType())).readValue(in);
        }
    }
}
