/*
 * Stand-in (stubs/, see README) for OneSignal's REST endpoint that SendNotification posts to:
 * a small HTTP server on 127.0.0.1. It checks app_id, include_player_ids and contents, keeps each
 * notification it accepts, and answers with an id and the number of recipients, or with errors.
 */
package com.onesignal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationServer {

    /** The notifications accepted, as they were posted. */
    public final List<JSONObject> accepted = new CopyOnWriteArrayList<>();

    private final String appId;
    private final HttpServer server;

    public NotificationServer(String appId) throws IOException {
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/notifications", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/notifications";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Unlike OneSignal's service, no Authorization header with the REST API key is
            // checked.
            String problem = problem(exchange.getRequestMethod(), body);
            if (problem == null) {
                accepted.add(body);
                answer.put("id", UUID.randomUUID().toString());
                // Counts every listed id, where the service counts only the devices the
                // notification reaches.
                answer.put("recipients", body.getJSONArray("include_player_ids").length());
                status = 200;
            } else {
                answer.put("errors", new JSONArray().put(problem));
            }
        } catch (JSONException e) {
            answer = new JSONObject(Collections.singletonMap("errors", Collections.singletonList("The body is not JSON")));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** What keeps the notification from being sent, or null when nothing does. */
    private String problem(String method, JSONObject body) {
        JSONArray players = body.optJSONArray("include_player_ids");
        JSONObject contents = body.optJSONObject("contents");
        if (!"POST".equals(method)) {
            return "Only POST is allowed";
        } else if (!appId.equals(body.optString("app_id"))) {
            return "Unknown app_id";
        } else if (players == null || players.length() == 0) {
            return "include_player_ids must name at least one player";
        } else if (contents == null || contents.optString("en").isEmpty()) {
            return "contents must hold an English message under en";
        }
        return null;
    }
}
