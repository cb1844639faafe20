package com.dralato.release.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IHttpResponse whose body must be a JSON object; any other body goes to onFail.
 */
public abstract class JsonCallback implements IHttpResponse {
    @Override
    public void onSuccess(String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            onFail("not a JSON object: " + body);
            return;
        }
        onSuccess(json);
    }

    public abstract void onSuccess(JSONObject json);
}
