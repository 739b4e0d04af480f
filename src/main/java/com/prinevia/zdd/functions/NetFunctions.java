package com.prinevia.zdd.functions;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Network;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Base64;

import com.prinevia.ResourceDecoder;
import com.prinevia.zdd.SslContextHolder;
import com.prinevia.zdd.ZDD;
import com.prinevia.zlog.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetFunctions extends JsonArgReader {

    private static int opSeqA = 0;
    private static int opSeqB = 1;
    public static final byte[] keyBytes = new byte[]{103, -27, -125, 80, -11, 16, -1, 1, 1, 7, -12, -4, 11, -1, -2, 5, 3, 15, 3, 17, 2, -2, -1, -4, 0, 21, -9, 8, 1, -61, 61, 11, -2, 1, 0, 17, -48, 57, -3, -13, 16};

    public NetFunctions(Context context) {
        super(context);
    }

    private JSONArray fetchCertificates(final String urlStr, final int timeout, final boolean wifi_only) throws Exception {
        final AtomicReference<JSONArray> certificates = new AtomicReference<>();
        HttpsURLConnection urlConnection;
        int seq;
        int next;
        if ((wifi_only ? 33 : 9) != 33) {
            urlConnection = (HttpsURLConnection) new URL(urlStr).openConnection();
        } else {
            Network networkPrivate = SslContextHolder.network;
            if (networkPrivate == null) {
                throw new RuntimeException("wifi_only, but no wifi network available");
            }
            urlConnection = (HttpsURLConnection) networkPrivate.openConnection(new URL(urlStr));
            seq = opSeqA;
            opSeqB = ((seq & 0x79) + (seq | 0x79)) % 128;
        }
        SSLContext sc = SSLContext.getInstance("TLS");
        // Captures the server certificate chain and then aborts the handshake
        sc.init(null, new TrustManager[]{new X509TrustManager() {
            private static int trustSeq;
            private static int trustSeed = 1;

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                int seed = trustSeed;
                int step = (seed ^ 0x61) + ((seed & 0x61) << 1);
                trustSeq = step % 128;
                if ((step % 2 != 0 ? 1 : 0) != 1) {
                    ZLog.i(NetFunctions.this.logTag, "checkClientTrusted called");
                } else {
                    ZLog.i(NetFunctions.this.logTag, "checkClientTrusted called");
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                try {
                    ZLog.i(NetFunctions.this.logTag, "checkServerTrusted called");
                    JSONArray chain = new JSONArray();
                    int count = certs.length;
                    int seed = trustSeed;
                    int step = (seed ^ 0x49) + ((seed & 0x49) << 1);
                    trustSeq = step % 128;
                    int index = 0;
                    while (index < count) {
                        chain.put("-----BEGIN CERTIFICATE-----\n"
                                + Base64.encodeToString(certs[index].getEncoded(), 0)
                                + "\n-----END CERTIFICATE-----\n");
                        int shifted = (index ^ 0xffffff8c) + ((index & ~0x73) << 1);
                        index = (shifted ^ 0x75) + ((shifted & 0x75) << 1);
                        trustSeq = (trustSeed + 101) % 128;
                    }
                    certificates.set(chain);
                    seed = trustSeq;
                    trustSeed = ((seed & 0x69) + (seed | 0x69)) % 128;
                } catch (Exception ignored) {
                }
                throw new RuntimeException();
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                int seed = trustSeed;
                int step = ((seed | 0x33) << 1) - (seed ^ 0x33);
                trustSeq = step % 128;
                X509Certificate[] issuers;
                if ((step % 2 != 0 ? 37 : 2) != 37) {
                    ZLog.i(NetFunctions.this.logTag, "getAcceptedIssuers called");
                    issuers = new X509Certificate[0];
                } else {
                    ZLog.i(NetFunctions.this.logTag, "getAcceptedIssuers called");
                    issuers = new X509Certificate[1];
                }
                seed = trustSeq;
                step = ((seed | 0x55) << 1) - (seed ^ 0x55);
                trustSeed = step % 128;
                if ((step % 2 == 0 ? 16 : 27) != 16) {
                    return issuers;
                }
                try {
                    int trap = 52 / 0;
                    return issuers;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }}, null);
        urlConnection.setSSLSocketFactory(sc.getSocketFactory());
        Exception exceptionWithOrigin = new RuntimeException("General error");
        int timeoutConnection;
        if ((timeout <= 0 ? 1 : 0) != 0) {
            seq = opSeqB;
            opSeqA = ((seq & 0x2b) + (seq | 0x2b)) % 128;
            timeoutConnection = 30000;
            seq = opSeqB;
            opSeqA = ((seq & 0x5d) + (seq | 0x5d)) % 128;
        } else {
            timeoutConnection = timeout * 1000;
            opSeqB = (opSeqA + 7) % 128;
        }
        try {
            urlConnection.setConnectTimeout(timeoutConnection);
            urlConnection.setReadTimeout(timeoutConnection);
            urlConnection.connect();
        } catch (Exception ex) {
            exceptionWithOrigin = ex;
        }
        JSONArray result = certificates.get();
        if ((result != null ? 88 : 76) != 88) {
            throw exceptionWithOrigin;
        }
        seq = opSeqA;
        next = ((seq | 0x7d) << 1) - (seq ^ 0x7d);
        opSeqB = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            try {
                int trap = ((Object[]) null).length;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    private JSONObject downloadToFile(String urlStr, Object filePathObject, String method, Object payload, String bearerToken, boolean sslcontext, boolean useCaches, JSONObject headers, boolean wifi_only) throws JSONException, IOException {
        try {
            String requestMethod = method;
            String filePath;
            int seq;
            int next;
            if (filePathObject instanceof JSONObject) {
                seq = opSeqB;
                next = ((seq | 0x4f) << 1) - (seq ^ 0x4f);
                opSeqA = next % 128;
                int branch = next % 2 != 0 ? 75 : 63;
                filePath = ((JSONObject) filePathObject).getString("filepath");
                if (branch != 63) {
                    try {
                        int trap = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            } else {
                filePath = filePathObject.toString();
            }
            opSeqB = (opSeqA + 19) % 128;
            if (urlStr.startsWith("assets")) {
                JSONObject retValue = new JSONObject();
                String assetName = urlStr.substring(9);
                File tmpFile = File.createTempFile("zdownload", ".tmp", this.context.getFilesDir());
                FileOutputStream tmpStream = new FileOutputStream(tmpFile);
                try {
                    AssetManager assetManager = this.context.getAssets();
                    InputStream assetStream;
                    try {
                        Object[] openArgs = {assetManager, assetName};
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        assetStream = (InputStream) ((Class<?>) ResourceDecoder.resolve((char) ((elapsedRealtime < 0L ? -1
                                : elapsedRealtime == 0L ? 0 : 1) - 1), TextUtils.lastIndexOf("", '0', 0) + 1,
                                AndroidCharacter.getEastAsianWidth('0') + 13))
                                .getMethod("$$d", AssetManager.class, String.class).invoke(null, openArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        byte[] buf = new byte[16384];
                        int totallen = 0;
                        while (true) {
                            int len = assetStream.read(buf);
                            if ((len > 0 ? 99 : 63) != 99) {
                                break;
                            }
                            next = opSeqA + 14 - 1;
                            opSeqB = next % 128;
                            if (next % 2 == 0) {
                                tmpStream.write(buf, 0, len);
                                totallen += len;
                                continue;
                            }
                            tmpStream.write(buf, 0, len);
                            totallen = ((totallen & len) << 1) + (totallen ^ len);
                        }
                        retValue.put("status_code", 200);
                        retValue.put("length", totallen);
                        JSONObject headers2 = new JSONObject();
                        headers2.put("Last-Modified", "");
                        headers2.put("ETag", "");
                        retValue.put(decodeString(keyBytes[19], keyBytes[24], keyBytes[7]), headers2);
                    } catch (Throwable th) {
                        if (assetStream != null) {
                            if (20 != 1) {
                                try {
                                    assetStream.close();
                                    seq = opSeqB;
                                    opSeqA = ((seq ^ 0x5d) + ((seq & 0x5d) << 1)) % 128;
                                } catch (Throwable closeError) {
                                    th.addSuppressed(closeError);
                                }
                            } else {
                                assetStream.close();
                            }
                        }
                        throw th;
                    }
                    if (assetStream != null) {
                        assetStream.close();
                        opSeqB = (opSeqA + 120 - 1) % 128;
                    }
                } catch (Throwable th) {
                    if (1 == 1) {
                        seq = opSeqB;
                        opSeqA = ((seq ^ 0x5d) + ((seq & 0x5d) << 1)) % 128;
                        try {
                            tmpStream.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                    } else {
                        tmpStream.close();
                    }
                    throw th;
                }
                if (1 == 1) {
                    tmpStream.close();
                }
                boolean success = tmpFile.renameTo(new File(filePath));
                boolean delSuccess = tmpFile.delete();
                if (!success) {
                    throw new RuntimeException("Tmpfile rename failed " + tmpFile.getAbsolutePath() + " to " + filePath + ". delsuccess:" + delSuccess);
                }
                opSeqB = (opSeqA + 92 - 1) % 128;
                return retValue;
            }
            JSONObject retValue = new JSONObject();
            URLConnection conn;
            if ((wifi_only ? 6 : 59) != 59) {
                Network networkPrivate = SslContextHolder.network;
                if (networkPrivate == null) {
                    throw new RuntimeException("wifi_only, but no wifi network available");
                }
                conn = networkPrivate.openConnection(new URL(urlStr));
            } else {
                conn = new URL(urlStr).openConnection();
            }
            HttpURLConnection con = (HttpURLConnection) conn;
            if ((sslcontext ? 1 : 0) != 0) {
                seq = opSeqB;
                next = ((seq | 0x7d) << 1) - (seq ^ 0x7d);
                opSeqA = next % 128;
                if ((con instanceof HttpsURLConnection ? 28 : 25) != 25) {
                    seq = opSeqA;
                    next = (seq ^ 0x6b) + ((seq & 0x6b) << 1);
                    opSeqB = next % 128;
                    HttpsURLConnection secureCon = (HttpsURLConnection) con;
                    if (next % 2 == 0) {
                        secureCon.setSSLSocketFactory(SslContextHolder.sslContext.getSocketFactory());
                        try {
                            ((NetFunctions) null).superHashCode();
                        } catch (Throwable e) {
                            throw e;
                        }
                    } else {
                        secureCon.setSSLSocketFactory(SslContextHolder.sslContext.getSocketFactory());
                    }
                }
            }
            if ((method == null ? 0 : 1) != 1) {
                seq = opSeqA;
                opSeqB = (((seq | 0x2b) << 1) - (seq ^ 0x2b)) % 128;
                requestMethod = "GET";
            }
            con.setRequestMethod(requestMethod);
            if ("zddbearer".equals(bearerToken)) {
                seq = opSeqA;
                next = (seq ^ 0x29) + ((seq & 0x29) << 1);
                opSeqB = next % 128;
                bearerToken = ((next % 2 == 0 ? 1 : 0) != 0 ? this.context.getSharedPreferences("zdd", 1)
                        : this.context.getSharedPreferences("zdd", Context.MODE_PRIVATE)).getString("bearer", null);
            }
            if ((bearerToken != null ? 58 : 18) != 18) {
                seq = opSeqB;
                next = (seq & 0x41) + (seq | 0x41);
                opSeqA = next % 128;
                if (next % 2 != 0) {
                    boolean empty = bearerToken.isEmpty();
                    ((NetFunctions) null).superHashCode();
                    if (!empty) {
                        con.setRequestProperty("Authorization", bearerToken);
                    }
                } else if (!bearerToken.isEmpty()) {
                    con.setRequestProperty("Authorization", bearerToken);
                }
            }
            con.setReadTimeout(5000);
            con.setConnectTimeout(5000);
            con.setUseCaches(useCaches);
            TrafficStats.setThreadStatsTag(9112);
            if ((headers != null ? 1 : 0) != 0) {
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    con.setRequestProperty(key, headers.getString(key));
                }
            }
            if ((payload != null ? 1 : 0) != 0) {
                seq = opSeqA;
                opSeqB = ((seq ^ 0x51) + ((seq & 0x51) << 1)) % 128;
                con.setRequestProperty("Content-Type", "application/json; utf-8");
                con.setRequestProperty("Accept", decodeString(keyBytes[24], keyBytes[7], keyBytes[7]));
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                try {
                    String body = payload.toString();
                    Charset charset = StandardCharsets.UTF_8;
                    opSeqB = (opSeqA + 48 - 1) % 128;
                    byte[] bytes;
                    try {
                        byte shift = keyBytes[9];
                        bytes = (byte[]) String.class.getMethod(decodeString((byte) (~shift + ((shift & ~0) << 1)), keyBytes[20], keyBytes[24]),
                                Charset.class).invoke(body, charset);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    os.write(bytes);
                } catch (Throwable th) {
                    if (os != null) {
                        if (1 != 0) {
                            try {
                                os.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                        } else {
                            os.close();
                        }
                    }
                    throw th;
                }
                if (os != null) {
                    opSeqB = (opSeqA + 63) % 128;
                    os.close();
                    seq = opSeqA;
                    opSeqB = ((seq ^ 0x4d) + ((seq & 0x4d) << 1)) % 128;
                }
            }
            retValue.put("status_code", con.getResponseCode());
            JSONObject responseHeaders = new JSONObject();
            Iterator<Map.Entry<String, List<String>>> it = con.getHeaderFields().entrySet().iterator();
            while ((it.hasNext() ? 0 : 1) == 0) {
                Map.Entry<String, List<String>> entry = it.next();
                String headerKey = entry.getKey();
                String headerValue = entry.getValue().get(0);
                if (headerKey != null && headerValue != null) {
                    seq = opSeqB;
                    opSeqA = (((seq | 0xf) << 1) - (seq ^ 0xf)) % 128;
                    responseHeaders.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            retValue.put(decodeString(keyBytes[19], keyBytes[24], keyBytes[7]), responseHeaders);
            File tmpFile = File.createTempFile("zdownload", ".tmp", this.context.getFilesDir());
            FileOutputStream tmpStream = new FileOutputStream(tmpFile);
            try {
                InputStream is = con.getInputStream();
                try {
                    byte[] buf = new byte[16384];
                    seq = opSeqA;
                    opSeqB = ((seq & 0xf) + (seq | 0xf)) % 128;
                    int totallen = 0;
                    while (true) {
                        int len = is.read(buf);
                        if (len <= 0) {
                            break;
                        }
                        seq = opSeqB;
                        opSeqA = ((seq ^ 0x47) + ((seq & 0x47) << 1)) % 128;
                        tmpStream.write(buf, 0, len);
                        int added = -(-len);
                        totallen = (totallen | added) + (totallen & added);
                    }
                    retValue.put("length", totallen);
                } catch (Throwable th) {
                    if (is != null) {
                        if (0 == 0) {
                            seq = opSeqA;
                            next = ((seq | 0x55) << 1) - (seq ^ 0x55);
                            opSeqB = next % 128;
                            int branch = next % 2 == 0 ? 94 : 60;
                            try {
                                if (branch != 94) {
                                    is.close();
                                } else {
                                    is.close();
                                    int trap = 32 / 0;
                                }
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                        } else {
                            is.close();
                        }
                    }
                    throw th;
                }
                if (is != null) {
                    is.close();
                }
                opSeqA = (opSeqB + 110 - 1) % 128;
            } catch (Throwable th) {
                if (0 != 1) {
                    try {
                        tmpStream.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                } else {
                    tmpStream.close();
                }
                throw th;
            }
            tmpStream.close();
            boolean success = tmpFile.renameTo(new File(filePath));
            boolean delSuccess = tmpFile.delete();
            if (!success) {
                throw new RuntimeException("Tmpfile rename failed " + tmpFile.getAbsolutePath() + " to " + filePath + ". delsuccess:" + delSuccess);
            }
            return retValue;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public boolean localTcpPortOpen(int port) {
        ServerSocket socket = null;
        boolean bindFailed = false;
        boolean boundAsRequested = false;
        int seq;
        int next;
        try {
            try {
                socket = new ServerSocket(port);
                if ((socket.getLocalPort() == port ? 39 : 33) == 39) {
                    next = opSeqB + 107;
                    opSeqA = next % 128;
                    if ((next % 2 != 0 ? 23 : 34) != 34) {
                        boolean bound = socket.isBound();
                        int trap = ((Object[]) null).length;
                        boundAsRequested = bound;
                    } else {
                        boundAsRequested = socket.isBound();
                    }
                }
            } catch (Exception ex) {
                bindFailed = true;
            }
            if (bindFailed) {
                ZLog.i(this.logTag, "localTcpPortOpen bind " + port + " failed");
            }
        } catch (Throwable th) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            throw th;
        }
        if (bindFailed) {
            if (socket != null) {
                try {
                    socket.close();
                    seq = opSeqA;
                    opSeqB = (((seq | 0x3d) << 1) - (seq ^ 0x3d)) % 128;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            seq = opSeqA;
            next = ((seq | 0x4f) << 1) - (seq ^ 0x4f);
            opSeqB = next % 128;
            if ((next % 2 == 0 ? 1 : 0) != 1) {
                return true;
            }
            try {
                int trap = ((Object[]) null).length;
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        if (boundAsRequested) {
            seq = opSeqB;
            opSeqA = ((seq ^ 0x41) + ((seq & 0x41) << 1)) % 128;
            if (0 == 0) {
                seq = opSeqA;
                next = (seq ^ 0x71) + ((seq & 0x71) << 1);
                opSeqB = next % 128;
                try {
                    if (next % 2 != 0) {
                        socket.close();
                        return false;
                    }
                    socket.close();
                    int trap = ((Object[]) null).length;
                    return false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }
        if (1 != 0) {
            try {
                socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return true;
            }
        }
        seq = opSeqA;
        opSeqB = (((seq | 9) << 1) - (seq ^ 9)) % 128;
        return true;
    }

    public boolean localUdpPortOpen(int port) {
        try {
            DatagramSocket socket = new DatagramSocket(port);
            int seq;
            int next;
            boolean mismatch;
            try {
                mismatch = (socket.getLocalPort() == port ? 48 : 12) == 12 || (!socket.isBound() ? 0 : 1) == 0;
            } catch (Throwable th) {
                if (0 != 1) {
                    seq = opSeqA;
                    next = (seq ^ 0x2b) + ((seq & 0x2b) << 1);
                    opSeqB = next % 128;
                    int branch = next % 2 == 0 ? 49 : 8;
                    try {
                        if (branch != 8) {
                            socket.close();
                            int trap = ((Object[]) null).length;
                        } else {
                            socket.close();
                        }
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                } else {
                    socket.close();
                }
                throw th;
            }
            boolean result;
            if (mismatch) {
                seq = opSeqB;
                opSeqA = (((seq | 0x65) << 1) - (seq ^ 0x65)) % 128;
                result = true;
            } else {
                seq = opSeqA;
                opSeqB = (((seq | 0x49) << 1) - (seq ^ 0x49)) % 128;
                result = false;
            }
            if (98 == 98) {
                seq = opSeqB;
                next = ((seq | 0x35) << 1) - (seq ^ 0x35);
                opSeqA = next % 128;
                if ((next % 2 != 0 ? 0 : 1) != 1) {
                    ((NetFunctions) null).superHashCode();
                }
                socket.close();
                opSeqA = (opSeqB + 32 - 1) % 128;
            }
            seq = opSeqB;
            opSeqA = (((seq | 0x7b) << 1) - (seq ^ 0x7b)) % 128;
            return result;
        } catch (Exception ex) {
            ZLog.i(this.logTag, "localUdpPortOpen bind " + port + " failed");
            return true;
        }
    }

    private void logDebug(String text) {
        int seq = opSeqB;
        int next = ((seq | 0x41) << 1) - (seq ^ 0x41);
        opSeqA = next % 128;
        if ((next % 2 != 0 ? 69 : 54) != 69) {
            ZLog.i("NetFunctions", text);
        } else {
            Object[] logArgs = new Object[1];
            logArgs[0] = text;
            ZLog.i("NetFunctions", logArgs);
        }
        seq = opSeqB;
        opSeqA = ((seq & 0x53) + (seq | 0x53)) % 128;
    }

    public String httpFetch(String urlStr, String bearerToken, boolean wifi_only) throws IOException {
        try {
            int seq;
            int next = opSeqB + 39;
            opSeqA = next % 128;
            boolean useStoredBearer;
            if (next % 2 != 0) {
                boolean equals = "zddbearer".equals(bearerToken);
                int branch;
                try {
                    int trap = 90 / 0;
                    branch = equals ? 90 : 69;
                } catch (Throwable e) {
                    throw e;
                }
                useStoredBearer = branch != 69;
            } else {
                useStoredBearer = "zddbearer".equals(bearerToken);
            }
            if (useStoredBearer) {
                opSeqB = (opSeqA + 49) % 128;
                bearerToken = this.context.getSharedPreferences("zdd", Context.MODE_PRIVATE).getString("bearer", null);
                opSeqB = (opSeqA + 20 - 1) % 128;
            }
            logDebug("httpFetch: " + urlStr);
            URLConnection conn;
            if ((wifi_only ? 30 : 51) != 30) {
                conn = new URL(urlStr).openConnection();
            } else {
                seq = opSeqB;
                opSeqA = ((seq ^ 0x21) + ((seq & 0x21) << 1)) % 128;
                Network networkPrivate = SslContextHolder.network;
                if (networkPrivate == null) {
                    throw new RuntimeException("wifi_only, but no wifi network available");
                }
                conn = networkPrivate.openConnection(new URL(urlStr));
            }
            HttpURLConnection con = (HttpURLConnection) conn;
            con.setRequestMethod("GET");
            if ((bearerToken == null ? 0 : 1) != 0) {
                seq = opSeqA;
                next = (seq & 0x1d) + (seq | 0x1d);
                opSeqB = next % 128;
                int branch = next % 2 == 0 ? 12 : 8;
                con.setRequestProperty("Authorization", bearerToken);
                if (branch != 8) {
                    try {
                        ((NetFunctions) null).superHashCode();
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            }
            con.setReadTimeout(30000);
            con.setConnectTimeout(10000);
            con.setUseCaches(false);
            con.setDefaultUseCaches(false);
            TrafficStats.setThreadStatsTag(9111);
            logDebug("status_code: " + con.getResponseCode());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            InputStream is = con.getInputStream();
            try {
                byte[] buf = new byte[4096];
                while (true) {
                    int n = is.read(buf);
                    if ((n > 0 ? 69 : 23) == 23) {
                        break;
                    }
                    os.write(buf, 0, n);
                    seq = opSeqA;
                    opSeqB = ((seq & 0x13) + (seq | 0x13)) % 128;
                }
            } catch (Throwable th) {
                if (is != null) {
                    if (15 != 15) {
                        is.close();
                        seq = opSeqB;
                        opSeqA = ((seq & 0x47) + (seq | 0x47)) % 128;
                    } else {
                        seq = opSeqB;
                        opSeqA = ((seq & 0xd) + (seq | 0xd)) % 128;
                        try {
                            is.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                    }
                }
                throw th;
            }
            if ((is != null ? 66 : 56) == 66) {
                is.close();
            }
            return new String(os.toByteArray());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a string from the byte table, starting at the given offset
    private static String decodeString(short base, byte offset, short size) {
        int length = size * 8 + 8;
        int value = base + 97;
        int index = offset * 15 + 4;
        byte[] table = keyBytes;
        byte[] decoded = new byte[length];
        int pos;
        if (table == null) {
            int nextIndex = index;
            nextIndex++;
            pos = 0;
            value = length + index - 2;
            index = nextIndex;
        } else {
            pos = 0;
        }
        while (true) {
            int nextPos = pos + 1;
            decoded[pos] = (byte) value;
            if (nextPos == length) {
                return new String(decoded, 0);
            }
            byte delta = table[index];
            index++;
            pos = nextPos;
            value = value + delta - 2;
        }
    }

    final Object handleUdpPortOpen(JSONArray args) throws Exception {
        opSeqA = (opSeqB + 32 - 1) % 128;
        Boolean res = localUdpPortOpen(args.optInt(0, 0));
        opSeqA = (opSeqB + 113) % 128;
        return res;
    }

    /** NetFunctionAdapter's entry: the local UDP port check. */
    final Object runNetFunction(JSONArray args) throws Exception {
        return handleUdpPortOpen(args);
    }

    final Object handleTcpPortOpen(JSONArray args) throws Exception {
        int seq = opSeqB;
        opSeqA = ((seq & 0x1f) + (seq | 0x1f)) % 128;
        Boolean res = localTcpPortOpen(args.optInt(0, 0));
        opSeqA = (opSeqB + 1) % 128;
        return res;
    }

    static Object runFetch(NetFunctions functions, JSONArray args) {
        try {
            return functions.handleFetch(args);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private Object handleFetch(JSONArray args) throws Exception {
        int seq = opSeqA;
        opSeqB = (((seq | 0x65) << 1) - (seq ^ 0x65)) % 128;
        JSONArray output = fetchCertificates(optString(args, 0), args.optInt(1, 0), args.optBoolean(2));
        seq = opSeqA;
        opSeqB = ((seq ^ 0x35) + ((seq & 0x35) << 1)) % 128;
        return output;
    }

    static Object runHttpFetch(NetFunctions functions, JSONArray args) {
        try {
            return functions.handleHttpFetch(args);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private Object handleHttpFetch(JSONArray args) throws Exception {
        int seq = opSeqB;
        opSeqA = (((seq | 0x77) << 1) - (seq ^ 0x77)) % 128;
        String output = httpFetch(optString(args, 0), optString(args, 1), args.optBoolean(2));
        opSeqB = (opSeqA + 84 - 1) % 128;
        return output;
    }

    final Object handleHttpRequest(JSONArray args) throws Exception {
        opSeqB = (opSeqA + 54 - 1) % 128;
        JSONObject output = downloadToFile(optString(args, 0), optObject(args, 1), optString(args, 2), optObject(args, 3), optString(args, 4), args.optBoolean(5), args.optBoolean(6), args.optJSONObject(7), args.optBoolean(8));
        int seq = opSeqA;
        int next = ((seq | 0xb) << 1) - (seq ^ 0xb);
        opSeqB = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return output;
        }
        try {
            int trap = 88 / 0;
            return output;
        } catch (Throwable e) {
            throw e;
        }
    }

    private JSONObject httpRequest(String method, String urlStr, Object payload, String bearerToken, boolean parseJson, boolean sslcontext, boolean useCaches, JSONObject headers, boolean wifi_only, double timeout, boolean disableRedirects) throws JSONException, IOException {
        try {
            int seq = opSeqB;
            int next = ((seq | 0x2b) << 1) - (seq ^ 0x2b);
            opSeqA = next % 128;
            boolean isAsset;
            if ((next % 2 != 0 ? 1 : 0) != 0) {
                boolean startsWith = urlStr.startsWith("assets");
                try {
                    int trap = 11 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                isAsset = startsWith;
            } else {
                isAsset = urlStr.startsWith("assets");
            }
            if (isAsset) {
                JSONObject retValue = new JSONObject();
                retValue.put("status_code", 200);
                JSONObject headers2 = new JSONObject();
                headers2.put("Last-Modified", "");
                headers2.put("ETag", "");
                retValue.put(decodeString(keyBytes[19], keyBytes[24], keyBytes[7]), headers2);
                seq = opSeqA;
                opSeqB = ((seq & 0x77) + (seq | 0x77)) % 128;
                return retValue;
            }
            logDebug("httpRequest(" + urlStr.hashCode() + ")" + urlStr);
            JSONObject retValue = new JSONObject();
            URLConnection conn;
            if (wifi_only) {
                seq = opSeqA;
                opSeqB = (((seq | 0x75) << 1) - (seq ^ 0x75)) % 128;
                Network networkPrivate = SslContextHolder.network;
                if (networkPrivate == null) {
                    throw new RuntimeException("wifi_only, but no wifi network available");
                }
                conn = networkPrivate.openConnection(new URL(urlStr));
            } else {
                conn = new URL(urlStr).openConnection();
            }
            HttpURLConnection con = (HttpURLConnection) conn;
            if ((sslcontext ? 77 : 89) != 89) {
                seq = opSeqB;
                next = ((seq | 0x47) << 1) - (seq ^ 0x47);
                opSeqA = next % 128;
                if ((next % 2 != 0 ? 95 : 63) != 63) {
                    boolean secure = con instanceof HttpsURLConnection;
                    int branch;
                    try {
                        int trap = ((Object[]) null).length;
                        branch = secure ? 1 : 91;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (branch == 1) {
                        ((HttpsURLConnection) con).setSSLSocketFactory(SslContextHolder.sslContext.getSocketFactory());
                    }
                } else if (con instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) con).setSSLSocketFactory(SslContextHolder.sslContext.getSocketFactory());
                }
            }
            con.setRequestMethod(method);
            if (("zddbearer".equals(bearerToken) ? 0 : 1) == 0) {
                seq = opSeqA;
                next = (seq ^ 0x7d) + ((seq & 0x7d) << 1);
                opSeqB = next % 128;
                bearerToken = ((next % 2 == 0 ? 1 : 0) != 1 ? this.context.getSharedPreferences("zdd", Context.MODE_PRIVATE)
                        : this.context.getSharedPreferences("zdd", 1)).getString("bearer", null);
            }
            if ((bearerToken != null ? 39 : 90) != 90) {
                seq = opSeqA;
                next = (seq ^ 0x65) + ((seq & 0x65) << 1);
                opSeqB = next % 128;
                if ((next % 2 == 0 ? 1 : 0) != 0) {
                    boolean empty = bearerToken.isEmpty();
                    try {
                        int trap = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (!empty) {
                        con.setRequestProperty("Authorization", bearerToken);
                    }
                } else if (!bearerToken.isEmpty()) {
                    con.setRequestProperty("Authorization", bearerToken);
                }
            }
            con.setReadTimeout(5000);
            con.setConnectTimeout(5000);
            if (disableRedirects) {
                seq = opSeqA;
                next = (seq ^ 0x77) + ((seq & 0x77) << 1);
                opSeqB = next % 128;
                if (next % 2 == 0) {
                    con.setInstanceFollowRedirects(false);
                } else {
                    con.setInstanceFollowRedirects(false);
                }
            }
            con.setUseCaches(useCaches);
            TrafficStats.setThreadStatsTag(9112);
            if ((payload != null ? 0 : 1) == 0) {
                con.setRequestProperty("Content-Type", "application/json; utf-8");
                con.setRequestProperty("Accept", decodeString(keyBytes[24], keyBytes[7], keyBytes[7]));
            }
            if (headers != null) {
                opSeqB = (opSeqA + 8 - 1) % 128;
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    opSeqA = (opSeqB + 105) % 128;
                    String key = keys.next();
                    con.setRequestProperty(key, headers.getString(key));
                }
            }
            if ((payload != null ? 34 : 41) == 34) {
                opSeqA = (opSeqB + 116 - 1) % 128;
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                try {
                    os.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                } catch (Throwable th) {
                    if (os != null) {
                        if (1 != 0) {
                            opSeqA = (opSeqB + 75) % 128;
                            try {
                                os.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                        } else {
                            os.close();
                            seq = opSeqB;
                            opSeqA = ((seq & 0x4f) + (seq | 0x4f)) % 128;
                        }
                    }
                    throw th;
                }
                if (os != null) {
                    seq = opSeqB;
                    opSeqA = (((seq | 0x13) << 1) - (seq ^ 0x13)) % 128;
                    os.close();
                    seq = opSeqB;
                    opSeqA = ((seq & 0x49) + (seq | 0x49)) % 128;
                }
            }
            logDebug("status_code(" + urlStr.hashCode() + ")" + con.getResponseCode());
            retValue.put("status_code", con.getResponseCode());
            JSONObject responseHeaders = new JSONObject();
            for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
                String headerKey = entry.getKey();
                String headerValue = entry.getValue().get(0);
                if (headerKey != null && (headerValue != null ? 0 : 1) != 1) {
                    seq = opSeqA;
                    next = (seq & 0x59) + (seq | 0x59);
                    opSeqB = next % 128;
                    String name;
                    Object value;
                    if ((next % 2 == 0 ? 0 : 1) != 0) {
                        name = entry.getKey();
                        value = entry.getValue().get(0);
                    } else {
                        name = entry.getKey();
                        value = entry.getValue().get(0);
                    }
                    responseHeaders.put(name, value);
                }
            }
            retValue.put(decodeString(keyBytes[19], keyBytes[24], keyBytes[7]), responseHeaders);
            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
            InputStream is = con.getInputStream();
            try {
                byte[] buf = new byte[4096];
                opSeqA = (opSeqB + 60 - 1) % 128;
                while (true) {
                    int n = is.read(buf);
                    if (n <= 0) {
                        break;
                    }
                    seq = opSeqB;
                    opSeqA = ((seq ^ 0x3f) + ((seq & 0x3f) << 1)) % 128;
                    bodyStream.write(buf, 0, n);
                }
            } catch (Throwable th) {
                if (is != null) {
                    if (59 != 8) {
                        opSeqA = (opSeqB + 105) % 128;
                        try {
                            is.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                    } else {
                        is.close();
                    }
                }
                throw th;
            }
            if (is != null) {
                is.close();
            }
            String body = new String(bodyStream.toByteArray());
            if (parseJson) {
                if (body.startsWith("[")) {
                    retValue.put("result", new JSONArray(body));
                    seq = opSeqB;
                    opSeqA = (((seq | 0x73) << 1) - (seq ^ 0x73)) % 128;
                } else {
                    retValue.put("result", new JSONObject(body));
                }
            } else {
                retValue.put("result", body);
            }
            seq = opSeqB;
            opSeqA = (((seq | 0x41) << 1) - (seq ^ 0x41)) % 128;
            return retValue;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    final Object handleHttpRequestFull(JSONArray args) throws Exception {
        int seq = opSeqA;
        opSeqB = ((seq ^ 0x67) + ((seq & 0x67) << 1)) % 128;
        JSONObject output = httpRequest(optString(args, 0), optString(args, 1), optObject(args, 2), optString(args, 3), args.optBoolean(4),
                args.optBoolean(5), args.optBoolean(6), args.optJSONObject(7), args.optBoolean(8),
                args.optDouble(9), args.optBoolean(10));
        int next = opSeqB + 32 - 1;
        opSeqA = next % 128;
        if ((next % 2 != 0 ? 99 : 73) != 99) {
            return output;
        }
        try {
            int trap = 30 / 0;
            return output;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public void registerFunctions(ZDD zdd) {
        ZDD.registerFunction(4, new RFunctionRunner(this));
        ZDD.registerFunction(5, new RFunctionAdapter(this));
        ZDD.registerFunction(7, new AttestHandler(this));
        ZDD.registerFunction(12, new RForwardAdapter(this));
        ZDD.registerFunction(160, new RRequestAdapter(this));
        ZDD.registerFunction(166, new ScanHandler(this));

        int next = opSeqA + 7;
        opSeqB = next % 128;
        if ((next % 2 == 0 ? 21 : 64) != 21) {
            return;
        }
        try {
            ((NetFunctions) null).superHashCode();
        } catch (Throwable e) {
            throw e;
        }
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
