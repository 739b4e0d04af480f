/*
 * Runs one app-risk query as a Callable and leaves the results with the subclass. queryRisks first
 * asks the subclass for cached results. If there are none, it uses the subclass's query string as
 * an HTTPS URL, fetches the body when a network is connected, and passes it to parseRisks. Every
 * path that returns hands its list to cacheResults, including an empty list when the query string
 * is empty or no network is up. Subclasses supply the four abstract hooks and share the Context
 * given at construction.
 */
package com.prinevia.apprisk.worker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zlog.ZLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public abstract class AppRiskWorker implements Callable {
    // Flow counters; their parity guards branches that deliberately throw.
    private static int primaryCounter;
    private static int secondaryCounter = 1;
    private Context context;

    AppRiskWorker(Context context) {
        this.context = context;
    }

    private static void log(String str) {
        ZLog.i("AppRiskWorker: " + str);
        int counter = secondaryCounter;
        int next = ((counter | 0x79) << 1) - (counter ^ 0x79);
        primaryCounter = next % 128;
    }

    /**
     * Makes an HTTPS GET and returns the body, or "" for any status other than 200. Any exception
     * disconnects and is rethrown to the caller.
     */
    private String doHttpRequest(String str) throws Exception {
        log("\tdoHttpRequest()");
        HttpsURLConnection httpsURLConnection = null;
        boolean responseOk;
        String json = "";
        try {
            TrafficStats.setThreadStatsTag(10000);
            PinnedCertStore instance = PinnedCertStore.getInstance();
            log("\turl:" + str);
            httpsURLConnection = (HttpsURLConnection) new URL(str).openConnection();
            // Uses the socket factory of the pinned certificate store's SSL context instead of the
            // platform default.
            httpsURLConnection.setSSLSocketFactory(instance.getContext().getSocketFactory());
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setReadTimeout(5000);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            // The token is fetched per request and sent in the "authorization" header; the log
            // line deliberately omits it.
            String authToken = ZDetectionImpl.getInstance().getAuthToken(this.context);
            httpsURLConnection.setRequestProperty("authorization", "token " + authToken);
            log("\tTOKEN: [redacted]");
            httpsURLConnection.connect();
            log("\tConnect code: " + httpsURLConnection.getResponseCode());
            responseOk = httpsURLConnection.getResponseCode() == 200;
            if (responseOk) {
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // newlines, which leaves JSON content intact.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                primaryCounter = (secondaryCounter + 93) % 128;
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    int counter = secondaryCounter;
                    primaryCounter = ((counter & 0x67) + (counter | 0x67)) % 128;
                    stringBuilder.append(readLine);
                }
                bufferedReader.close();
                json = stringBuilder.toString();
                log("\tResponse : " + str);
                log("\tJSON: " + json);
            }
        } catch (Throwable e) {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
                secondaryCounter = (primaryCounter + 99) % 128;
            }
            throw e;
        }
        if (responseOk) {
            if (httpsURLConnection != null) {
                int next = secondaryCounter + 62 - 1;
                primaryCounter = next % 128;
                httpsURLConnection.disconnect();
                if (next % 2 != 0) {
                    throw new NullPointerException();
                }
            }
            secondaryCounter = (primaryCounter + 12 - 1) % 128;
            return json;
        }
        if (httpsURLConnection != null) {
            int counter = secondaryCounter;
            primaryCounter = ((counter & 0x77) + (counter | 0x77)) % 128;
            httpsURLConnection.disconnect();
        }
        int next = primaryCounter + 34 - 1;
        secondaryCounter = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        return "";
    }

    /**
     * Looks up the connectivity service through the application context. If there is no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    private boolean hasNetworkConnection() {
        log("hasNetworkConnection():");
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getApplicationContext()
                .getSystemService("connectivity")).getActiveNetworkInfo();
        log("\tinfo: " + activeNetworkInfo);
        boolean connected = false;
        if (activeNetworkInfo != null) {
            int counter = secondaryCounter;
            int next = (counter ^ 5) + ((counter & 5) << 1);
            primaryCounter = next % 128;
            connected = activeNetworkInfo.isConnected();
            if (next % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
        }
        if (connected) {
            secondaryCounter = (primaryCounter + 1) % 128;
        } else {
            secondaryCounter = (primaryCounter + 57) % 128;
        }
        int counter = primaryCounter;
        int next = ((counter | 0x45) << 1) - (counter ^ 0x45);
        secondaryCounter = next % 128;
        if (next % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return connected;
    }

    Context getContext() {
        int counter = primaryCounter;
        int next = ((counter | 0x5d) << 1) - (counter ^ 0x5d);
        secondaryCounter = next % 128;
        Context current = this.context;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        return current;
    }

    /**
     * Gets the raw body from doHttpRequest, which is "" after a non-200 reply, so implementations
     * must accept an empty string.
     */
    abstract List<AppRisk> parseRisks(String str);

    /**
     * Is called with either the cached list or the newly built list, which may be empty.
     */
    abstract void cacheResults(List<AppRisk> list);

    /**
     * A non-null result, even an empty list, skips the network entirely.
     */
    abstract List<AppRisk> loadCached();

    /**
     * Used as the full request URL; an empty value means there is nothing to query.
     */
    abstract String getQueryString();

    @Override
    public Object call() throws Exception {
        secondaryCounter = (primaryCounter + 59) % 128;
        List<AppRisk> risks = queryRisks();
        int counter = primaryCounter;
        int next = (counter & 0x1b) + (counter | 0x1b);
        secondaryCounter = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        return risks;
    }

    /**
     * An exception from doHttpRequest propagates out of this method before cacheResults is
     * reached, so a failed request caches nothing.
     */
    public List<AppRisk> queryRisks() throws Exception {
        int counter = primaryCounter;
        int next = (counter ^ 0x7b) + ((counter & 0x7b) << 1);
        secondaryCounter = next % 128;
        List<AppRisk> loadCached = loadCached();
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        if (loadCached != null) {
            log("call: Cached ");
            cacheResults(loadCached);
            return loadCached;
        }
        List<AppRisk> arrayList = new ArrayList<>();
        String queryString = getQueryString();
        if (TextUtils.isEmpty(queryString)) {
            log("\tQuery String is empty. Nothing to do.");
        } else {
            log("call: " + queryString);
            if (hasNetworkConnection()) {
                int base = secondaryCounter;
                int step = (base & 0x63) + (base | 0x63);
                primaryCounter = step % 128;
                List<AppRisk> parseRisks = parseRisks(doHttpRequest(queryString));
                if (step % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
                // A null or empty parse result adds nothing, so the empty list is still passed to
                // cacheResults.
                if (parseRisks != null && parseRisks.size() > 0) {
                    int current = primaryCounter;
                    int addStep = (current & 0x25) + (current | 0x25);
                    secondaryCounter = addStep % 128;
                    arrayList.addAll(parseRisks);
                    if (addStep % 2 == 0) {
                        throw new NullPointerException();
                    }
                    int after = secondaryCounter;
                    primaryCounter = ((after ^ 0x3d) + ((after & 0x3d) << 1)) % 128;
                }
                primaryCounter = (secondaryCounter + 22 - 1) % 128;
            } else {
                log("\tNo network connection. Won't run query.");
            }
        }
        cacheResults(arrayList);
        return arrayList;
    }
}
