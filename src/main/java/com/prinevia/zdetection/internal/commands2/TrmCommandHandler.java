/*
 * Applies a threat-response (TRM) update carried by a cloud command to the local detection engine.
 * handle runs the steps in a fixed order: supported features, threat responses through the
 * response manager, the SafetyNet and Knox keys, required permissions, the danger zone URL, the
 * customer name and per-threat collection flags. It then records the download date, logs threat
 * types in non-release builds, calls the registered TRM callback and submits a rules-updated
 * device event. The handler keeps no fields of its own; every effect goes to ZipsStatistics,
 * shared preferences, SupportedFeatures, KnoxManager or ZDetectionInternal.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.config.Version;
import com.prinevia.zdetection.SupportedFeatures;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TrmCommandHandler implements ZipsCommandHandler {

  /**
   * Builds a TreeMap keyed on constant name so every ThreatType is logged in alphabetical order,
   * each with its severity and current collect stat; handle calls this only when the build is not
   * a release version.
   */
  private void logThreatTypes(Context context) {
    Map<String, ThreatType> sortedMap = new TreeMap<>();
    ThreatType[] values = ThreatType.values();
    for (ThreatType element : values) {
      sortedMap.put(element.name(), element);
    }

    logTrm("ThreatTypes and values:");
    for (Map.Entry<String, ThreatType> entry : sortedMap.entrySet()) {
      String name = entry.getKey();
      ThreatType threat = entry.getValue();
      logTrm(name +
          ": severity=" + ZDetectionInternal.getThreatSeverity(threat) +
          " collect=" + ZipsStatistics.getInstance(context).getCollectStat(threat));
    }
  }

  /**
   * Splits the update's collect entries into enabled and disabled TreeMaps keyed by threat number,
   * so both logs come out in ascending number order. A repeated threat number keeps only its last
   * entry within one map, and a number sent once as true and once as false lands in both maps and
   * is processed by both loops.
   */
  private void applyThreatCollection(Context context, ZipsZcloud.TRMUpdate trm) {
    logTrm("checkThreatCollectionList: bundled=" + trm.getBundledTrm());

    List<ZipsZcloud.ThreatCollect> threatCollectList = trm.getThreatCollectList();
    Map<Integer, ZipsZcloud.ThreatCollect> enabledThreatsCollectionList = new TreeMap<>();
    Map<Integer, ZipsZcloud.ThreatCollect> disabledThreatsCollectionList = new TreeMap<>();
    for (ZipsZcloud.ThreatCollect threatCollect : threatCollectList) {
      int threat = threatCollect.getThreat();
      // Entries without a collect field are skipped entirely, so they change neither the maps nor
      // the dedicated STAT_*_ENABLED flags below.
      if (threatCollect.hasCollect()) {
        if (threatCollect.getCollect()) {
          enabledThreatsCollectionList.put(threat, threatCollect);
        } else {
          disabledThreatsCollectionList.put(threat, threatCollect);
        }

        // The threat number is compared with ordinals of the cloud threat_type enum; only these
        // five types also get a named STAT_*_ENABLED flag that mirrors the collect value.
        if (threat == ZipsZcloud.threat_type.ROGUE_ACCESS_POINT_NEARBY.ordinal()) {
          ZipsStatistics.setBooleanStat("STAT_ROGUE_ACCESS_NEARBY_ENABLED", threatCollect.getCollect());
        } else if (threat == ZipsZcloud.threat_type.BLUEBORNE_VULNERABLE.ordinal()) {
          ZipsStatistics.setBooleanStat("STAT_BLUEBORNE_ENABLED", threatCollect.getCollect());
        } else if (threat == ZipsZcloud.threat_type.ANDROID_NOT_UPDATED.ordinal()) {
          ZipsStatistics.setBooleanStat("STAT_ANDROID_NOT_UPDATED_ENABLED", threatCollect.getCollect());
        } else if (threat == ZipsZcloud.threat_type.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION.ordinal()) {
          ZipsStatistics.setBooleanStat("STAT_VULNERABLE_OS_NON_UPGRADABLE_ENABLED", threatCollect.getCollect());
        } else if (threat == ZipsZcloud.threat_type.GOOGLE_PLAY_PROTECT_DISABLED.ordinal()) {
          ZipsStatistics.setBooleanStat("STAT_VERIFY_APPS_ENABLED", threatCollect.getCollect());
        }
      }
    }
    logTrm("\tEnabled threats collection:");
    for (Map.Entry<Integer, ZipsZcloud.ThreatCollect> pairs : enabledThreatsCollectionList.entrySet()) {
      ZipsZcloud.ThreatCollect threatCollect = pairs.getValue();
      int threat = threatCollect.getThreat();
      String threatName;
      // The same number is used as an index into the local ThreatType array; if that array had 40
      // constants, threat 45 would be logged as "45 : 45" instead of by name.
      if (threat < ThreatType.values().length) {
        threatName = ThreatType.values()[threat].name();
      } else {
        threatName = Integer.toString(threat);
      }
      logTrm("\t\t" + threat + " : " + threatName);
      // The key is "COLLECT_" plus the raw number, so an enabled threat 7 writes COLLECT_7 = true.
      ZipsStatistics.setBooleanStat("COLLECT_" + threatCollect.getThreat(), true);
    }
    logTrm("\tDisabled threats collection:");
    for (Map.Entry<Integer, ZipsZcloud.ThreatCollect> pairs : disabledThreatsCollectionList.entrySet()) {
      ZipsZcloud.ThreatCollect threatCollect = pairs.getValue();
      int threat = threatCollect.getThreat();
      String threatName;
      if (threat < ThreatType.values().length) {
        threatName = ThreatType.values()[threat].name();
      } else {
        threatName = Integer.toString(threat);
      }
      logTrm("\t\t" + threat + " : " + threatName);
      ZipsStatistics.setBooleanStat("COLLECT_" + threatCollect.getThreat(), false);

      // Existing threats of a type that is no longer collected are mitigated and removed.
      for (Threat mitigatedThreat : ThreatUtil.getAllThreats(ThreatType.getThreatType(threat))) {
        mitigatedThreat.setMitigated(context);
        ThreatUtil.deleteThreat(context, mitigatedThreat);
      }
    }
    // The two collect stats are read after this update's COLLECT_ flags have been written; when
    // neither APK_SUSPECTED nor SIDELOADED_APP is collected, the malware date is reset to 0 and
    // the whole "last_mal_scan" preferences file is cleared.
    final boolean disableMalwareFilter =
        !ZipsStatistics.getInstance(context).getCollectStat(ThreatType.APK_SUSPECTED)
            && !ZipsStatistics.getInstance(context).getCollectStat(ThreatType.SIDELOADED_APP);
    if (disableMalwareFilter) {
      ZipsStatistics.setStat("STAT_MALWARE_DATE", 0L);
      Context appContext = ZDetectionInternal.getAppContext();
      // Uses the application context from ZDetectionInternal here rather than the context passed
      // in.
      SharedPreferences settings = appContext.getSharedPreferences("last_mal_scan", Context.MODE_PRIVATE);
      settings.edit().clear().apply();
    }
  }

  /**
   * Saves the SafetyNet API key received from the TRM into shared preferences.
   *
   * @param context Android context
   * @param apikey  key to use for safetynet check
   */
  public static void saveSafetyNetKey(Context context, String apikey) {
    // A null or empty key only logs an error, leaving any previously stored key in place; apply()
    // writes the new key asynchronously.
    if (apikey != null && !apikey.isEmpty()) {
      ZLog.i("SafetyNetChecker received new apikey from TRM");
      SharedPreferences key = context.getSharedPreferences("safety_net", Context.MODE_PRIVATE);
      key.edit().putString("apikey", apikey).apply();
    } else {
      ZLog.e("SafetyNetChecker - Error, attempting to set blank apikey from TRM");
    }
  }

  /**
   * First scans every response type of every threat to set three flags, then turns those flags
   * into a permission list and two VPN stats.
   */
  private void applyThreatResponses(
      Context context, List<ZipsZcloud.ThreatResponse> responseList) {
    logTrm("initializeResponseList()");

    boolean isSinkholeUsedInTRM = false;
    boolean isTunnelUsedInTRM = false;
    boolean isKnoxActionUsedInTRM = false;

    for (ZipsZcloud.ThreatResponse threatResponse : responseList) {
      logTrm("\t\tResponse for threat: " + threatResponse.getThreat());
      for (ZipsZcloud.response_type response : threatResponse.getResponsesList()) {
        logTrm("\t\t\tResponse Type: " + response);
        // Any of these ten Knox response types counts as a Knox action; one match anywhere is
        // enough.
        if (response == ZipsZcloud.response_type.KNOX_ACTION_NETWORK
            || response == ZipsZcloud.response_type.KNOX_BLOCK_ALL_NETWORK
            || response == ZipsZcloud.response_type.KNOX_BLOCK_APP
            || response == ZipsZcloud.response_type.KNOX_BLOCK_BLUETOOTH
            || response == ZipsZcloud.response_type.KNOX_BLOCK_CELLULAR_DATA
            || response == ZipsZcloud.response_type.KNOX_BLOCK_PHONECALLS
            || response == ZipsZcloud.response_type.KNOX_BLOCK_SMS
            || response == ZipsZcloud.response_type.KNOX_BLOCK_WIFI_SSID
            || response == ZipsZcloud.response_type.KNOX_DISABLE_APP
            || response == ZipsZcloud.response_type.KNOX_UNINSTALL_APP) {
          isKnoxActionUsedInTRM = true;
        } else if (response == ZipsZcloud.response_type.NETWORK_SINKHOLE) {
          isSinkholeUsedInTRM = true;
        } else if (response == ZipsZcloud.response_type.TUNNEL_UNSECURED_TRAFFIC) {
          isTunnelUsedInTRM = true;
        }
      }
    }

    List<String> requiredPermissions = new ArrayList<>();

    if (isKnoxActionUsedInTRM) {
      if (KnoxManager.isKnoxDevice()) {
        logTrm("\tFound Knox Action and this is a Knox device. Adding permissions.");
        // The device-admin and Knox permissions are added together, and only when
        // getPermissionRequestCount for the Knox permission returns zero or less.
        if (ZPermissionChecker.getPermissionRequestCount(context, "prinevia.mock.permission.knox") <= 0) {
          requiredPermissions.add("prinevia.mock.permission.deviceadmin");
          requiredPermissions.add("prinevia.mock.permission.knox");
        }
      } else {
        logTrm("\tFound Knox Action and this is NOT Knox device. Ignoring permissions.");
      }
    }

    // Sinkhole and tunnel both need the same local VPN permission, which is added once even when
    // both are used.
    if (isSinkholeUsedInTRM || isTunnelUsedInTRM) {
      logTrm("\tVPN Service is required...");
      requiredPermissions.add("prinevia.mock.permission.localvpn");
    }

    // Both stats are written on every update, including false, so values left by an earlier TRM
    // are overwritten.
    ZipsStatistics.setBooleanStat("STAT_VPN_IN_TRM_RESPONSE", isSinkholeUsedInTRM);
    ZipsStatistics.setBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", isTunnelUsedInTRM);
    // Listeners are notified only with a non-empty list; for example a Knox device with a Knox
    // action, a request count of 0 and a sinkhole response yields three permissions.
    if (!requiredPermissions.isEmpty()) {
      ZDetectionInternal.notifyPermissionsRequired(
          requiredPermissions.toArray(new String[requiredPermissions.size()]));
    }
  }

  private static void logTrm(String text) {
    ZLog.i("SetTRM: " + text);
  }

  /**
   * Every feature is first set to false in one editor, and only the five recognised cloud features
   * are switched back on. Other entries are logged but change nothing, and the single commit at
   * the end replaces the previous feature set as a whole; an empty list leaves all features
   * unsupported.
   */
  private void applySupportedFeatures(List<ZipsZcloud.SupportedFeatures> list) {
    logTrm("setSupportedFeatures: size=" + list.size());
    ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Supported Features: " + list.size());

    SharedPreferences.Editor features = SupportedFeatures.createEditor();
    SupportedFeatures.setAllFeatures(features, false);

    for (ZipsZcloud.SupportedFeatures feat : list) {
      logTrm("\tEnabling: " + feat.name());
      ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Enabling: " + feat.name());
      if (feat == ZipsZcloud.SupportedFeatures.VULNERABLE_OS) {
        SupportedFeatures.setSupported(features, SupportedFeatures.FEATURE.VULNERABLE_OS, true);
      } else if (feat == ZipsZcloud.SupportedFeatures.COMBINED_WHITELIST_BLACKLIST) {
        SupportedFeatures
            .setSupported(features, SupportedFeatures.FEATURE.COMBINED_WHITE_BLACKLIST, true);
      } else if (feat == ZipsZcloud.SupportedFeatures.BLUEBORNE_VULNERABLE_SUPPORT) {
        SupportedFeatures.setSupported(features, SupportedFeatures.FEATURE.VULNERABLE_BLUEBORNE,
            true);
      } else if (feat == ZipsZcloud.SupportedFeatures.MALWARE_FILTER_SCAN_SUPPORT) {
        SupportedFeatures.setSupported(features, SupportedFeatures.FEATURE.FILTER_SCAN, true);
      } else if (feat == ZipsZcloud.SupportedFeatures.CONSOLIDATED_MITIGATIONS) {
        SupportedFeatures
            .setSupported(features, SupportedFeatures.FEATURE.CONSOLIDATED_MITIGATIONS, true);
      }
    }

    SupportedFeatures.commit(features);
  }

  /**
   * Ties this handler to COMMAND_SET_THREAT_RESPONSE.
   */
  @Override public ZipsZcloud.zips_command_names forCommand() {
    return ZipsZcloud.zips_command_names.COMMAND_SET_THREAT_RESPONSE;
  }

  /**
   * The steps below run in a fixed sequence on the one TRM update in the command; the collection
   * step runs after the threat responses and keys have been applied, and the callback and device
   * event come only after all state is written.
   */
  @Override public void handle(Context context, ZipsZcloud.zIPSCommand command, String clientId) {

    logTrm("handle()");
    logTrm("\tBundled Version: " + command.getTrmUpdate().getBundledTrm());
    ZDetectionInternal.logEvent(ZLogLevel.DEBUG,
        "Loaded TRM: bundled=" + command.getTrmUpdate().getBundledTrm());

    logTrm("\tCalculating supported features.");
    applySupportedFeatures(command.getTrmUpdate().getSupportedFeaturesList());

    logTrm("\tSetting the Threat responses.");
    ZDetectionInternal.getThreatResponseManager().setThreatResponses(command.getTrmUpdate());

    logTrm("\tSetting the SafetyNet key.");
    saveSafetyNetKey(context, command.getTrmUpdate().getAndroidApiKey());

    // This branch only picks the log message; setApiKey runs in both cases with the STANDARD key
    // type.
    if (!KnoxManager.isMtdActivated(context)) {
      logTrm("\tSetting the Knox key.");
    } else {
      logTrm("\tSkipping standard KNOX key (MTD is activated).");
    }
    KnoxManager.setApiKey(context, command.getTrmUpdate().getKnoxLicenseKey(),
        KnoxManager.KnoxKeyType.STANDARD);
    logTrm("\tInitialize the local TRM.");
    applyThreatResponses(context, command.getTrmUpdate().getThreatResponsesList());
    // An empty or missing danger zone URL leaves the stored URL unchanged.
    if (!TextUtils.isEmpty(command.getTrmUpdate().getDangerZoneUrl())) {
      ZDetectionUrls
          .setUrl("STAT_DANGERZONE_URL", command.getTrmUpdate().getDangerZoneUrl());
    }
    // Any exception while reading the customer info or writing the stat is swallowed, so the
    // remaining steps still run and the name is simply not logged.
    try {
      ZipsStatistics.setStat("STAT_CUSTOMER_NAME", command.getTrmUpdate().getCustomerInfo().getName());
      logTrm("Updated customer name: " + command.getTrmUpdate().getCustomerInfo().getName());
    } catch (Exception exception) {
    }
    logTrm("\tSetting threat collection stats.");

    applyThreatCollection(context, command.getTrmUpdate());
    // Only a downloaded TRM updates the download date; a bundled one keeps the date already
    // stored.
    if (!command.getTrmUpdate().getBundledTrm()) {
      ZipsStatistics.setStat("STAT_TRM_DOWNLOAD_DATE", System.currentTimeMillis());
    }
    if (!Version.IS_RELEASE_VER.booleanValue()) {
      logThreatTypes(context);
    }

    // The callback receives whether the applied TRM was the bundled one.
    if (ZDetectionInternal.getTrmCallback() != null) {
      ZDetectionInternal.getTrmCallback().onUpdate(command.getTrmUpdate().getBundledTrm());
    }

    // The rules-updated event goes out last, once features, responses, keys, permissions and
    // collection stats are all in place.
    ZDeviceEvents.getInstance().submit("com.prinevia.rules.updated");
  }
}
