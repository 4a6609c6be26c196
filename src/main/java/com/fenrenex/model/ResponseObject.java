package com.fenrenex.model;

/** The server's reply envelope: a result code, its message and the payload. */
public class ResponseObject<T> {

    /**
     * Gson fills these from the reply by field name; there are no setters.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
