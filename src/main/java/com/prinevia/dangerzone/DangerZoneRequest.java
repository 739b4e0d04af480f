/*
 * Fetches danger-zone Wi-Fi points from a server on a background thread and reports them to a
 * listener on the UI thread. The constructor resolves the base URL and cancels the task when it is
 * empty. setBounds supplies the corners a REGION request needs, so it must run before the task
 * executes. doInBackground hands off to fetchZones, which builds the URL, performs an
 * authenticated GET through the pinned certificate store's socket factory and keeps only dangerous
 * parsed points in the shared list. onPostExecute then calls deliverResult, which uses the failed
 * flag to pick between the listener's success and error callbacks.
 */
package com.prinevia.dangerzone;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneLocation;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZonePoint;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneRequestListener;
import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.WifiSearcher;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zlog.ZLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DangerZoneRequest extends AsyncTask<Void, Void, Void> {

    private DangerZoneRequestListener listener;
    private DangerZoneFilterMode filterMode;
    private DangerZoneRequestListener.DZ_REQUEST_TYPE requestType;
    private DangerZoneLocation corner1;
    private DangerZoneLocation corner2;
    private double latitude;
    private double longitude;
    /**
     * Written on the background thread and passed as-is to the listener after completion; it is
     * cleared before each parse so it holds only the latest response's dangerous points.
     */
    private List<DangerZonePoint> points = new ArrayList<>();
    /**
     * Set in fetchZones and read in deliverResult; AsyncTask runs onPostExecute after
     * doInBackground returns, so the read sees the final value.
     */
    private boolean failed = false;

    private String bssid = "";

    private String baseUrl;


    public DangerZoneRequest(DangerZoneRequestListener.DZ_REQUEST_TYPE requestType, DangerZoneFilterMode filterMode, DangerZoneRequestListener listener) {
        this.listener = listener;
        this.filterMode = filterMode;
        this.requestType = requestType;

        this.baseUrl = ZDetectionUrls.getUrl("STAT_DANGERZONE_URL");

        // Cancelling here still lets execute() start, but fetchZones returns at its isCancelled
        // check, and AsyncTask then calls onCancelled instead of onPostExecute.
        if (TextUtils.isEmpty(this.baseUrl)) {
            logDebug("No url yet..");
            cancel(true);
        }
    }

    /**
     * Appends a path and query for the request type, for example REGION with corners (1.5, 2.5)
     * and (3.5, 4.5) gives base + "grid/?lat1=1.5&lon1=2.5&lat2=3.5&lon2=4.5&mode=" + the filter
     * mode; any other type returns the base URL unchanged. Values are concatenated without URL
     * encoding.
     */
    private String buildUrl(DangerZoneRequestListener.DZ_REQUEST_TYPE requestType) {
        String url = baseUrl;
        if (requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.REGION) {
            url += "grid/?lat1=" + corner1.getLatitude() + "&lon1=" + corner1.getLongitude()
                    + "&lat2=" + corner2.getLatitude() + "&lon2=" + corner2.getLongitude()
                    + "&mode=" + filterMode.toString();
        } else if (requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.NEAR) {
            url += "near/?lat1=" + latitude + "&lon1=" + longitude + "&mode=" + filterMode.toString();
        } else if (requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.CURRENT) {
            url += "current/?bssid=" + bssid + "&mode=" + filterMode.toString();
        }
        return url;
    }

    private static void logDebug(String message) {
        ZLog.i("DangerZoneRequest: " + message);
    }

    /**
     * A missing key or a value of the wrong type yields false; the sibling getters likewise fall
     * back to "", -1 and 0, so callers cannot tell an absent field from one holding that default.
     */
    private boolean getBooleanSafe(String key, JSONObject json) {
        boolean result;
        try {
            if (!json.has(key)) {
                return false;
            }
            result = json.getBoolean(key);
        } catch (JSONException e) {
            logDebug("\tException: " + e);
            return false;
        }
        return result;
    }

    private String getStringSafe(String key, JSONObject json) {
        String result;
        try {
            if (!json.has(key)) {
                return "";
            }
            result = json.getString(key);
        } catch (JSONException e) {
            logDebug("\tException: " + e);

            return "";
        }
        return result;
    }

    private int getIntSafe(String key, JSONObject json) {
        int result;
        try {
            if (!json.has(key)) {
                return -1;
            }
            result = json.getInt(key);
        } catch (JSONException e) {
            logDebug("\tException: " + e);

            return -1;
        }
        return result;
    }

    private double getDoubleSafe(String key, JSONObject json) {
        double result;
        try {
            if (!json.has(key)) {
                return 0;
            }

            result = json.getDouble(key);
        } catch (JSONException e) {
            logDebug("\tException: " + e);

            return 0;
        }

        return result;
    }

    protected Void fetchZones(Void... params) {
        logDebug("\tDangerZoneRequest:doInBackground()");

        if (isCancelled()) {
            return null;
        }

        // Visible networks are read before the request so each returned point can be flagged when
        // it matches a nearby access point.
        WifiSearcher wifiSearcher = new WifiSearcher(ZDetectionInternal.getAppContext());
        List<String> currentBssids = wifiSearcher.getBssids(true);

        // from cloud settings
        String authToken = ZDetectionInternal.getAppContext().getSharedPreferences("zcloud", Context.MODE_PRIVATE).getString("AUTH_TOKEN", null);

        // Starts as null so the finally block disconnects only when a connection was actually
        // opened.
        HttpsURLConnection urlConnection = null;

        try {
            PinnedCertStore certStore = PinnedCertStore.getInstance();

            // tag this thread's sockets for network traffic accounting
            TrafficStats.setThreadStatsTag(10004);

            String argument = buildUrl(requestType);
            logDebug("\turl:" + argument);
            URL url = new URL(argument);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(certStore.getContext().getSocketFactory());
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Authorization", "Token " + authToken);
            urlConnection.connect();
            // Throwing sends a non-200 reply into the outer catch, which marks the request as
            // failed.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                throw new Exception("Invalid server response code - " + urlConnection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, which leaves JSON content unchanged apart from
            // newlines inside string values.
            while (true) {
                String line;
                line = reader.readLine();
                if (line == null) break;
                sb.append(line);
            }
            reader.close();
            // If parsing throws partway, points may already hold some entries, but failed is set,
            // so the listener receives the error callback rather than that partial list.
            points.clear();

            String responseString = sb.toString();
            logDebug("\tResponse: " + responseString);

            JSONArray jsonArray = new JSONArray(responseString);

            // Equivalent to i < jsonArray.length().
            for (int i = 0; !(i >= jsonArray.length()); i++) {

                JSONObject item = jsonArray.getJSONObject(i);
                String bssid = getStringSafe("bssid", item);
                // The response BSSID is upper-cased before lookup, so a match needs the scanner's
                // entries in upper case.
                boolean matchedBssid = currentBssids.contains(bssid.toUpperCase());
                DangerZoneWifiPoint point = new DangerZoneWifiPoint(
                        getStringSafe("ssid", item),
                        bssid,
                        getStringSafe("capabilities", item),
                        getStringSafe("id", item),
                        Double.toString(getDoubleSafe("gpsLatitude", item)),
                        Double.toString(getDoubleSafe("gpsLongitude", item)),
                        getBooleanSafe("isOpen", item), matchedBssid);
                // CURRENT takes danger from the server's status field and NEAR marks every point
                // dangerous; REGION keeps the state the point was constructed with.
                if (requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.CURRENT) {
                    point.setDangerous(getBooleanSafe("status", item));
                } else if (requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.NEAR) {
                    point.setDangerous(true);
                }
                // A malformed group stops reading the remaining groups of this item only; details
                // added before the error are kept and the point is still considered.
                if (item.has("groupDetails")) {
                    try {
                        JSONArray jsonArray2 = item.getJSONArray("groupDetails");

                        for (int j = 0; !(j >= jsonArray2.length()); j++) {
                            JSONObject zone = jsonArray2.getJSONObject(j);
                            point.addDetail(getIntSafe("count", zone), getStringSafe("time", zone), getStringSafe("threat", zone), getIntSafe("threatId", zone));
                        }

                    } catch (Exception e) {
                        logDebug("\tException: " + e);
                    }
                }

                // Only dangerous points reach the listener; safe ones are parsed and discarded.
                if (point.isDangerous()) {
                    points.add(point);
                }

            }
        } catch (Exception ex) {
            logDebug("Exception: " + ex);
            // Any failure, from URL building through JSON parsing, ends up here.
            failed = true;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }


    /**
     * Runs on the UI thread in place of onPostExecute, so a cancelled request produces no listener
     * callback.
     */
    @Override
    protected void onCancelled() {
        logDebug("onCancelled");
    }

    public void setBounds(DangerZoneLocation corner1, DangerZoneLocation corner2) {
        this.corner1 = corner1;
        this.corner2 = corner2;
    }


    /**
     * Called from onPostExecute on the UI thread, so listener callbacks arrive there.
     */
    protected void deliverResult(Void newObject) {
        logDebug("onPostExecute: type=" + requestType);
        if (!failed) {
            listener.onRequestComplete(requestType, points);
        } else {
            listener.onRequestError(requestType);
        }
    }

    /**
     * Runs on AsyncTask's worker thread; the network call must stay off the UI thread.
     */
    @Override
    protected Void doInBackground(Void[] params) {
        return fetchZones(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
