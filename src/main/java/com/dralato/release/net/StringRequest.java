package com.dralato.release.net;

import java.util.Map;

/**
 * A request to the release server; NetTask sends it and hands the answer to its response.
 */
public abstract class StringRequest {
    private IHttpResponse response;

    public abstract String getUrl();

    public abstract HttpEngine.Method getMethod();

    public abstract Map<String, String> getParams();

    public IHttpResponse getResponse() {
        return response;
    }

    public void setResponse(IHttpResponse response) {
        this.response = response;
    }
}
