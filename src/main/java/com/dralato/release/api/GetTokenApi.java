/*
 * Builds the POST form that BasePlatform.getToken sends through NetTask to BASE_URL plus
 * "user/token"; the setters fill a map that is returned as is to the sender.
 */
package com.dralato.release.api;

import com.dralato.release.net.HttpEngine;
import com.dralato.release.net.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the release server for the token of a signed-in uid.
 */
public class GetTokenApi extends StringRequest {
    /**
     * Keys never set are absent from the form; setting one again replaces its value, and
     * isAuthenticated is sent as "true" or "false".
     */
    private final Map<String, String> params = new HashMap<>();

    public void setUid(String uid) {
        params.put("uid", uid);
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        params.put("isAuthenticated", String.valueOf(isAuthenticated));
    }

    @Override
    public String getUrl() {
        return Url.BASE_URL + "user/token";
    }

    @Override
    public HttpEngine.Method getMethod() {
        return HttpEngine.Method.POST;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
