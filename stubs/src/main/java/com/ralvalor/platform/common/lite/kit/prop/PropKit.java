/*
 * Stand-in for the framework's PropKit: loads .properties files from the class path.
 */
package com.ralvalor.platform.common.lite.kit.prop;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropKit {

    private static final Map<String, Prop> PROPS = new ConcurrentHashMap<>();

    public static Prop use(String fileName) {
        return PROPS.computeIfAbsent(fileName, Prop::new);
    }
}
