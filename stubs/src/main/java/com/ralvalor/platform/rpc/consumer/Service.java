/*
 * Stand-in for the RPC framework's client address of one server.
 */
package com.ralvalor.platform.rpc.consumer;

public class Service {

    private String addr;
    private int port;
    private long timeoutMillis;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
