/*
 * Builds a trending-apps risk query from the configured APPRISK_URL and a requested count. It
 * parses the JSON array reply into AppRisk objects, adding a local label and whitelist state for
 * apps installed on the device. Non-empty results are cached under the query string and then
 * handed to the listener. loadCached reads the same cache key, so the key used to save must match
 * the one used to load.
 */
package com.prinevia.apprisk.worker;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.apprisk.AppRiskImpl;
import com.prinevia.apprisk.cache.AppRiskCache;
import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskQueryResult;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TrendingWorker extends AppRiskWorker {
    private final int count;
    private AppRiskQueryResult listener;

    public TrendingWorker(Context context, int count, AppRiskQueryResult listener) {
        super(context);

        this.count = count;
        this.listener = listener;
    }

    private static void log(String message) {
        ZLog.i("TrendingWorker: " + message);
    }

    @Override
    public List<AppRisk> parseRisks(String data) {
        List<AppRisk> risks = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            int i = 0;
            // Each element is parsed on its own, so a malformed entry is logged and skipped
            // without losing the others.
            while (i < jsonArray.length()) {
                try {
                    AppRiskImpl risk = AppRiskImpl.fromJson(jsonArray.getJSONObject(i));
                    // Only installed packages get whitelist state and a local label
                    if (ApkUtil.isPackageInstalled(risk.getPackageName())) {
                        risk.setWhitelisted(ZDetectionInternal.isAppWhiteListed(risk.getPackageName(), false));
                        String label = ApkUtil.getApkLabel(risk.getPackageName());
                        // A null or empty local label leaves the label that came from the JSON.
                        if (!TextUtils.isEmpty(label)) {
                            risk.setAppLabel(label);
                        }
                    }
                    risks.add(risk);
                } catch (JSONException e) {
                    log("\tException: " + e);
                }
                i++;
            }
        } catch (JSONException e) {
            String str = "\tNot an array result.";
            log(str);
        }
        String str2 = "\tparsed " + risks.size() + " results";
        log(str2);
        return risks;
    }

    @Override
    public void cacheResults(List<AppRisk> result) {
        // Without a listener, results are neither cached nor delivered.
        if (this.listener != null) {
            String str = "\tCalling listener: " + result.size();
            log(str);
            // An empty list is not saved, so this call does not overwrite an earlier cached result
            // for the same query.
            if (result.size() > 0) {
                String str2 = getQueryString();
                AppRiskCache.getInstance(str2).save(result);
            }
            AppRiskQueryResult listener = this.listener;
            listener.onResult(result);
        }
    }

    @Override
    public List<AppRisk> loadCached() {
        String queryString = getQueryString();
        return AppRiskCache.getInstance(queryString).load();
    }

    @Override
    public String getQueryString() {
        // concat adds no separator, so the base URL must already end with one. For example, a
        // count of 10 appends "trending?n=10&platform=ANDROID".
        if (ZDetectionUrls.getUrl("APPRISK_URL").length() > 0) {
            return ZDetectionUrls.getUrl("APPRISK_URL").concat("trending?n=" + this.count + "&platform=ANDROID");
        }
        return "";
    }
}
