/*
 * Stand-in for the message client's MQSetting: opens the RabbitMQ connection (amqp-client) that
 * SuperTransmitter sends on.
 */
package com.ralvalor.sc.client.core;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

public class MQSetting {

    private static volatile Connection connection;

    /** address is "host:port"; appId names the connection. */
    public static void init(String user, String password, String address, String appId) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        String[] hostPort = address.split(":");
        factory.setHost(hostPort[0]);
        factory.setPort(Integer.parseInt(hostPort[1]));
        factory.setUsername(user);
        factory.setPassword(password);
        connection = factory.newConnection(appId);
    }

    public static Connection getConnection() {
        if (connection == null) {
            throw new IllegalStateException("MQSetting.init was not called");
        }
        return connection;
    }
}
