/*
 * Serves a SQLite database through Android's ContentProvider API, routing each content URI to the
 * settings (ZConfig), Wi-Fi whitelist, Wi-Fi connection or threat tables. onCreate registers the
 * URI patterns and builds the DatabaseHelper, and each public query, insert, update or delete call
 * hands off to a matching internal method that switches on the match code and runs a Cupboard or
 * raw SQLite operation. After each write that returns normally, notifyListeners signals observers
 * on the collection URI chosen by getNotifyUri, and settings or whitelist changes also start a
 * SettingsSyncTask on a new thread. Threat rows are read through EncryptedThreatCursor, and the
 * forensic JSON field passes through its decryptField before storage. The static URI builders and
 * the matcher share one authority from getAuthority, so their paths must stay in step.
 */
package com.prinevia.zdetection.db.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.apisecurity.EncryptedThreatCursor;
import com.prinevia.zdetection.database.DatabaseHelper;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zdetection.db.model.WifiWhitelist;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

/**
 * Provider Uri's: /settings = GET settings
 *
 * <p>settings/key = GET setting
 *
 * <p>settings/key = PUT setting
 *
 * <p>{@link SettingsSyncTask#run()} sends the settings to native code
 */
public class ZDetectionProvider extends ContentProvider {

  /**
   * Match codes returned by uriMatcher.match(); they must stay distinct from each other and from
   * -1, the no-match code given to the UriMatcher constructor.
   */
  private static final int SETTINGS = 1;
  private static final int SETTING = 2;

  private static final int WIFI_WHITELIST = 5;
  private static final int WIFI_WHITELIST_BSSID = 6;

  private static final int THREATS = 7;
  private static final int THREAT_BY_INTERNAL_ID = 8;
  private static final int THREAT_BY_UUID = 9;
  /**
   * Matches threats/type/<id>; the id is read from path segment 2.
   */
  private static final int THREATS_TYPE = 16;

  /**
   * Insert on this URI writes nothing; it exists so the insert path notifies the settings URI and
   * starts a settings sync.
   */
  private static final int INTERNAL_SETTINGS_UPDATE = 10;

  /**
   * Query-only views that filter threats by ThreatCategory; no write method accepts them.
   */
  private static final int THREATS_NETWORK = 11;
  private static final int THREATS_DEVICE = 12;
  private static final int THREATS_APPS = 13;

  /**
   * WIFI matches "wifi" and WIFI_BSSID matches "wifi/bssid/<bssid>", so the bssid sits in path
   * segment 2.
   */
  private static final int WIFI = 14;
  private static final int WIFI_BSSID = 15;

  static {
    // Static setup of the database helper.
    DatabaseHelper.init();
  }

  /**
   * Set in onCreate; every method that switches on a match code needs onCreate to have run first.
   */
  private UriMatcher uriMatcher;

  /**
   * Created in onCreate and shared by all reads and writes; notifyListeners also uses it to
   * restore default configs.
   */
  DatabaseHelper dbHelper;

