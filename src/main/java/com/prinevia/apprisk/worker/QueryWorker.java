/*
 * Runs a free-text search for app risk records. getQueryString encodes the query and result limit
 * into the request URL, and parseRisks keeps every array entry that carries a package name.
 * cacheResults stores the list in the AppRiskCache entry keyed by the query string and passes it
 * to the optional listener, and loadCached reads that same entry. Records for installed packages
 * get the local whitelist flag and label; others are kept as the server returned them.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QueryWorker extends AppRiskWorker {

  /**
   * Sent only as the n parameter; parsing does not cut the list, so it holds whatever the server
   * returns.
   */
  private final int limit;
  private String query;
  private AppRiskQueryResult listener;

  public QueryWorker(Context context, String query, int limit, AppRiskQueryResult result) {
    super(context);
    this.limit = limit;
    this.query = query;
    this.listener = result;
  }

  private static void log(String message) {
    ZLog.i("QueryWorker: " + message);
  }

  @Override
  public List<AppRisk> parseRisks(String response) {
    List<AppRisk> list = new ArrayList<>();

    try {
      JSONArray array = new JSONArray(response);
      for (int i = 0, l = array.length(); i < l; i++) {
        try {
          AppRiskImpl apk = AppRiskImpl.fromJson(array.getJSONObject(i));
          // Entries without a package name are dropped; every other entry is kept, installed or
          // not.
          if (apk.hasPackageName()) {

            if (ApkUtil.isPackageInstalled(apk.getPackageName())) {

              boolean appRequestingListPermission = true;
              if (appRequestingListPermission) {
                apk.setWhitelisted(ZDetectionInternal.isAppWhiteListed(apk.getPackageName(), false));
                String label = ApkUtil.getApkLabel(apk.getPackageName());
                if (!TextUtils.isEmpty(label)) {
                  apk.setAppLabel(label);
                }
              } else {
                apk.setWhitelisted(ZDetectionInternal.isAppWhiteListed(apk.getPackageName(), true));
                String label = ApkUtil.getApkLabel(apk.getPackageName());
                if (TextUtils.isEmpty(label)) {
                } else {
                  apk.setAppLabel(label);
                }
              }


            }
            list.add(apk);
          }


        } catch (JSONException e) {
          // A malformed element is logged and skipped without ending the loop.
          log("\tException: " + e);
        }
      }
    } catch (JSONException e) {
      // A response that is not an array gives an empty list, with no locally built fallback.
      log("\tNot an array result.");
    }

    log("\tparsed " + list.size() + " results");

    return list;
  }

  @Override
  public void cacheResults(List<AppRisk> risks) {
    log("onCompleted: " + risks.size());

    // caching the results
    AppRiskCache.forQuery(query).save(risks);

    // The listener is optional. The results are saved under the query string before this; an
    // empty list clears the entry instead, so the query is asked again.
    if (listener != null) {
      log("\tCalling listener: " + risks.size());
      listener.onResult(risks);
    }
  }

  @Override
  public List<AppRisk> loadCached() {
    // Reads the entry keyed by the same query string that cacheResults saves under.
    return AppRiskCache.forQuery(query).load();
  }

  @Override
  public String getQueryString() {
    log("getQuery()");

    // With no base URL configured, an empty string is returned instead.
    if (ZDetectionUrls.getUrl("APPRISK_URL").length() > 0) {
      StringBuilder builder = new StringBuilder();

      builder.append(ZDetectionUrls.getUrl("APPRISK_URL"));
      builder.append("apprisk");

      // The one-argument encode uses the platform default charset, e.g. "photo editor" becomes
      // "photo+editor".
      String encoded = URLEncoder.encode(query);

      builder.append("?q=");
      builder.append(encoded);

      builder.append("&n=");
      // For example, query "chat" with limit 20 gives <base>apprisk?q=chat&n=20&platform=ANDROID.
      builder.append(limit);

      builder.append("&platform=ANDROID");

      return builder.toString();
    }

    return "";
  }
}
