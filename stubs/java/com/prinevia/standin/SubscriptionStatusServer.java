/*
 * Stand-in for the vendor's subscription status server, the backend behind the app's
 * `subscription_url` (SubscriptionStatusLoader: GET <subscription_url><deviceId>). It serves on
 * 127.0.0.1 only and answers each device id with its status JSON from a data file
 * (stubs/data/subscription-status.json; ids it does not list get the "default" entry).
 *
 * It never grants: a status that would give access (code 10 subscribed, 11 trial) is never sent,
 * such an entry is answered as the default one, and no activation link is ever sent.
 */
package com.prinevia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SubscriptionStatusServer implements Closeable {
    /** The data file the stand-in answers from, unless it is given another. */
    public static final File DEFAULT_DATA = new File("stubs/data/subscription-status.json");

    private final HttpServer server;
    private final File dataFile;

    private SubscriptionStatusServer(HttpServer server, File dataFile) {
        this.server = server;
        this.dataFile = dataFile;
    }

    /**
     * Serves on 127.0.0.1:{@code port}. Ids are read from the query parameter "deviceID".
     */
    public static SubscriptionStatusServer start(int port, File dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SubscriptionStatusServer stub = new SubscriptionStatusServer(http, dataFile);
        http.createContext("/", stub::answer);
        http.start();
        return stub;
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = statusFor(deviceId(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
        } catch (IOException | JSONException e) {
            status = 500;
            body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String deviceId(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("deviceID=")) {
                    return URLDecoder.decode(pair.substring("deviceID=".length()), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private JSONObject statusFor(String deviceId) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONObject entry = data.optJSONObject(deviceId);
        if (entry == null || grants(entry)) {
            entry = data.getJSONObject("default");
        }
        if (grants(entry)) {
            entry = new JSONObject().put("code", -1);
        }
        entry.remove("activationUrl");
        return entry;
    }

    private static boolean grants(JSONObject entry) {
        int code = entry.optInt("code", -1);
        return code == 10 || code == 11;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
