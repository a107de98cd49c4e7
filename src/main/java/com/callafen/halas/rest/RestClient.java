/*
 * RestTemplate holder declared with @Rest, for which AndroidAnnotations supplies the
 * implementation. Its template gets string and Gson message converters for request and response
 * bodies.
 */
package com.callafen.halas.rest;

import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Rest(converters = {StringHttpMessageConverter.class, GsonHttpMessageConverter.class})
public interface RestClient {
    RestTemplate getRestTemplate();

    void setRestTemplate(RestTemplate restTemplate);
}
