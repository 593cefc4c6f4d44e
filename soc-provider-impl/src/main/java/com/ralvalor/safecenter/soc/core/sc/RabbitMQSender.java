/*
 * Publishes a payload to a topic, tagging it with the application identifier read from
 * system.properties on every call.
 */
package com.ralvalor.safecenter.soc.core.sc;

import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.safecenter.secret.core.rabbit.RabbitUtil;

/**
 * 发送主题消息，生产者为本应用的消息标识（system.properties 的 sc.app.identify）
 */
public class RabbitMQSender {

    public static void send(String topic, Object data) {
        RabbitUtil.send(PropKit.use("system.properties").get("sc.app.identify"), topic, data);
    }
}
