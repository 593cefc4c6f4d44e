/*
 * Stand-in for the framework's Prop: one class-path .properties file, read as UTF-8.
 */
package com.ralvalor.platform.common.lite.kit.prop;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Prop {

    private final Properties properties = new Properties();

    public Prop(String fileName) {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            throw new IllegalArgumentException("Properties file not found in classpath: " + fileName);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalArgumentException("Properties file can not be loaded: " + fileName, e);
        }
    }

    public String get(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    public String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    public Integer getInt(String key) {
        String value = get(key);
        return value == null ? null : Integer.valueOf(value);
    }

    public Integer getInt(String key, Integer defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Integer.valueOf(value);
    }

    public Long getLong(String key) {
        String value = get(key);
        return value == null ? null : Long.valueOf(value);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Boolean.valueOf(value);
    }
}
