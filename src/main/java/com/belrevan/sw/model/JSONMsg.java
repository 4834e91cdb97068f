package com.belrevan.sw.model;

/**
 * Every answer of the server: a status and a message, which is text or the data asked for.
 */
public class JSONMsg {

    private boolean status;

    private Object msg;

    public boolean isStatus() {
        return status;
    }

    public Object getMsg() {
        return msg;
    }
}
