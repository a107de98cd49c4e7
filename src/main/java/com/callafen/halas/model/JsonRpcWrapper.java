package com.callafen.halas.model;

import com.google.gson.JsonElement;

/**
 * The "result" of a JSON-RPC reply: a status, the data on success, the errors otherwise.
 */
public class JsonRpcWrapper {
    private int status;
    private JsonElement data;
    private JsonRpcError error;
    private JsonRpcError[] msgerror;

    public int getStatus() {
        return status;
    }

    public JsonElement getData() {
        return data;
    }

    public JsonRpcError getError() {
        return error;
    }

    public JsonRpcError[] getMsgerror() {
        return msgerror;
    }
}
