// Stand-in for the release server (9game session check, 9game pay sign, user token), on loopback.
// Run: java -cp target/test-classes releaseserver.ReleaseServer [port]   (default port 18390)
package releaseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReleaseServer {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    private ReleaseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static ReleaseServer start(int port) {
        try {
            ReleaseServer s = new ReleaseServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Paths of the requests received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18390;
        ReleaseServer s = start(port);
        InetSocketAddress a = s.server.getAddress();
        System.out.println("ReleaseServer listening on " + a.getAddress().getHostAddress() + ":" + a.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                requests.add(path);
            }
            String[] need;
            switch (path) {
                case "/platform/9game/session": need = new String[]{"sid", "gameId", "ygAppId", "platformId"}; break;
                case "/platform/9game/paysign": need = new String[]{"cpOrderId", "callbackInfo", "ygAppId", "platformId"}; break;
                case "/user/token": need = new String[]{"uid", "isAuthenticated"}; break;
                default: send(ex, 404, json("msg", "not found")); return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, json("msg", "method not allowed"));
                return;
            }
            for (String k : need) {
                if (f.get(k) == null || f.get(k).isEmpty()) {
                    send(ex, 400, json("msg", "missing " + k));
                    return;
                }
            }
            if (path.equals("/platform/9game/session")) {
                // This stub checks no session with 9game: any non-empty sid is accepted, and the
                // same sid always maps to the same user id.
                send(ex, 200, json("userid", "jy_" + md5(f.get("sid")).substring(0, 12)));
            } else if (path.equals("/user/token")) {
                // In this stub the token is just the MD5 of uid and flag, so equal inputs always
                // give the same token and it never expires.
                send(ex, 200, json("token", md5(f.get("uid") + ":" + f.get("isAuthenticated"))));
            } else {
                // In this stub the sign is the MD5 of every posted field joined in name order,
                // extra fields included, with no secret key mixed in.
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : f.entrySet()) {
                    sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                }
                send(ex, 200, json("sign", md5(sb.toString())));
            }
        } finally {
            ex.close();
        }
    }

    /** Form-encoded UTF-8 body to fields sorted by name (a repeated name keeps its last value). */
    private static Map<String, String> parse(String body) {
        Map<String, String> m = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // Values here are hex digests, a fixed prefix or field names: nothing needs escaping.
    private static String json(String key, String value) {
        return "{\"" + key + "\":\"" + value + "\"}";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
