// Stand-in for the game server (not the real one): the JDK's HttpServer on 127.0.0.1, answers computed
// from the query. Its config answer comes from the public settings below; client/report keeps what it
// was sent in reports.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    public volatile int version = 1;
    public volatile String apkUrl;
    public volatile int forceUpdate = 0;
    public volatile String versionNote = "Bug fixes";
    public volatile int watch = 0;
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private final Set<String> openIds = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        apkUrl = baseUrl() + "download/game.apk";
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query);
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> query) throws JSONException {
        JSONObject result = new JSONObject().put("code", 1);
        switch (path) {
            case "/game/config":
                return result.put("data", new JSONObject().put("version", version).put("apk_url", apkUrl)
                        .put("is_force_update", forceUpdate).put("version_note", versionNote).put("watch", watch)).toString();
            case "/game/userinfo": {
                String openId = given(query.get("openid")) ? query.get("openid")
                        : given(query.get("code")) ? "openid-" + query.get("code") : null;
                if (openId == null) {
                    return new JSONObject().put("code", 40029).put("msg", "invalid code").toString();
                }
                openIds.add(openId);
                return result.put("data", new JSONObject().put("openid", openId)
                        .put("photo", baseUrl() + "photo/" + openId + ".png").put("nickname", "player " + openId)).toString();
            }
            case "/game/withdraw_show_list":
                if (!openIds.contains(query.get("openid"))) {
                    return new JSONObject().put("code", 0).put("msg", "unknown openid").toString();
                }
                return result.put("data", new JSONObject(query)).toString();
            case "/game/dividend":
            case "/game/push":
                return result.put("data", new JSONObject(query)).toString();
            case "/client/report":
                reports.add(query);
                return result.toString();
            default:
                return null;
        }
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
