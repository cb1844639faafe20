/*
 * Performs one blocking HTTP exchange. The params become a URL-encoded UTF-8 form body, which is
 * written to the connection. The whole response is then read back into a Result, whether the
 * status is good or bad. NetTask calls this on its own thread and decides what counts as success.
 */
package com.dralato.release.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a form-encoded request with HttpURLConnection; blocking, so call it off the main thread.
 */
public class HttpEngine {
    /**
     * Used for both the connect timeout and the read timeout; each read waits at most 5 seconds
     * for data.
     */
    private static final int TIMEOUT_MS = 5000;

    public enum Method { POST }

    /**
     * The HTTP status and the body (the error body for a failed status, "" when there is none).
     */
    public static class Result {
        public final int code;
        public final String body;

        Result(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Params with a null value are left out.
     */
    public static Result request(Method method, String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are skipped before the separator is written, so no stray '&'
                // appears; e.g. {uid: "a b", x: null} yields "uid=a+b".
                if (e.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Output is enabled and the body is written even when the form is empty, so every
            // request carries a body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which may be null; in that
            // case the body stays "".
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return new Result(code, body.toString("UTF-8"));
        } finally {
            // Runs on success and on any IOException, releasing the connection either way.
            conn.disconnect();
        }
    }
}
