package com.prinevia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the cloud's app-risk server (APPRISK_URL: apprisk?namespace=, apprisk?q=,
 * trending?n=) and danger-zone server (STAT_DANGERZONE_URL: grid/?lat1=&lon1=&lat2=&lon2=). It
 * serves HTTPS on 127.0.0.1 from a JSON data file with "apprisk" (risk entries as the server
 * sends them), "trending" (package names) and "dangerzone" (Wi-Fi points). Requests without an
 * "authorization: token ..." header get 401. Its certificate is self-signed (made by the JDK's
 * keytool on start) for 127.0.0.1; callers add getCertificatePem() to the certificates they trust.
 */
public final class RiskServer {
    private final HttpsServer server;
    private final String certificatePem;
    private final JSONObject data;

    private RiskServer(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        File dir = Files.createTempDirectory("riskserver").toFile();
        File store = new File(dir, "server.p12");
        char[] pass = "riskserver".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(pass)).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        store.delete();
        dir.delete();
        Certificate cert = keyStore.getCertificate("server");
        certificatePem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 serving the given data file.
     */
    public static RiskServer start(File dataFile) throws Exception {
        return new RiskServer(dataFile);
    }

    /** The value for APPRISK_URL. */
    public String getAppRiskUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The value for STAT_DANGERZONE_URL. */
    public String getDangerZoneUrl() {
        return getAppRiskUrl() + "dangerzone/";
    }

    public String getCertificatePem() {
        return certificatePem;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String auth = exchange.getRequestHeaders().getFirst("authorization");
            String token = auth == null || !auth.toLowerCase(Locale.ROOT).startsWith("token ") ? "" : auth.substring(6).trim();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JSONArray body;
            if (token.isEmpty() || token.equals("null")) {
                body = null;
            } else if (path.equals("/apprisk")) {
                body = query.containsKey("namespace") ? findRisks(query.get("namespace"), null, 1)
                        : findRisks(null, query.getOrDefault("q", ""), limit(query));
            } else if (path.equals("/trending")) {
                body = trending(limit(query));
            } else if (path.equals("/dangerzone/grid/")) {
                body = pointsInBounds(query);
            } else {
                send(exchange, 404, "[]");
                return;
            }
            if (body == null) {
                send(exchange, 401, "{\"error\":\"unauthorized\"}");
            } else {
                send(exchange, 200, body.toString());
            }
        } catch (Exception e) {
            System.err.println("RiskServer: " + e);
            try {
                send(exchange, 500, "[]");
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static int limit(Map<String, String> query) {
        try {
            return Integer.parseInt(query.get("n"));
        } catch (Exception e) {
            return 10;
        }
    }

    /**
     * Entries whose namespace equals the package, or whose namespace or title contains the search
     * text (ignoring case).
     */
    private JSONArray findRisks(String namespace, String text, int limit) throws Exception {
        JSONArray risks = data.optJSONArray("apprisk");
        JSONArray found = new JSONArray();
        String needle = text == null ? null : text.toLowerCase(Locale.ROOT);
        for (int i = 0; risks != null && i < risks.length() && found.length() < limit; i++) {
            JSONObject risk = risks.getJSONObject(i);
            String name = risk.optString("namespace");
            boolean match = namespace != null ? name.equals(namespace)
                    : name.toLowerCase(Locale.ROOT).contains(needle)
                    || risk.optString("title").toLowerCase(Locale.ROOT).contains(needle);
            if (match) {
                found.put(risk);
            }
        }
        return found;
    }

    private JSONArray trending(int limit) throws Exception {
        JSONArray names = data.optJSONArray("trending");
        JSONArray found = new JSONArray();
        for (int i = 0; names != null && i < names.length() && found.length() < limit; i++) {
            JSONArray risk = findRisks(names.getString(i), null, 1);
            if (risk.length() > 0) {
                found.put(risk.get(0));
            }
        }
        return found;
    }

    /**
     * Points whose gpsLatitude/gpsLongitude lie between the two corners asked for.
     */
    private JSONArray pointsInBounds(Map<String, String> query) throws Exception {
        double lat1 = Double.parseDouble(query.get("lat1"));
        double lat2 = Double.parseDouble(query.get("lat2"));
        double lon1 = Double.parseDouble(query.get("lon1"));
        double lon2 = Double.parseDouble(query.get("lon2"));
        JSONArray points = data.optJSONArray("dangerzone");
        JSONArray found = new JSONArray();
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            double lat = point.optDouble("gpsLatitude");
            double lon = point.optDouble("gpsLongitude");
            if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
                    && lon >= Math.min(lon1, lon2) && lon <= Math.max(lon1, lon2)) {
                found.put(point);
            }
        }
        return found;
    }
}
