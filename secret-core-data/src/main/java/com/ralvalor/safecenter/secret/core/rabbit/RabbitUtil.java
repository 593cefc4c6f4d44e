/*
 * Wraps any value as JSON in a message envelope and publishes it under a topic through the
 * singleton SuperTransmitter. Any failure during JSON conversion or sending is rethrown unchecked.
 */
package com.ralvalor.safecenter.secret.core.rabbit;

import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.sc.client.producer.SuperTransmitter;
import com.ralvalor.sc.model.Msg;

import java.util.UUID;

public class RabbitUtil {

    public static void send(String appId,String topic, Object value) {
        try {
            String msgContent = JSONUtil.toJSONString(value);
            Msg msg = new Msg();
            // A fresh random UUID per call, so two sends of the same value still produce distinct
            // message ids.
            msg.id = UUID.randomUUID().toString();
            msg.producer = appId;
            msg.timestamp = System.currentTimeMillis();
            msg.content = msgContent;
            // The topic doubles as the message type and as the routing argument to sendMessage.
            msg.type = topic;

            SuperTransmitter.getInstance().sendMessage(topic, msg);
        } catch (Exception e) {
            // The cause is kept so the original JSON or transport error can still be seen.
            throw new RuntimeException("发送RabbitMq消息失败", e);
        }
    }
}
