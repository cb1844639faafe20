/*
 * Asks the server for a payment signature. The constructor merges the app id, the platform id and
 * the caller's parameters into one map, and check() runs the request on a new NetTask. The
 * response object passed to check() gets the reply.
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

public class JiuYou_PaySign extends StringRequest {
    private Map<String, String> paramMap;

    private JiuYou_PaySign(BasePlatform base, HashMap<String, String> params, IHttpResponse response) {
        paramMap = new HashMap<>();

        paramMap.put("ygAppId", SDKUtils.getAppId(base.getActivity()));
        paramMap.put("platformId", base.getPlatformId());
        // These are merged after the two fixed keys, so caller values win on any clash;
        // JiuYou_Platform.pay passes callbackInfo and cpOrderId here.
        paramMap.putAll(params);
        setResponse(response);
    }

    public static void check(BasePlatform platform, HashMap<String, String> params, IHttpResponse response) {
        new NetTask().execute(new JiuYou_PaySign(platform, params, response));
    }

    @Override
    public String getUrl() {
        return Url.BASE_URL + "platform/9game/paysign";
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
