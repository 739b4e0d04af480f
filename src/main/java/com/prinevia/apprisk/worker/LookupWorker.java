/*
 * Looks up the risk record for a single package. getQueryString builds the request URL, and
 * parseRisks turns the JSON array response into at most one AppRisk for that package. cacheResults
 * stores the chosen record in the per-package LookupCache and hands it to every listener given at
 * construction, and loadCached reads that cache back. When the response has no matching entry but
 * the package is installed, a record is built locally from the installed app's label, developer
 * name and whitelist flag.
 */
package com.prinevia.apprisk.worker;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.apprisk.AppRiskImpl;
import com.prinevia.apprisk.cache.LookupCache;
import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLookupResult;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LookupWorker extends AppRiskWorker {

  private String packageName;
  /**
   * Listener references are copied into this worker's own list, so later changes to the caller's
   * list do not change who is notified.
   */
  private List<AppRiskLookupResult> results = new ArrayList<>();

  public LookupWorker(Context context, String packageName, List<AppRiskLookupResult> resultCallbacks) {
    super(context);
    this.packageName = packageName;
    this.results.addAll(resultCallbacks);
  }

  private static void log(String message) {
    ZLog.i("LookupWorker: " + message);
  }

  @Override
  public List<AppRisk> parseRisks(String response) {
    log("parse (" + packageName + "): " + response);
    List<AppRisk> list = new ArrayList<AppRisk>();

    try {
      JSONArray array = new JSONArray(response);
      for (int i = 0, l = array.length(); i < l; i++) {
        try {
          AppRiskImpl apk = AppRiskImpl.fromJson(array.getJSONObject(i));
          // Entries without a package name, or for another package, are skipped; TextUtils.equals
          // tolerates null on either side.
          if (apk.hasPackageName() && TextUtils.equals(apk.getPackageName(), packageName)) {
            // The local whitelist flag and label are overlaid only when the package is installed,
            // and the server's label is kept if the local one is empty. An uninstalled package's
            // entry is still added as returned.
            if (ApkUtil.isPackageInstalled(packageName)) {
              boolean appRequestingListPermission = true;
              if (appRequestingListPermission) {
                apk.setWhitelisted(ZDetectionInternal.isAppWhiteListed(packageName, false));
                String label = ApkUtil.getApkLabel(packageName);
                if (!TextUtils.isEmpty(label)) {
                  apk.setAppLabel(label);
                }
              } else {
                apk.setWhitelisted(ZDetectionInternal.isAppWhiteListed(packageName, true));
                String label = ApkUtil.getApkLabel(packageName);
                if (TextUtils.isEmpty(label)) {
                } else {
                  apk.setAppLabel(label);
                }
              }
              // The scan date is recorded only when a matching entry for an installed package was
              // found.
              ZipsStatistics.setStat("STAT_APPRISK_SCAN_DATE", System.currentTimeMillis());
            }

            list.add(apk);
            // only the first matching entry is used
            break;
          }
        } catch (JSONException e) {
          // A malformed element is logged and skipped, and the loop moves on to the next element.
          log("\tException: " + e);
        }
      }
    } catch (JSONException e) {
      // A response that is not an array leaves the list empty, so the fallback below may still
      // apply.
      log("\tNot an array result.");
    }

    // For example, a "[]" response for an installed package yields one locally built record, while
    // an uninstalled package yields an empty list.
    if (list.size() == 0) {
      if (ApkUtil.isPackageInstalled(packageName)) {
        AppRiskImpl e = AppRiskImpl.fromJson(
            AppRiskImpl.toJson(
                packageName,
                ApkUtil.getApkLabel(packageName),
                ApkUtil.getDeveloperName(ZDetectionInternal.getAppContext(), packageName),
                ZDetectionInternal.isAppWhiteListed(packageName, false)
            )
        );
        if (e.hasPackageName()) {
          list.add(e);
        }
      }
    }

    return list;
  }

  @Override
  public void cacheResults(List<AppRisk> risks) {
    log("onCompleted: " + risks.size());

    AppRisk resultRisk = null;
    // Only the first element is used and saved; any further elements are ignored.
    if (risks.size() >= 1) {
      AppRisk apk = risks.get(0);
      log("\tResult: " + apk.toString());
      resultRisk = apk;

      LookupCache cache = LookupCache.open(getContext(), packageName);
      cache.save(apk);
    } else {

      // This record is built even when the package is not installed, and listeners receive it
      // either way; it is saved only if it has a package name.
      AppRiskImpl apk = AppRiskImpl.fromJson(
          AppRiskImpl.toJson(
              packageName,
              ApkUtil.getApkLabel(packageName),
              ApkUtil.getDeveloperName(ZDetectionInternal.getAppContext(), packageName),
              ZDetectionInternal.isAppWhiteListed(packageName, false)
          )
      );
      // There is no item so notify the app which had a scan with no results
      resultRisk = apk;
      if (apk.hasPackageName()) {
        // save the empty result
        LookupCache cache = LookupCache.open(getContext(), packageName);
        cache.save(apk);
      }
    }

    // Notify the results are ready.
    Iterator<AppRiskLookupResult> iterator = results.iterator();
    // Each listener gets the same record once, in the order given to the constructor.
    while (iterator.hasNext()) {
      iterator.next().onResult(resultRisk);
    }

  }

  @Override
  public List<AppRisk> loadCached() {

    LookupCache cache = LookupCache.open(getContext(), packageName);
    AppRisk item = cache.getRisk();

    // A cache miss returns null rather than an empty list; a hit is wrapped as a one-element list.
    if (item != null) {
      List<AppRisk> parsed = new ArrayList<AppRisk>();
      parsed.add(item);

      return parsed;
    }

    return null;
  }

  @Override
  public String getQueryString() {
    log("getQuery()");


    // The URL is built only when STAT_BLOCK_REMOTE_SCAN reads false; true is passed as its
    // default, so an unset stat blocks the lookup.
    boolean blockRemoteScan = ZipsStatistics.getBooleanStat("STAT_BLOCK_REMOTE_SCAN", true);
    if (!blockRemoteScan) {
      if (ZDetectionUrls.getUrl("APPRISK_URL").length() > 0) {

        StringBuilder builder = new StringBuilder();

        builder.append(ZDetectionUrls.getUrl("APPRISK_URL"));
        builder.append("apprisk");

        // The package name is appended without encoding, e.g. com.example.app gives
        // <base>apprisk?namespace=com.example.app&platform=ANDROID.
        builder.append("?namespace=");
        builder.append(packageName);
        builder.append("&platform=ANDROID");

        return builder.toString();
      }
    }

    // Returned both when remote lookups are blocked and when no base URL is configured.
    return "";
  }

}
