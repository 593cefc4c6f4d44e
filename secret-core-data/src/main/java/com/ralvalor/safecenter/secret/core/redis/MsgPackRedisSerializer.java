/*
 * Redis serializer that stores each value as a 4-byte big-endian length, then the class name
 * bytes, then the MessagePack body, so deserialization can rebuild the value's concrete type
 * without outside configuration. The writer and reader must agree on this layout.
 */
package com.ralvalor.safecenter.secret.core.redis;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.msgpack.MessagePack;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class MsgPackRedisSerializer implements RedisSerializer<Object> {
    /**
     * One MessagePack instance is shared by all serializer instances and threads.
     */
    private static MessagePack pack = new MessagePack();

    @Override
    public byte[] serialize(Object t) throws SerializationException {
        try {
            // Uses the platform default charset, so writer and reader JVMs must share it. A null
            // value fails here with NullPointerException rather than SerializationException.
            byte[] objType = t.getClass().getName().getBytes();
            byte[] body = pack.write(t);
            // Example: a class name of 3 bytes and a body of 10 bytes give 4 + 3 + 10 = 17 bytes.
            // ByteBuffer writes the int big-endian by default.
            ByteBuffer result = ByteBuffer.allocate(4 + objType.length + body.length);
            result.putInt(objType.length);
            result.put(objType);
            result.put(body);

            return result.array();
        } catch (IOException e) {
            throw new SerializationException("序列化失败", e);
        }
    }

    @Override
    public Object deserialize(byte[] bytes) throws SerializationException {
        // Null and empty arrays both read as null, which RedisTemplate treats as an absent key.
        if (bytes == null) {
            return null;
        }
        int size = bytes.length;
        if (size == 0) {
            return null;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        try {
            int typeLength = byteBuffer.getInt();
            byte[] objType = new byte[typeLength];
            byteBuffer.get(objType);
            String className = new String(objType);

            // The body is everything after the header. In the 17-byte example this is 17 - 4 - 3 =
            // 10 bytes.
            byte[] body = new byte[size - 4 - typeLength];
            byteBuffer.get(body);

            // Loads the class by name with the caller's class loader, so the stored type must be
            // on this JVM's classpath.
            return pack.read(body, Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new SerializationException("反序列化失败", e);
        } catch (IOException e) {
            throw new SerializationException("反序列化失败", e);
        }
    }
}
