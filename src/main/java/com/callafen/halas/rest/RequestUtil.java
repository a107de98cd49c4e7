/*
 * Static helpers that send a JSON-RPC request as a POST and turn the reply's data into a typed
 * model. The four makeRequest overloads narrow step by step: a method name becomes a
 * JsonRpcRequest and a RestClient gives up its RestTemplate, until every call reaches the overload
 * that checks its arguments and posts. A null argument ends in IllegalArgumentException before any
 * network call.
 */
package com.callafen.halas.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.callafen.halas.R;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;

import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RequestUtil {
    public static JsonRpcResponse makeRequest(Context context, String method, RestClient restClient,
                                              Gson gson) throws IllegalArgumentException, RestClientException {
        if (restClient == null) {
            throw new IllegalArgumentException("RestClient is required for making requests.");
        }
        return makeRequest(context, method, restClient.getRestTemplate(), gson);
    }

    public static JsonRpcResponse makeRequest(Context context, String method, RestTemplate restTemplate,
            Gson gson) throws IllegalArgumentException, RestClientException {
        if (method == null) {
            throw new IllegalArgumentException("Method name is required for making makeRequest.");
        }
        return makeRequest(context, new JsonRpcRequest(method), restTemplate, gson);
    }

    public static JsonRpcResponse makeRequest(Context context, JsonRpcRequest request,
            RestClient restClient, Gson gson)
            throws IllegalArgumentException, RestClientException {

        if (restClient == null) {
            throw new IllegalArgumentException("RestClient is required for making requests.");
        }

        return makeRequest(context, request, restClient.getRestTemplate(), gson);
    }

    public static JsonRpcResponse makeRequest(Context context, JsonRpcRequest request,
            RestTemplate restTemplate, Gson gson)
            throws IllegalArgumentException, RestClientException {

        if (context == null) {
            throw new IllegalArgumentException("Lost context.");
        }

        if (request == null) {
            throw new IllegalArgumentException("Request is required.");
        }

        if (restTemplate == null) {
            throw new IllegalArgumentException("RestTemplate is required for making requests.");
        }

        // The target URL is taken from the R.string.domain resource. The body is serialized and
        // parsed by the template's converters, not by gson.
        return restTemplate
                .postForObject(context.getString(R.string.domain), request,
                        JsonRpcResponse.class);
    }

    /**
     * Reads result.getData() with no null check. A true isStatus200 guarantees a non-null result,
     * and SplashDownloadManager checks it before each call.
     */
    public static <T> T typedResponse(JsonRpcResponse element, Class<T> methodModel, Gson gson) {
        return typedResponse(element.getResult().getData(), methodModel, gson);
    }

    /**
     * Gson maps the JSON tree onto methodModel. An array class such as City[].class yields an
     * array, which getDataFromAPI then walks.
     */
    public static <T> T typedResponse(JsonElement element, Class<T> methodModel, Gson gson) {
        return gson.fromJson(element, methodModel);
    }

}