  /**
   * Runs the update for the four updatable URI kinds and returns the row count reported by
   * Cupboard or SQLiteDatabase; only WIFI uses the caller's selection, the others take their key
   * from the path.
   */
  private long updateInternal(
      final Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    logMessage("start: updateInternal: " + uri);
    long rc = 0;
    switch (uriMatcher.match(uri)) {
      case SETTING:
        logMessage("updateInternal: pathsegment" + uri.getPathSegments().get(1));
        // Validates the key and value first, so an unknown key or out-of-range value throws before
        // any row is written; a missing "value" entry makes getAsInteger return null, which fails
        // on unboxing to int.
        updateSettingByKey(uri.getPathSegments().get(1), values.getAsInteger("value"));
        // Mark the detection state as modified when the DetectionEngineState setting changes
        if (uri.getPathSegments()
            .get(1)
            .equals(ZConfigs.DETECTION_ENGINE_STATE.getTextKey())) {
          // Changing the engine state first sets the DETECTION_MODIFIED_FROM row to 1; rc counts
          // only the later update of the requested key.
          ContentValues updateValues = new ContentValues();
          updateValues.put("value", 1);
          logMessage(
              "Update detection modified from rows"
                  + CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getWritableDatabase())
                  .update(
                      com.prinevia.zdetection.db.model.ZConfig.class,
                      updateValues,
                      "key = ?",
                      ZConfigs.DETECTION_MODIFIED_FROM.getTextKey()));
        }
        logMessage("end: updateInternal: " + uri);
        // Path segment 1 is the key, so settings/foo updates the row whose key is "foo".
        rc =
            CupboardFactory.cupboard()
                .withDatabase(dbHelper.getWritableDatabase())
                .update(
                    com.prinevia.zdetection.db.model.ZConfig.class,
                    values,
                    "key = ?",
                    uri.getPathSegments().get(1));
        break;

      case THREAT_BY_UUID:
        logMessage("end: updateInternal: " + uri);
        // Raw update on table "Threat", matching the uuid taken from segment 2 of
        // threats/uuid/<uuid>.
        rc =
            dbHelper
                .getWritableDatabase()
                .update(
                    "Threat",
                    values,
                    "threatUUID = ?",
                    new String[] {uri.getPathSegments().get(2)});
        break;

      case WIFI_WHITELIST_BSSID:
        logMessage("end: updateInternal: " + uri);
        // The bssid comes from segment 1 of wifiwhitelist/<bssid>.
        rc =
            CupboardFactory.cupboard()
                .withDatabase(dbHelper.getWritableDatabase())
                .update(WifiWhitelist.class, values, "bssid = ?", uri.getPathSegments().get(1));
        break;

      case WIFI:
        logMessage("end: updateInternal: " + uri);
        // The caller's selection and arguments are passed through unchanged.
        rc =
            CupboardFactory.cupboard()
                .withDatabase(dbHelper.getWritableDatabase())
                .update(WifiConnection.class, values, selection, selectionArgs);
        break;

      default:
        // Any other URI throws, so update() never reaches its notification step.
        throw new RuntimeException("Uri " + uri + " does not allow updates");
    }

