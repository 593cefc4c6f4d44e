/*
 * Stand-in for the SMS gateway that soc's SmsUtil sends to: HTTP on 127.0.0.1:7011.
 * POST /sms/send {"mobile","templateId","params"} records the message and answers {"status":"SUCCESS"},
 * or {"status":"OVER_LIMIT"} once that mobile got the day's limit of messages (first argument, default
 * 10). GET /sms/messages?mobile=... lists the recorded messages (all without mobile), oldest first.
 */
package com.ralvalor.cssp.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvalor.platform.rpc.RpcWire;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class SmsGateway {

    public static final String IP = "127.0.0.1";
    public static final int PORT = 7011;

    private final List<ObjectNode> messages = new ArrayList<>();
    private final int limit;

    public SmsGateway(int limit) {
        this.limit = limit;
    }

    private synchronized String send(ObjectNode message) {
        String mobile = message.path("mobile").asText();
        String today = LocalDate.now().toString();
        int sent = 0;
        for (ObjectNode old : messages) {
            if (old.path("mobile").asText().equals(mobile) && old.path("date").asText().equals(today)) {
                sent++;
            }
        }
        if (sent >= limit) {
            return "OVER_LIMIT";
        }
        message.put("date", today);
        message.put("time", System.currentTimeMillis());
        messages.add(message);
        System.out.println("sms to " + mobile + " template " + message.path("templateId").asText() + " params "
                + message.path("params"));
        return "SUCCESS";
    }

    private synchronized List<ObjectNode> list(String mobile) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode message : messages) {
            if (mobile == null || message.path("mobile").asText().equals(mobile)) {
                found.add(message);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        if ("POST".equals(exchange.getRequestMethod()) && "/sms/send".equals(exchange.getRequestURI().getPath())) {
            ObjectNode status = RpcWire.MAPPER.createObjectNode();
            status.put("status", send((ObjectNode) RpcWire.MAPPER.readTree(exchange.getRequestBody())));
            answer = status;
        } else {
            String query = exchange.getRequestURI().getQuery();
            answer = list(query != null && query.startsWith("mobile=") ? query.substring(7) : null);
        }
        byte[] body = RpcWire.MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        SmsGateway gateway = new SmsGateway(args.length > 0 ? Integer.parseInt(args[0]) : 10);
        HttpServer server = HttpServer.create(new InetSocketAddress(IP, PORT), 0);
        server.createContext("/", gateway::handle);
        server.start();
        System.out.println("sms gateway started on " + IP + ":" + PORT + ", " + gateway.limit + " messages per mobile a day");
    }
}
