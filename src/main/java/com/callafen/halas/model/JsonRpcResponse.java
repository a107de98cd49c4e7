/*
 * Models a JSON-RPC reply whose errors may sit in four places: a top-level error, a top-level
 * msgerror array, and the same two inside result. hasError and getErrors both check all four, and
 * isStatus200 builds on hasError.
 */
package com.callafen.halas.model;

import java.util.ArrayList;
import java.util.List;

public class JsonRpcResponse {

    private JsonRpcError[] msgerror;
    private String id;
    private JsonRpcError error;
    private JsonRpcWrapper result;

    public JsonRpcError[] getMsgerror() {
        return msgerror;
    }

    public void setMsgerror(JsonRpcError[] msgerror) {
        this.msgerror = msgerror;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JsonRpcError getError() {
        return error;
    }

    public void setError(JsonRpcError error) {
        this.error = error;
    }

    public JsonRpcWrapper getResult() {
        return result;
    }

    public void setResult(JsonRpcWrapper result) {
        this.result = result;
    }

    /**
     * Success needs no error anywhere and a non-null result whose status is 200. A 200 that
     * carries a non-empty msgerror still counts as a failure.
     */
    public boolean isStatus200() {
        return !hasError() && result != null && result.getStatus() == 200;
    }

    /**
     * True if any of the four places holds an error. An empty msgerror array counts as none, but
     * an array holding only null entries still counts as an error.
     */
    public boolean hasError() {
        return error != null
                || (msgerror != null && msgerror.length > 0)
                || (result != null && result.getError() != null)
                || (result != null && result.getMsgerror() != null && result.getMsgerror().length > 0);
    }

    /**
     * Collects errors in a fixed order: the top error, the top msgerror entries, the result error,
     * then the result msgerror entries. Array entries are copied as they are, nulls included, and
     * the list is empty when nothing is set.
     */
    public List<JsonRpcError> getErrors() {
        List<JsonRpcError> errors = new ArrayList<>();

        if (error != null) {
            errors.add(error);
        }

        if (msgerror != null) {
            for (JsonRpcError e : msgerror) {
                errors.add(e);
            }
        }

        if (result != null) {
            if (result.getError() != null) {
                errors.add(result.getError());
            }

            if (result.getMsgerror() != null) {
                for (JsonRpcError e : result.getMsgerror()) {
                    errors.add(e);
                }
            }
        }

        return errors;
    }

}
