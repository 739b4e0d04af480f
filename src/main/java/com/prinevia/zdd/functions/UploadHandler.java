package com.prinevia.zdd.functions;

import android.content.Context;

import com.prinevia.zdd.SslContextHolder;
import com.prinevia.zdd.ZDD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads for the rules: a file, as is or gzip-compressed, or a JSON payload, by HTTP POST.
 * A bearer of "zddbearer" means the token ZDD stored (prefs "zdd"/"bearer").
 */
public class UploadHandler extends JsonArgReader {

    /** Default size limit of handleUploadCheck. */
    private static final long MAX_UPLOAD_BYTES = 10L * 1024 * 1024;
    private static final int TIMEOUT_MS = 5000;

    public UploadHandler(Context context) {
        super(context);
    }

    @Override
    public void registerFunctions(ZDD zdd) {
        ZDD.registerFunction(18, new UploadAdapter(this));
        ZDD.registerFunction(19, new UFunctionRunner(this));
        ZDD.registerFunction(20, new UploadCheckAdapter(this));
        ZDD.registerFunction(21, new UMethodRunner(this));
    }

    /** [url, path, bearer] → the HTTP status of posting the file as application/octet-stream. */
    final Object handleUpload(JSONArray args) throws Exception {
        try (InputStream in = new FileInputStream(optString(args, 1))) {
            return post(optString(args, 0), optString(args, 2), "application/octet-stream", false, in).getInt("status_code");
        }
    }

    /** [url, path, bearer] → the HTTP status of posting the file gzip-compressed. */
    static Object handleUpload(UploadHandler target, JSONArray args) {
        try (InputStream in = new FileInputStream(target.optString(args, 1))) {
            return target.post(target.optString(args, 0), target.optString(args, 2), "application/octet-stream", true, in).getInt("status_code");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** [path, maxBytes] → whether the file can be uploaded: readable, not empty, within maxBytes (default 10 MiB). */
    final Object handleUploadCheck(JSONArray args) throws Exception {
        File file = new File(optString(args, 0));
        long limit = args.optLong(1, MAX_UPLOAD_BYTES);
        return file.isFile() && file.canRead() && file.length() > 0 && file.length() <= limit;
    }

    /** [url, payload, bearer] → {status_code, result}: the payload (JSON or text) posted as application/json. */
    final Object processRequest(JSONArray args) throws Exception {
        Object payload = optObject(args, 1);
        byte[] body = (payload == null ? "" : payload.toString()).getBytes("UTF-8");
        return post(optString(args, 0), optString(args, 2), "application/json", false, new ByteArrayInputStream(body));
    }

    private JSONObject post(String urlStr, String bearer, String contentType, boolean gzip, InputStream body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(urlStr).openConnection();
        if (con instanceof HttpsURLConnection && SslContextHolder.sslContext != null) {
            ((HttpsURLConnection) con).setSSLSocketFactory(SslContextHolder.sslContext.getSocketFactory());
        }
        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", contentType);
        if ("zddbearer".equals(bearer)) {
            bearer = context.getSharedPreferences("zdd", Context.MODE_PRIVATE).getString("bearer", null);
        }
        if (bearer != null && !bearer.isEmpty()) {
            con.setRequestProperty("Authorization", bearer);
        }
        if (gzip) {
            con.setRequestProperty("Content-Encoding", "gzip");
        }
        try {
            try (OutputStream out = gzip ? new GZIPOutputStream(con.getOutputStream()) : con.getOutputStream()) {
                copy(body, out);
            }
            int status = con.getResponseCode();
            InputStream response = status < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (response != null) {
                try (InputStream in = response) {
                    copy(in, result);
                }
            }
            return new JSONObject().put("status_code", status).put("result", result.toString("UTF-8"));
        } finally {
            con.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        int read;
        while ((read = in.read(buf)) > 0) {
            out.write(buf, 0, read);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
