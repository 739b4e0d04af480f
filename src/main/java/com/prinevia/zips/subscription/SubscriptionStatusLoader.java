/*
 * Fetches subscription status JSON on a background thread and hands the parsed result to a
 * callback on the main thread. doInBackground builds the URL (a debug file, or a resource or test
 * URL with the device id appended), loadStatus downloads it with up to six attempts ten seconds
 * apart, and parseStatus keeps the status only if it is valid. Any failure along the way ends as
 * null, and onPostExecute delivers that value unless the task was cancelled.
 */
package com.prinevia.zips.subscription;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.smartone.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.app.AppContext;
import com.prinevia.zips.events.SubscriptionEvents;
import com.prinevia.zips.events.messages.Analytics;
import com.prinevia.zips.ui.util.DebugUtil;
import com.prinevia.zips.ui.util.FileUtil;
import com.prinevia.zlog.ZLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class SubscriptionStatusLoader extends AsyncTask<Void, Void, SubscriptionStatus> {
    private StatusCallback callback;

    SubscriptionStatusLoader(StatusCallback callback) {
        setCallback(callback);
    }

    private static void logWarning(String str, Object... fmtArgs) {
        // Prefixes the class name and passes the format arguments through to ZLog.
        ZLog.w("SubscriptionStatusLoader: " + str, fmtArgs);
    }

    /**
     * Returns null for an empty URL, an empty body, an invalid status or any exception.
     */
    protected SubscriptionStatus loadStatus(String url) {
        SubscriptionStatus result = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                String jsonString = fetchContent(url);
                if (!TextUtils.isEmpty(jsonString)) {
                    result = parseStatus(jsonString);
                }
            } catch (Exception e) {
                logWarning("Exception: " + e.toString(), new Object[0]);
            }
        }
        return result;
    }

    protected String fetchContent(String url) {
        String message = "getHttpString(): " + url;

        if (DebugUtil.isDebug()) {
            String debugContent = "";
            if (!TextUtils.isEmpty(debugContent)) {
                SubscriptionEvents.post(Analytics.create("Using Subscription Config from device."));
                return debugContent;
            }
        }

        StringBuilder sb = new StringBuilder();
        int count = 0;

        // Rules of Subscription Loading:
        // - Limited to 6 attempts to get valid status from backend
        // - Wait 10 seconds between retries
        if (!TextUtils.isEmpty(url)) {
            // A success breaks out before sleeping; six failures each sleep 10 s, so the worst
            // case waits about 60 s plus connection time.
            while (count < 6) {
                try {
                    // Clears partial data from a failed attempt so a retry does not append to it.
                    sb.setLength(0);
                    InputStream is = toUrl(url).openStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    int in;
                    // Reads one char at a time using the platform default charset.
                    while ((in = isr.read()) != -1) {
                        sb.append((char) in);
                    }

                    is.close();
                    break;
                } catch (Exception e) {
                    logWarning("getHttpString - Exception: " + e.toString());
                }

                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(10));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                count++;
            }
        }

        String resultMessage = "getHttpString(): " + sb.toString();
        // After six failures this is an empty string, which loadStatus turns into null.
        return sb.toString();
    }

    /**
     * A MalformedURLException from here is caught per attempt in fetchContent, so a bad URL still
     * uses all six attempts and their waits.
     */
    URL toUrl(String url) throws MalformedURLException {
        return new URL(url);
    }

    /**
     * A debug file URL is returned as it is, with no device id appended; the other paths append
     * the device id.
     */
    public String getSubscriptionUrl() {
        if (DebugUtil.isDebug()) {
            String debugFileString = FileUtil.readText(FileUtil.getFile("subscription.url"));
            if (!TextUtils.isEmpty(debugFileString)) {
                String message = "returning debug subscription URL: " + debugFileString;
                SubscriptionEvents.post(Analytics.create("Loaded Debug Subscription URL:" + debugFileString));
                return debugFileString;
            }
        }

        String result;
        result = AppContext.getContext().getString(R.string.subscription_url);

        if (DebugUtil.isDebug()) {
            result = "https://stqa.vendor.example/wap/wmc/servlet/Activate?deviceID=";
        }

        // An empty URL gets no device id, and doInBackground then returns null without any
        // request.
        if (!TextUtils.isEmpty(result)) {
            result += ZipsApp.getInstance().getDeviceInfo().getDeviceId(ZipsApp.getInstance().getApplicationContext());
        }

        return result;
    }

    protected SubscriptionStatus parseStatus(String jsonString) {
        SubscriptionStatus result = new SubscriptionStatus(jsonString);

        if (!result.isValid()) {
            result = null;
        }
        return result;
    }

    protected void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SubscriptionStatus doInBackground(Void... voids) {
        String url = getSubscriptionUrl();
        if (!TextUtils.isEmpty(url)) {
            String message = "doInBackground: " + url;
            return loadStatus(url);
        }

        return null;
    }

    @Override
    protected void onPostExecute(SubscriptionStatus newStatus) {
        // A cancelled task or missing callback drops the result; otherwise the callback gets null
        // on any failure.
        if (!isCancelled() && callback != null) {
            callback.onStatusLoaded(newStatus);
        }
    }

    public interface StatusCallback {
        void onStatusLoaded(SubscriptionStatus newStatus);
    }
}
