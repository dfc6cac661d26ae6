/*
 * Stand-in for the game's server: a small HTTP server on localhost (the JDK's httpserver) that
 * answers the launcher's paths of Constants, TEA-encrypted as the client expects. It is given the
 * update info (a JSON file; "${server}" in it becomes this server's address and "${apk_md5}" the
 * MD5 of the APK it serves), the product table (JSON: product key -> {"name", "amount"}) and the
 * APK served under /download/.
 */
package com.dorrira.app.fzjh.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    private final HttpServer http;
    private final AtomicInteger orders = new AtomicInteger(1000);
    /** The request headers last seen on each path. */
    public final Map<String, Map<String, String>> lastHeaders = new ConcurrentHashMap<>();
    public volatile Path updateInfo;
    public volatile Path products;
    public volatile Path apk;
    /** While true the server answers 503 to everything, as one that is down. */
    public volatile boolean down;

    public GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> headers = new ConcurrentHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        lastHeaders.put(path, headers);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (down) {
                reply(ex, 503, "down");
            } else if (path.equals("/uuid/get")) {
                reply(ex, 200, Tea.encrypt(ok(new JSONObject().put("uuid", UUID.randomUUID().toString().replace("-", "")))));
            } else if (path.equals("/uuid/update")) {
                boolean has = !new JSONObject(Tea.decrypt(body)).optString("new_uuid").isEmpty();
                reply(ex, 200, Tea.encrypt(has ? ok(new JSONObject()) : fail(1, "no new_uuid")));
            } else if (path.equals("/update/info") && updateInfo != null) {
                String info = Files.readString(updateInfo).replace("${server}", base());
                if (apk != null) info = info.replace("${apk_md5}", Tea.md5(Files.readAllBytes(apk)));
                reply(ex, 200, Tea.encrypt(info));
            } else if (path.equals("/pay/order")) {
                reply(ex, 200, Tea.encrypt(order(headers, new JSONObject(Tea.decrypt(body)))));
            } else if (path.startsWith("/download/") && apk != null) {
                byte[] bytes = Files.readAllBytes(apk);
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            } else if (path.equals("/fzb/rule")) {
                reply(ex, 200, "{\"rule\":\"speed\",\"limit\":1.2}");
            } else {
                reply(ex, 404, "not found");
            }
        } catch (Exception e) {
            reply(ex, 500, e.toString());
        }
    }

    private String order(Map<String, String> headers, JSONObject request) throws Exception {
        String sig = Tea.md5(headers.getOrDefault("nouce", "") + headers.getOrDefault("time", ""));
        if (!sig.equals(headers.get("sig"))) return fail(3, "bad sig");
        JSONObject table = products == null ? new JSONObject() : new JSONObject(Files.readString(products));
        JSONObject product = table.optJSONObject(request.optString("product_key"));
        if (product == null) return fail(2, "unknown product");
        String orderId = "fzjh" + orders.incrementAndGet();
        String vivoOrder = "vivo" + orderId;
        JSONObject extra = new JSONObject().put("vivoOrder", vivoOrder).put("vivoAmount", product.getString("amount"))
                .put("vivoSignature", Tea.md5(vivoOrder + product.getString("amount")));
        return ok(new JSONObject().put("orderId", orderId).put("extra", extra)
                .put("goods", new JSONObject().put("name", product.getString("name"))));
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("errcode", 0).put("data", data).toString();
    }

    private static String fail(int code, String msg) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", msg).toString();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
