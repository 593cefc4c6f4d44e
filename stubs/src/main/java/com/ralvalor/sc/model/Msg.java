/*
 * Stand-in for the message client's Msg: one message, sent as JSON by SuperTransmitter.
 */
package com.ralvalor.sc.model;

public class Msg {
    public String id;
    public String producer;
    public String content;
    public String type;
    public long timestamp;
}