    return rc;
  }

  /**
   * Deletes for the whitelist and the whole threat list; the returned count becomes delete()'s
   * result.
   */
  private long deleteInternal(Uri uri, String selection, String[] selectionArgs) {
    logMessage("start: deleteInternal: " + uri);
    long rc = 0;
    switch (uriMatcher.match(uri)) {
      case WIFI_WHITELIST_BSSID:
        logMessage("end: deleteInternal: " + uri);
        rc =
            CupboardFactory.cupboard()
                .withDatabase(dbHelper.getWritableDatabase())
                .delete(WifiWhitelist.class, "bssid = ?", uri.getPathSegments().get(1));
        return rc;

      // Deletes whitelist rows matching the caller's selection.
      case WIFI_WHITELIST: {
        logMessage("end: deleteInternal: " + uri);
        rc =
            CupboardFactory.cupboard()
                .withDatabase(dbHelper.getWritableDatabase())
                .delete(WifiWhitelist.class, selection, selectionArgs);
        return rc;
      }

      case THREATS:
      {
        if (uri.getPathSegments().size() != 1) {
          throw new RuntimeException(
              "Uri " + uri + " does not allow individual deletes.");
        }
        logMessage("Deleting all threats...");

        int count = 0;
        QueryResultIterable<com.prinevia.zdetection.db.model.Threat> deleteList = null;
        try {
          // Threats are deleted one row at a time while iterating a query, and the count of
          // visited rows is returned.
          deleteList =
              CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getWritableDatabase())
                  .query(com.prinevia.zdetection.db.model.Threat.class)
                  .query();
          for (com.prinevia.zdetection.db.model.Threat threat : deleteList) {
            count++;
            CupboardFactory.cupboard().withDatabase(dbHelper.getWritableDatabase()).delete(threat);
          }
        } finally {
          // Closing in finally releases the query cursor even when a per-row delete throws.
          if (deleteList != null) {
            deleteList.close();
          }
        }
        logMessage("Deleted: " + count);
        // done
        logMessage("end: deleteInternal: " + uri);
        return count;
      }

      default:
        // The message carries the match code, which is -1 for URIs that match no pattern.
        throw new RuntimeException("Uri " + uri + " does not allow deletes. Match=" + uriMatcher.match(uri));
    }
  }

  /**
   * Inserts the row for the matched URI and returns a URI that addresses it; a
   * SQLiteConstraintException propagates to insert(), which turns it into null.
   */
  private Uri insertInternal(Uri uri, ContentValues values) {
    logMessage("start: insertInternal");
    switch (uriMatcher.match(uri)) {
      case THREATS:
      case THREAT_BY_INTERNAL_ID:
      case THREAT_BY_UUID:
      case THREATS_TYPE:
        // Every threat URI inserts into the Threat table regardless of ids in its path; the
        // forensic JSON is replaced by decryptField's result before the put.
        values.put("threatForensicJSON", EncryptedThreatCursor.decryptField(values.getAsString("threatForensicJSON")));
        long id =
            CupboardFactory.cupboard()
                .withDatabase(dbHelper.getWritableDatabase())
                .put(com.prinevia.zdetection.db.model.Threat.class, values);
        logMessage("end: insertInternal");
        // A new row id of 42 yields .../threats/id/42, which matches THREAT_BY_INTERNAL_ID for a
        // later query.
        return Uri.parse(getContentUriThreats(getContext()) + "/id/" + id);
      case WIFI:
          CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getWritableDatabase())
                  .put(WifiConnection.class, values);
          logMessage("end: insertInternal");
          // The id from put is not used; the returned .../wifi/bssid/<bssid> matches the
          // WIFI_BSSID pattern.
          return Uri.parse(getContentUriWifi(getContext()) + "/bssid/" + values.getAsString("bssid"));
      case WIFI_WHITELIST_BSSID:
      case WIFI_WHITELIST:
        CupboardFactory.cupboard()
            .withDatabase(dbHelper.getWritableDatabase())
            .put(WifiWhitelist.class, values);
        logMessage("end: insertInternal");
        // Returns .../wifiwhitelist/<bssid>, which matches WIFI_WHITELIST_BSSID.
        return Uri.parse(getContentUriWhitelistWifi(getContext()) + "/" + values.getAsString("bssid"));

      case INTERNAL_SETTINGS_UPDATE:
        logMessage("end: insertInternal");
        return getContentUriSettingsUpdateInternal(getContext());
    }

    // Unmatched URIs and query-only ones such as the threat category views end here.
    throw new RuntimeException("Uri " + uri + " does not allow inserts");
  }


  /**
   * Called first by query, insert, update and delete; it currently performs no check.
   */
  private void checkReady() {
    // Intentionally empty.
  }

  /**
   * Notifies observers of the given uri and, for settings and whitelist changes, sends the current
   * settings to native code. If that fails, the settings are reset to their defaults and sent again.
   *
   * @param uri the uri to notify about
   */
  private void notifyListeners(Uri uri) {
    logMessage("Start: Notifying listeners about content provider changes: notifyUri=" + uri);
    getContext().getContentResolver().notifyChange(uri, null);
    // Only the settings, app-whitelist and Wi-Fi-whitelist notify URIs trigger a settings sync.
    if (uri.equals(getContentUriSettings(getContext()))
            || uri.equals(getContentUriWhitelistApp(getContext()))
            || uri.equals(getContentUriWhitelistWifi(getContext()))) {
      try {
        // startSettingsSync only creates and starts a thread, so this catch sees failures of
        // starting it, not failures inside SettingsSyncTask.
        startSettingsSync();
      } catch (Exception e) {
        ZLog.w("Resetting content provider to default settings");
        // Fallback: removes every ZConfig row, reinserts the helper's defaults, then tries the
        // sync once more and ignores a second failure.
        CupboardFactory.cupboard().withDatabase(dbHelper.getWritableDatabase()).delete(ZConfig.class);
        dbHelper.insertDefaultConfigs(dbHelper.getWritableDatabase());
        try {
          startSettingsSync();
        } catch (Exception e1) {
        }
      }
    }
    logMessage("End: Notifying listeners about content provider changes: notifyUri=" + uri);
  }

  /**
   * Throws only when settingsKey is requiredKey and the looked-up enum value is null; for any
   * other key it returns without checking.
   */
  private void requireMatchingSetting(
      ZConfigs settingsKey, ZConfigs requiredKey, Enum<?> settingsValue) {
    if (settingsKey != requiredKey) {
      return;
    }
    if (settingsValue == null) {
      throw new RuntimeException("Invalid settings value for key:" + settingsKey);
    }
  }

  void logMessage(String message) {
    // The thread name is logged because the provider runs on binder threads and sync work on its
    // own threads.
    ZLog.i("ZDetectionProvider(" + Thread.currentThread().getName() + "): " + message);
  }

  // validate that the int maps to a valid enum value for the given key
  private void updateSettingByKey(String key, int value) {
    // Linear scan over ZConfigs by text key; it does not stop early, so if two constants shared a
    // text key the last one would win.
    ZConfigs settingsKey = null;
    for (ZConfigs key2 : ZConfigs.values()) {
      if (!key2.getTextKey().equals(key)) {
        continue;
      }
      settingsKey = key2;
    }
    if (settingsKey == null) {
      throw new RuntimeException("Invalid settings key: " + key);
    }

    // All five valueOf lookups run for every key, but only the check whose required key equals
    // settingsKey can throw; keys not listed here accept any int.
    requireMatchingSetting(
        settingsKey,
        ZConfigs.DETECTION_ENGINE_STATE,
        ZipsZcloud.zEventSendApplicationSettings.engine_state.valueOf(value));
    requireMatchingSetting(
        settingsKey,
        ZConfigs.DETECTION_MODIFIED_FROM,
        ZipsZcloud.zEventSendApplicationSettings.engine_modification_source.valueOf(value));
    requireMatchingSetting(
        settingsKey,
        ZConfigs.LOCAL_EVENT_DETAIL,
        ZipsZcloud.zEventSendApplicationSettings.event_detail.valueOf(value));
    requireMatchingSetting(
        settingsKey,
        ZConfigs.LOCAL_EVENT_SEVERITY,
        ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(value));
    requireMatchingSetting(
        settingsKey,
        ZConfigs.REMOTE_EVENT_SEVERITY,
        ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(value));
  }

  /**
   * Maps item URIs to their collection so collection observers hear about item changes, e.g.
   * settings/foo notifies settings; unlisted codes such as threats/network fall back to the root
   * URI.
   */
  private Uri getNotifyUri(Uri uri) {
    Uri notifyUri;

    switch (uriMatcher.match(uri)) {
      case SETTING:
      case SETTINGS:
      case INTERNAL_SETTINGS_UPDATE:
        notifyUri = getContentUriSettings(getContext());
        break;

      case WIFI_WHITELIST:
      case WIFI_WHITELIST_BSSID:
        notifyUri = getContentUriWhitelistWifi(getContext());
        break;

      case THREATS:
      case THREAT_BY_UUID:
      case THREAT_BY_INTERNAL_ID:
      case THREATS_TYPE:
        notifyUri = getContentUriThreats(getContext());
        break;

      case WIFI:
      case WIFI_BSSID:
        notifyUri = getContentUriWifi(getContext());
        break;

      default:
        notifyUri = getContentUri(getContext());
        break;
    }

    return notifyUri;
  }

  private void startSettingsSync() {
      // Each call starts a separate thread.
      new Thread(new SettingsSyncTask(this)).start();
  }

  /**
   * Builds the authority from the package name; if that throws, including on a null context, the
   * fixed fallback authority is used.
   */
  public static String getAuthority(Context context) {
    String authority = null;
    try {
      authority = context.getPackageName() + ".zdetection.provider";
    } catch (Exception e) {
    }
    if (authority == null) {
      authority = "com.prinevia.zdetection.zdetection.provider";
    }
    return authority;
  }

  public static Uri getContentUri(Context context) {
    // Root URI, used as the notify target for codes getNotifyUri does not list.
    return Uri.parse("content://" + getAuthority(context));
  }

  public static Uri getContentUriSettings(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/settings");
  }

  public static Uri getContentUriSettingsUpdateInternal(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/settings_update_internal");
  }

  public static Uri getContentUriThreats(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/threats");
  }

  public static Uri getContentUriThreatsApps(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/threats/apps");
  }

  public static Uri getContentUriThreatsByType(Context context) {
      // Callers must append a type segment; threats/type alone matches no registered pattern.
      return Uri.parse("content://" + getAuthority(context) + "/threats/type");
  }

  public static Uri getContentUriThreatsDevice(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/threats/device");
  }

  public static Uri getContentUriThreatsNetwork(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/threats/network");
  }

  public static Uri getContentUriWhitelistApp(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/appwhitelist");
  }

  public static Uri getContentUriWhitelistWifi(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/wifiwhitelist");
  }

  public static Uri getContentUriWifi(Context context) {
    return Uri.parse("content://" + getAuthority(context) + "/wifi");
  }

  /**
   * Delete, notify, then narrow the long count to int; observers are notified even when zero rows
   * were removed, and an exception skips notification.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    checkReady();
    long rowId = 0;
    int numDeleted = 0;
    logMessage("start: delete: " + uri);
    rowId = deleteInternal(uri, selection, selectionArgs);
    notifyListeners(getNotifyUri(uri));
    numDeleted = (int) rowId;
    logMessage("end: delete: " + uri);
    return numDeleted;
  }

  @Override
  public String getType(Uri uri) {
    // Collection patterns return a dir type and single-row patterns an item type; unmatched URIs
    // return null.
    switch (uriMatcher.match(uri)) {
      case SETTINGS:
        return "vnd.android.cursor.dir/vnd.com.prinevia.zdetection.provider.settings";

      case SETTING:
        return "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.settings";

      case WIFI_WHITELIST:
        return "vnd.android.cursor.dir/vnd.com.prinevia.zdetection.provider.wifiwhitelist";

      case WIFI_WHITELIST_BSSID:
        return "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.wifiwhitelist";

      case THREATS:
        return "vnd.android.cursor.dir/vnd.com.prinevia.zdetection.provider.threat";

      case THREATS_TYPE:
        return "vnd.android.cursor.dir/vnd.com.prinevia.zdetection.provider.threat";

      case THREAT_BY_INTERNAL_ID:
      case THREAT_BY_UUID:
        return "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.threat";

      case WIFI:
      case WIFI_BSSID:
        return "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.wifi";

      default:
        return null;
    }
  }

  /**
   * A constraint violation returns null without notifying; other exceptions propagate to the
   * caller.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {

    logMessage("start: insert: " + uri);

    checkReady();

    try {
      Uri newUri = insertInternal(uri, values);
      notifyListeners(getNotifyUri(uri));
      logMessage("end: insert: " + uri);
      return newUri;

    } catch (SQLiteConstraintException err) {
      logMessage("end: insert: " + uri);
      return null;
    }
  }

  public @Override
  boolean onCreate() {
    // Called before any other setup in onCreate.
    Zcloud.no_op_load();
    logMessage("start: onCreate");
    // -1 is the code match() returns for URIs that fit no pattern.
    UriMatcher matcher = new UriMatcher(-1);
    uriMatcher = matcher;
    matcher.addURI(getAuthority(getContext()), "settings", SETTINGS);
    uriMatcher.addURI(getAuthority(getContext()), "settings/*", SETTING);
    uriMatcher.addURI(getAuthority(getContext()), "wifiwhitelist", WIFI_WHITELIST);
    uriMatcher.addURI(getAuthority(getContext()), "wifiwhitelist/*", WIFI_WHITELIST_BSSID);
    uriMatcher.addURI(getAuthority(getContext()), "threats", THREATS);
    // Each "*" matches exactly one path segment, so these three patterns need a third segment
    // while threats/network, threats/apps and threats/device match literally.
    uriMatcher.addURI(getAuthority(getContext()), "threats/id/*", THREAT_BY_INTERNAL_ID);
    uriMatcher.addURI(getAuthority(getContext()), "threats/uuid/*", THREAT_BY_UUID);
    uriMatcher.addURI(getAuthority(getContext()), "threats/type/*", THREATS_TYPE);
    uriMatcher.addURI(getAuthority(getContext()), "settings_update_internal", INTERNAL_SETTINGS_UPDATE);
    uriMatcher.addURI(getAuthority(getContext()), "threats/network", THREATS_NETWORK);
    uriMatcher.addURI(getAuthority(getContext()), "threats/apps", THREATS_APPS);
    uriMatcher.addURI(getAuthority(getContext()), "threats/device", THREATS_DEVICE);
    uriMatcher.addURI(getAuthority(getContext()), "wifi", WIFI);
    uriMatcher.addURI(getAuthority(getContext()), "wifi/bssid/*", WIFI_BSSID);
    // The helper is created only after the matcher is ready; DatabaseHelper.init already ran in
    // the static initializer.
    dbHelper = new DatabaseHelper(getContext());
    logMessage("end: onCreate");
    return true;
  }

  /**
   * Wraps internal_query and registers the collection notify URI on the cursor, so notifyChange
   * calls from the write paths reach it.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    logMessage("start: query: " + uri);
    checkReady();
    Cursor cursor = internal_query(uri, projection, selection, selectionArgs, sortOrder);

    if (cursor != null) {
      cursor.setNotificationUri(getContext().getContentResolver(), getNotifyUri(uri));
    }
    logMessage("end: query: " + uri);
    return cursor;
  }

  /**
   * Public, so other code can query directly, but cursors returned from here get no notification
   * URI.
   */
  public Cursor internal_query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    logMessage("start: internal_query: " + uri);
    int match = uriMatcher.match(uri);
    switch (match) {
      case SETTINGS:
          logMessage("end: internal_query: " + uri);
          return CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getReadableDatabase())
                  .query(ZConfig.class)
                  .getCursor();
      case SETTING:
          logMessage("end: internal_query: " + uri);
          return CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getReadableDatabase())
                  .query(ZConfig.class)
                  .withSelection("key = ?", uri.getPathSegments().get(1))
                  .getCursor();

      case WIFI_WHITELIST:
          logMessage("end: internal_query: " + uri);
          return CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getReadableDatabase())
                  .query(WifiWhitelist.class)
                  .getCursor();
      case WIFI_WHITELIST_BSSID:
          logMessage("end: internal_query: " + uri);
          return CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getReadableDatabase())
                  .query(WifiWhitelist.class)
                  .withSelection("bssid = ?", uri.getPathSegments().get(1))
                  .getCursor();

      // Lists all threats except those the response manager reports as overridden, merged with any
      // caller selection.
      case THREATS:
        DatabaseCompartment.QueryBuilder queryBuilder =
            CupboardFactory.cupboard()
                .withDatabase(dbHelper.getReadableDatabase())
                .query(com.prinevia.zdetection.db.model.Threat.class);

        // Don't send threats that the user is overriding (showing back up on UI)
        Collection<Integer> mitigatedThreats = ZDetectionInternal.getThreatResponseManager().getOverriddenThreatIds();

        // apply override setting
        boolean hasOvveridenThreats = false;

        if (mitigatedThreats.size() > 0) {
          hasOvveridenThreats = true;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // The overridden ids are inlined into the SQL, so selectionArgs bind only the caller's own
        // placeholders; ids {3,7} with selection "mitigated = ?" give "threatInternalId NOT IN
        // (3,7) AND mitigated = ?".
        if(hasOvveridenThreats)
            stringBuilder.append("threatInternalId NOT IN (" + TextUtils.join(",", mitigatedThreats) + ")");

        // custom selection from caller
        if (!TextUtils.isEmpty(selection)) {
            if(hasOvveridenThreats)
                stringBuilder.append(" AND ");
            stringBuilder.append(selection);
        }

        selection = stringBuilder.toString();

        // hookup filter if not empty
        if (!TextUtils.isEmpty(selection)) {
          queryBuilder.withSelection(selection, selectionArgs);
        }
          logMessage("end: internal_query: " + uri);

        // Rows sort by mitigated ascending, then newest threatTime first.
        return new EncryptedThreatCursor(queryBuilder
                 .orderBy("mitigated, threatTime DESC")
                 .getCursor()
         );

      case THREAT_BY_INTERNAL_ID:
          logMessage("end: internal_query: " + uri);
          // The row id comes from segment 2 of threats/id/<id>.
          return new EncryptedThreatCursor(CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getReadableDatabase())
                  .query(Threat.class)
                  .withSelection("_id = ?", uri.getPathSegments().get(2))
                  .getCursor());

      case THREAT_BY_UUID:
          logMessage("end: internal_query: " + uri);
          return new EncryptedThreatCursor(CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getReadableDatabase())
                  .query(Threat.class)
                  .withSelection("threatUUID = ?", uri.getPathSegments().get(2))
                  .getCursor());

      case WIFI_BSSID:
        logMessage("end: internal_query: " + uri);
        // Connections for one bssid, newest connectTime first.
        return CupboardFactory.cupboard()
                .withDatabase(dbHelper.getReadableDatabase())
                .query(WifiConnection.class)
                .withSelection("bssid = ?", uri.getPathSegments().get(2))
                .orderBy("connectTime DESC")
                .getCursor();

      // Category views: collect the ThreatType values of the requested category, skipping any
      // value found in the overridden-ids collection, and filter rows with an IN list.
      case THREATS_APPS:
      case THREATS_DEVICE:
      case THREATS_NETWORK:
        DatabaseCompartment.QueryBuilder query =
              CupboardFactory.cupboard()
                .withDatabase(dbHelper.getReadableDatabase())
                .query(com.prinevia.zdetection.db.model.Threat.class);
        Collection<Integer> threatsInternalIds =
                ZDetectionInternal.getThreatResponseManager().getOverriddenThreatIds();
        Set<Integer> threatTypes = new HashSet<>();
        for (ThreatType type : ThreatType.values()) {
          if (threatsInternalIds.contains(type.getValue())) {
            continue;
          }
          // THREATS_DEVICE has no branch of its own and is handled by the final else.
          if (match == THREATS_APPS) {
            if (type.getThreatCategory() == ThreatCategory.APPLICATION) {
              threatTypes.add(type.getValue());
            }
          } else if (match == THREATS_NETWORK) {
            if (type.getThreatCategory() != ThreatCategory.NETWORK) {
              continue;
            }
            threatTypes.add(type.getValue());
          } else if (type.getThreatCategory() == ThreatCategory.DEVICE) {
            threatTypes.add(type.getValue());
          }
        }

        StringBuilder typeSelection = new StringBuilder();
        // If APPLICATION types had values 1 and 4, the filter for threats/apps would read
        // "threatInternalId  IN (1,4)".
        typeSelection.append("threatInternalId  IN (" + TextUtils.join(",", threatTypes) + ")");

        // custom selection from caller
        if (!TextUtils.isEmpty(selection)) {
            // The caller's selection is ANDed on, and selectionArgs bind only its placeholders
            // since the type values are inlined.
            typeSelection.append(" AND ");
            typeSelection.append(selection);
        }

        logMessage("\t6");

        query.withSelection(typeSelection.toString(), selectionArgs);
        logMessage("end: internal_query: " + uri);

        return new EncryptedThreatCursor(query.orderBy("mitigated, threatTime DESC").getCursor());

      case THREATS_TYPE:
        logMessage("end: internal_query: " + uri);
          // Matches rows whose threatInternalId equals segment 2, without override filtering or
          // ordering.
          return new EncryptedThreatCursor(CupboardFactory.cupboard()
                  .withDatabase(dbHelper.getReadableDatabase())
                  .query(Threat.class)
                  .withSelection("threatInternalId = ?", uri.getPathSegments().get(2))
                  .getCursor());
    }

    // Patterns with no query branch, such as WIFI or settings_update_internal, end here.
    throw new RuntimeException("Unknown URI");
  }

  /**
   * Same order as delete: run the update, notify the collection URI, then narrow the count to int.
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    checkReady();

    int updatedCount = 0;
    long rowId = 0;

    logMessage("start: update: " + uri);
    rowId = updateInternal(uri, values, selection, selectionArgs);
    notifyListeners(getNotifyUri(uri));
    updatedCount = (int) rowId;
    logMessage("end: update: " + uri);
    return updatedCount;
  }
}
