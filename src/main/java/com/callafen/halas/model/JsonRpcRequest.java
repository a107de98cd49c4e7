package com.callafen.halas.model;

import java.util.Map;

/**
 * JSON-RPC call: the method name and its params, sent as the POST body.
 */
public class JsonRpcRequest {
    private String method;
    private Map<String, Object> params;

    public JsonRpcRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
