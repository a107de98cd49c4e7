/*
 * One error of a JSON-RPC reply, a numeric code with its message.
 */
package com.callafen.halas.model;

public class JsonRpcError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
