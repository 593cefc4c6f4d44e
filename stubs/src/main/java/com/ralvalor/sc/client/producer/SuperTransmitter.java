/*
 * Stand-in for the message client's SuperTransmitter: sends a Msg as JSON to the durable RabbitMQ
 * queue named after its topic, on the connection MQSetting opened.
 */
package com.ralvalor.sc.client.producer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.MessageProperties;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.model.Msg;

public class SuperTransmitter {

    private static final SuperTransmitter INSTANCE = new SuperTransmitter();

    private final ObjectMapper mapper = new ObjectMapper();

    public static SuperTransmitter getInstance() {
        return INSTANCE;
    }

    public void sendMessage(String topic, Msg msg) throws Exception {
        try (Channel channel = MQSetting.getConnection().createChannel()) {
            channel.queueDeclare(topic, true, false, false, null);
            channel.basicPublish("", topic, MessageProperties.PERSISTENT_TEXT_PLAIN, mapper.writeValueAsBytes(msg));
        }
    }
}
