/*
 * Holds one chat message as five strings, each with a getter and setter. No setter checks or
 * parses its value, and a field never set reads back as null.
 */
package com.online.galiking.Models;

/**
 * One chat message: time is its Firebase key, the rest comes from "sender;seen;message".
 */
public class ChatModel {
    /**
     * type is not among the parts named in the class comment; setType is the only method here that
     * writes it.
     */
    private String time, sender, seen, message, type;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
