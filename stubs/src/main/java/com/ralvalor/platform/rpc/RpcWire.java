/*
 * Part of the RPC stand-in: the wire form shared by provider and client. One HTTP POST per call
 * to /<interface name>/<method name>, the arguments as a JSON array; the answer is the result as
 * JSON (200), or {"exception": class, "message": text} (500). Arguments and results are typed by
 * the method's generic signature.
 */
package com.ralvalor.platform.rpc;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class RpcWire {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static JavaType type(Type type) {
        return MAPPER.getTypeFactory().constructType(type);
    }

    public static Method find(Class<?> iface, String name, int argCount) throws NoSuchMethodException {
        for (Method method : iface.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(iface.getName() + "." + name + " with " + argCount + " arguments");
    }
}
