/*
 * Builds a POST request to the platform session endpoint. Its body carries the app id read from
 * the activity, the platform id and any entries the caller supplies. check() is the only way in:
 * it constructs the request and hands it to a new NetTask, and the given response object receives
 * the reply.
 */
package com.dralato.release.platform;

import com.dralato.release.api.Url;
import com.dralato.release.net.HttpEngine;
import com.dralato.release.net.IHttpResponse;
import com.dralato.release.net.NetTask;
import com.dralato.release.net.StringRequest;
import com.dralato.release.util.SDKUtils;

import java.util.HashMap;
import java.util.Map;

public class JiuYou_LoginSession extends StringRequest {
    private Map<String, String> paramMap;

    private JiuYou_LoginSession(BasePlatform base, HashMap<String, String> params, IHttpResponse response) {
        paramMap = new HashMap<>();

        paramMap.put("ygAppId", SDKUtils.getAppId(base.getActivity()));
        paramMap.put("platformId", base.getPlatformId());
        // Caller entries are added last, so a caller key named ygAppId or platformId replaces the
        // value set above.
        paramMap.putAll(params);
        setResponse(response);
    }

    public static void check(BasePlatform platform, HashMap<String, String> params, IHttpResponse response) {
        new NetTask().execute(new JiuYou_LoginSession(platform, params, response));
    }

    @Override
    public String getUrl() {
        return Url.BASE_URL + "platform/9game/session";
    }

    @Override
    public HttpEngine.Method getMethod() {
        return HttpEngine.Method.POST;
    }

    @Override
    public Map<String, String> getParams() {
        return paramMap;
    }
}
