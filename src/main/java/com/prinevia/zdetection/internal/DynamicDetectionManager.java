/*
 * Drives a rule-based dynamic detection engine (ZDD) and turns its JSON results into threat
 * records, cloud events and debug logs. `initialize` sets up the engine in this order: it installs
 * a pinned SSL context, creates a single-thread executor, subscribes listeners to device-event
 * topics, and builds the ZDD with a config secret and helper functions. It then loads the
 * monitored rule URLs and replays active threats. Threat results are matched against active
 * threats, and new ones become a threat-detected event chosen by legacy ID; mitigation results
 * mark the stored threat mitigated. Rule completions add to per-rule runtime and run-count
 * statistics. `stop` unregisters everything and nulls the engine, executor and helper, so a later
 * `initialize` builds them again.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.prinevia.config.Version;
import com.prinevia.zdd.SslContextHolder;
import com.prinevia.zdd.XorCipher;
import com.prinevia.zdd.ZDD;
import com.prinevia.zdd.ZddCallback;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ThreatMitigationCallback;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ListenerHandle;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;
import com.prinevia.zips.ZIAPInterface;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * `initialize`, `start`, `stop`, `updateZddUrls` and `updateDynamicConfig` all synchronize on this
 * instance, so URL reloads can't interleave with setup or teardown.
 */
public class DynamicDetectionManager {
  /**
   * Set by `initialize`; `setMitigated` and the Wi-Fi lookup read it, so it is null until
   * `initialize` has run.
   */
  private Context context;
  private ZDD zdd;
  /**
   * Holds the BSSID recorded at the previous unsecured Wi-Fi report (legacy ID 66). It starts
   * empty and is replaced on each such report.
   */
  private String lastWifiBssid = "";
  private DynamicDetectionFunctions ddHelper;
  /**
   * Created in `initialize` as a single-thread executor, so the submit methods run their tasks one
   * at a time in submission order. It is null before `initialize` and after `stop`, so those
   * methods need an initialized manager.
   */
  private ExecutorService executor;
  /**
   * Keeps the handle returned by each `listen` call in `initialize`, so that `stop` can unlisten
   * every one and then clear the list.
   */
  private final List<ListenerHandle> deviceEventHandles = new ArrayList<>();

  /**
   * Built once per manager, so the instance added in `registerThreatCallbacks` is the same one
   * `stop` passes to the remove call.
   */
  private ThreatCallback threatCallback = new ThreatCallbackForwarder(this);
  private ThreatMitigationCallback threatMitigationCallback = MitigationForwarder.INSTANCE;
  /**
   * Subscribed in `initialize`: this one to the onThreat topic, the next to onThreatMitigated,
   * then onRuleRunStart and onRuleRunComplete.
   */
  private DeviceEventListener onThreatListener = new StateEventListener(this);
  private DeviceEventListener onThreatMitigatedListener = new ThreatMitigatedEventListener(this);
  private DeviceEventListener onRuleRunStartListener = new ScheduledEventListener(this);
  private DeviceEventListener onRuleRunCompleteListener = new DeviceEventHandler(this);
  /**
   * Handed to the ZDD constructor in `initialize`.
   */
  private ZddCallback zddCallback = DetectionLogListener.instance;

  /**
   * Subscribed in `initialize` to the run-level-changed, rules-updated, download-start and
   * download-complete topics, in the order declared here.
   */
  private DeviceEventListener runLevelChangedListener = new DeviceEventForwarder(this);
  private DeviceEventListener rulesUpdatedListener = new DetectionEventListener(this);
  private DeviceEventListener downloadStartListener = new BoundEventListener(this);
  private DeviceEventListener downloadCompleteListener = new EventListenerAdapter(this);
  /**
   * Set by `start` after the first rule update check, and cleared by `stop`. It keeps a second
   * `start` from enabling events and adding the watch rule again.
   */
  private boolean started = false;

  /**
   * Casts to the database `Threat` model, so any other `Threat` implementation throws
   * `ClassCastException`. A threat missing its UUID, internal name or trigger is logged and
   * skipped. Otherwise ZDD is asked to watch it, and a threat.new event carrying the legacy ID and
   * UUID is posted.
   */
  void watchThreatForMitigation(Uri uri, Threat threat) {
    com.prinevia.zdetection.db.model.Threat dynamicThreat =
        (com.prinevia.zdetection.db.model.Threat) threat;
    if (TextUtils.isEmpty(dynamicThreat.getThreatUUID())
        || TextUtils.isEmpty(dynamicThreat.getDynamicInternalName())
        || TextUtils.isEmpty(dynamicThreat.getDynamicTrigger())) {
      ZLog.e(
          "Unable to watch threat for mitigations with DD",
          "uuid",
          dynamicThreat.getThreatUUID(),
          "type",
          dynamicThreat.getThreatType());
      return;
    }
    zdd.addMitigationWatcherForThreat(
        dynamicThreat.getThreatUUID(),
        dynamicThreat.getDynamicInternalName(),
        dynamicThreat.getDynamicTrigger());
    // The new-threat event is posted only after the watcher is registered, and never for the
    // rejected case above.
    ZDeviceEvents.getInstance()
        .submit(
            "com.prinevia.threat.new",
            JSON.put("legacyThreatId", dynamicThreat.getThreatInternalID())
                .and("uuid", dynamicThreat.getThreatUUID())
                .toString());
  }

  /**
   * Parses the forensic JSON first, so a non-object string throws out of the method before
   * anything is sent. Every event carries the internal name, trigger and raw forensic JSON. The
   * type and extra fields depend on the legacy ID. Missing forensic keys fall back to the `opt*`
   * defaults: empty strings and zero unless a default is given.
   */
  private void reportDynamicThreat(
      String internalName, String triggerValue, int legacyThreatID, String forensicJson)
      throws JSONException {
    JSONObject forensicInfo = new JSONObject(forensicJson);
    ZipsZcloud.zEventThreatDetected.Builder detectedThreatBuilder =
        ZipsZcloud.zEventThreatDetected.newBuilder()
            .setDynamicInternalName(internalName)
            .setDynamicTrigger(triggerValue)
            .setDynamicForensicJson(forensicJson);
    logDynamicDetection(
        "Reporting dynamic threat as " + legacyThreatID + " with forensics " + forensicJson);
    // Fixed legacy IDs map to cloud threat types here. For example, ID 35 becomes SSL_MITM and
    // copies the SslMitmContent and SslMitmCertificate strings.
    switch (legacyThreatID) {
      case 35:
        detectedThreatBuilder
            .setType(ZipsZcloud.threat_type.SSL_MITM.ordinal())
            .setSslMitmContent(forensicInfo.optString("SslMitmContent", ""))
            .setSslMitmCertificate(forensicInfo.optString("SslMitmCertificate", ""));
        break;
      case 39:
        detectedThreatBuilder
            .setType(ZipsZcloud.threat_type.DEVICE_ROOTED.ordinal())
            .setJsonJailbreakReasons(forensicInfo.optString("Reasons", ""));
        break;
      // ID 37 copies the same Reasons string into both the jailbreak-reasons and the
      // system-tampering-reasons fields.
      case 37:
        detectedThreatBuilder
                .setType(ZipsZcloud.threat_type.SYSTEM_TAMPERING.ordinal())
                .setJsonJailbreakReasons(forensicInfo.optString("Reasons", ""))
                .setSystemTamperingReasons(forensicInfo.optString("Reasons", ""));
        break;
      // IDs 9 and 72 build the same host-attack block holding the suspected URL and differ only in
      // the type set.
      case 9:
        detectedThreatBuilder
            .setType(ZipsZcloud.threat_type.MALICIOUS_WEBSITE.ordinal())
            .setHostAttack(
                ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder()
                    .setSuspectedUrl(forensicInfo.optString("SuspectedUrl", "")));
        break;
      case 72:
        detectedThreatBuilder
            .setType(ZipsZcloud.threat_type.MALICIOUS_WEBSITE_OPENED.ordinal())
            .setHostAttack(
                ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder()
                    .setSuspectedUrl(forensicInfo.optString("SuspectedUrl", "")));
        break;
      // Malware result. `optBoolean` returns false when Downloaded is absent, so the category is
      // INSTALLED unless Downloaded is true. The risk scale defaults to 5 and the detection is
      // always marked local.
      case 13:
        {
          ZipsZcloud.zEventThreatDetected.zHostAttack.Builder hostAttack =
              ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder()
                  .setFilename(forensicInfo.optString("Filename", ""))
                  .setFileHash(forensicInfo.optString("FileHash", ""))
                  .setMalwareScanCategory(
                      forensicInfo.optBoolean("Downloaded")
                          ? ZipsZcloud.ScanCategory.DOWNLOADED
                          : ZipsZcloud.ScanCategory.INSTALLED)
                  .setMalwareRiskScale(forensicInfo.optInt("MalwareRiskScale", 5))
                  .setProcess(forensicInfo.optString("Process", ""))
                  .setDetectedLocally(true)
                  .setMalwareThreatName(forensicInfo.optString("MalwareThreatName", ""))
                  .setApplication(forensicInfo.optString("Application", ""));
          // When present, MalwareMatches must be an array of objects, or
          // `getJSONArray`/`getJSONObject` throws and no event is sent. A match without Score is
          // recorded as 5.0.
          if (forensicInfo.has("MalwareMatches")){
            JSONArray matches = forensicInfo.getJSONArray("MalwareMatches");
            for (int i = 0; i < matches.length(); i++) {
              hostAttack.addMalwareMatches(
                      ZipsZcloud.zEventThreatDetected.zHostAttack.zMalwareMatch.newBuilder()
                              .setName(matches.getJSONObject(i).optString("Name", ""))
                              .setScore((float)matches.getJSONObject(i).optDouble("Score", 5)).build()
              );
            }
          }
          detectedThreatBuilder
              .setType(ZipsZcloud.threat_type.APK_SUSPECTED.ordinal())
              .setInstallerSource(forensicInfo.optString("InstallerSource", ""))
              .setHostAttack(hostAttack)
              .setCogitoIsMalware((float) forensicInfo.optDouble("CogitoScore", 0))
              .setCogitoAttributes(forensicInfo.optString("CogitoAttributes", ""));
          // Each CogitoFamily entry adds one family score in array order. A missing family gives
          // an empty string and a missing score gives 0.
          if (forensicInfo.has("CogitoFamily")){
            JSONArray scores = forensicInfo.getJSONArray("CogitoFamily");
            for (int i = 0; i < scores.length(); i++) {
              JSONObject so = scores.getJSONObject(i);
              detectedThreatBuilder.addCogitoFamilyScores(
                      ZipsZcloud.zEventThreatDetected.cogito_family_score.newBuilder()
                              .setFamily(so.optString("family", ""))
                              .setScore((float) so.optDouble("score", 0)).build()
              );
            }
          }
        }
        break;
      case 14:
        detectedThreatBuilder
                .setType(ZipsZcloud.threat_type.SSL_STRIP.ordinal())
                .setSslStripReply(forensicInfo.optString("SslStripReply", ""));
        break;
      // IDs 15, 16 and 17 share one shape: the before and after IPs go into the
      // proxy-configuration block, and only the type differs.
      case 15:
        {
          detectedThreatBuilder
              .setType(ZipsZcloud.threat_type.PROXY_CHANGE.ordinal())
              .setProxyConf(
                  ZipsZcloud.zEventThreatDetected.IpAddressChange.newBuilder()
                      .setIpBefore(forensicInfo.optString("IpBefore", ""))
                      .setIpAfter(forensicInfo.optString("IpAfter", "")));
          break;
        }
      case 16:
        detectedThreatBuilder
            .setType(ZipsZcloud.threat_type.GATEWAY_CHANGE.ordinal())
            .setProxyConf(
                ZipsZcloud.zEventThreatDetected.IpAddressChange.newBuilder()
                    .setIpBefore(forensicInfo.optString("IpBefore", ""))
                    .setIpAfter(forensicInfo.optString("IpAfter", "")));
        break;
      case 17:
        detectedThreatBuilder
            .setType(ZipsZcloud.threat_type.DNS_CHANGE.ordinal())
            .setProxyConf(
                ZipsZcloud.zEventThreatDetected.IpAddressChange.newBuilder()
                    .setIpBefore(forensicInfo.optString("IpBefore", ""))
                    .setIpAfter(forensicInfo.optString("IpAfter", "")));
        break;
      // ID 23 reads the hash from the key "Filehash" and puts "Filename" into the full-path field,
      // always tagged as a system-file change.
      case 23:
        detectedThreatBuilder
            .setType(ZipsZcloud.threat_type.FILES_SYSTEM_CHANGED.ordinal())
            .setFileSystemChange(
                ZipsZcloud.zEventThreatDetected.FileSystemChange.newBuilder()
                    .setChangeType(
                        ZipsZcloud.zEventThreatDetected.FileSystemChange.type.SYSTEM_FILE)
                    .setEvent(forensicInfo.optString("Event", ""))
                    .setFileHash(forensicInfo.optString("Filehash", ""))
                    .setFullPath(forensicInfo.optString("Filename", "")));
        break;
      // Enum ordinals are not compile-time constants, so they can't be case labels and are tested
      // with if/else instead.
      default:
        // these IDs are compared against enum ordinals, so they are checked before the rest
        if (legacyThreatID == ZipsZcloud.threat_type.RUNNING_AS_ROOT.ordinal()) {
          detectedThreatBuilder
              .setType(ZipsZcloud.threat_type.RUNNING_AS_ROOT.ordinal())
              .setHostAttack(
                  ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder()
                      .setProcess(forensicInfo.optString("Process", ""))
                      .setDetectedLocally(true));
        } else if (legacyThreatID == ZipsZcloud.threat_type.ABNORMAL_PROCESS_ACTIVITY.ordinal()) {
          detectedThreatBuilder
              .setType(ZipsZcloud.threat_type.ABNORMAL_PROCESS_ACTIVITY.ordinal())
              .setHostAttack(
                  ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder()
                      .setProcess(forensicInfo.optString("Process", ""))
                      .setDetectedLocally(true));
        } else {
          // Legacy IDs not handled by the outer switch or by the two ordinal tests are mapped
          // here.
          switch (legacyThreatID) {
            case 25:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.UNKNOWN_SOURCES_ON.ordinal());
              break;
            case 4:
              // The attacker IP and MAC go with ARP tables parsed from ArpTableBefore and
              // ArpTableAfter; a missing array yields an empty table.
              detectedThreatBuilder
                  .setType(ZipsZcloud.threat_type.ARP_MITM.ordinal())
                  .setNetworkThreat(
                      ZipsZcloud.zEventThreatDetected.zNetworkAttack.newBuilder()
                          .setAttackerIp(forensicInfo.optString("AttackerIp", ""))
                          .setAttackerMac(forensicInfo.optString("AttackerMac", ""))
                          .setArpTableBefore(
                              ZipsZcloud.ArpTable.newBuilder()
                                  .addAllTable(parseArpTable(forensicInfo.optJSONArray("ArpTableBefore")))
                                  .build())
                          .setArpTableAfter(
                              ZipsZcloud.ArpTable.newBuilder()
                                  .addAllTable(parseArpTable(forensicInfo.optJSONArray("ArpTableAfter")))
                                  .build()));
              break;
            case 36:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.NETWORK_HANDOFF.ordinal())
                      .setNetworkThreat(
                              ZipsZcloud.zEventThreatDetected.zNetworkAttack.newBuilder()
                                      .setAttackerIp(forensicInfo.optString("AttackerIp", ""))
                                      .setAttackerMac(forensicInfo.optString("AttackerMac", "")));
              break;
            case 38:
              // IDs 38 and 65 both copy BSSID, SSID and Frequency (default 0.0) into an
              // access-point entry under different types.
              detectedThreatBuilder
                      .setType(ZipsZcloud.threat_type.ROGUE_ACCESS_POINT.ordinal())
                      .setRogueAccessPoint(ZipsZcloud.AccessPointEntry.newBuilder()
                              .setBSSID(forensicInfo.optString("BSSID", ""))
                              .setSSID(forensicInfo.optString("SSID", ""))
                              .setFrequency(forensicInfo.optDouble("Frequency", 0.0)));
              break;
            case 44:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.USB_DEBUGGING_ON.ordinal());
              break;
            case 47:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.DEVELOPER_OPTIONS_ON.ordinal());
              break;
            case 49:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.ENCRYPTION_NOT_ENABLED.ordinal());
              break;
            case 50:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.PASSCODE_NOT_ENABLED.ordinal());
              break;
            case 61:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.SELINUX_DISABLED.ordinal());
              break;
            case 65:
              detectedThreatBuilder
                      .setType(ZipsZcloud.threat_type.ROGUE_ACCESS_POINT_NEARBY.ordinal())
                      .setRogueAccessPoint(ZipsZcloud.AccessPointEntry.newBuilder()
                              .setBSSID(forensicInfo.optString("BSSID", ""))
                              .setSSID(forensicInfo.optString("SSID", ""))
                              .setFrequency(forensicInfo.optDouble("Frequency", 0.0)));
              break;
            case 66:
              // `subsequentThreat` becomes true when the current BSSID equals the one stored at
              // the previous ID-66 report. For example, two reports on the same network give false
              // and then true. The current value is stored before the event is built.
              String currentBSSID = WifiHelper.getCurrentBSSID(context);
              boolean wifiChanged = lastWifiBssid.equals(currentBSSID);
              lastWifiBssid = currentBSSID;
              detectedThreatBuilder
                      .setType(ZipsZcloud.threat_type.UNSECURED_WIFI_NETWORK.ordinal())
                      .setSubsequentThreat(wifiChanged);
              break;
            case 67:
              detectedThreatBuilder
                  .setType(ZipsZcloud.threat_type.CAPTIVE_PORTAL.ordinal())
                  .setCaptivePortalBefore(forensicInfo.optString("CaptivePortalBefore", ""))
                  .setCaptivePortalAfter(forensicInfo.optString("CaptivePortalAfter", ""));
              break;
            case 68:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.TRACEROUTE_MITM.ordinal())
                      .setBaselineTraceroute(forensicInfo.optString("BaselineTraceroute", ""))
                      .setMitmTraceroute(forensicInfo.optString("MitmTraceroute", ""));
              break;
            case 70:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.ANDROID_COMPATIBILITY_TESTING.ordinal())
                      .setAndroidCompatibilityCheckResponse(forensicInfo.optString("AndroidCompatibilityCheckResponse",""));
              break;
            case 71:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.ANDROID_BASIC_INTEGRITY.ordinal())
                      .setAndroidCompatibilityCheckResponse(forensicInfo.optString("AndroidCompatibilityCheckResponse",""));
              break;
            case 75:
              detectedThreatBuilder
                      .setType(ZipsZcloud.threat_type.APP_TAMPERING.ordinal())
                      .setAppTamperingReasons(forensicInfo.optString("Reasons", ""));
            break;
            case 76: // SIDELOADED APP
              detectedThreatBuilder
                      .setType(ZipsZcloud.threat_type.SIDELOADED_APP.ordinal())
                      .setInstallerSource(forensicInfo.optString("InstallerSource", ""))
                      .setSideloadedAppDeveloper(forensicInfo.optString("SideloadedAppDeveloper", ""))
                      .setSideloadedAppFilehash(forensicInfo.optString("SideloadedAppFilehash", ""))
                      .setSideloadedAppName(forensicInfo.optString("SideloadedAppName", ""))
                      .setSideloadedAppPackage(forensicInfo.optString("SideloadedAppPackage", ""));
              break;
            case 79:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.DANGERZONE_CONNECTED.ordinal());
              break;
            case 80:
              detectedThreatBuilder
                      .setType(ZipsZcloud.threat_type.DANGERZONE_NEARBY.ordinal())
                      .setDangerzoneNearbyWifi(forensicInfo.optString("DangerzoneNearbyWifi",""));
              break;
            case 84:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.GOOGLE_PLAY_PROTECT_DISABLED.ordinal());
              break;
            case 85:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED.ordinal());
              break;
            case 86:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.OVER_THE_AIR_UPDATES_DISABLED.ordinal());
              break;
            case 87:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.ALWAYS_ON_VPN_APP_SET.ordinal());
              break;
            case 95:
              // IDs 95 and 96 both attach the app package name and file hash, differing only in
              // type.
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.DEVICE_ADMIN_ENABLED_APP.ordinal())
                      .setAppPackageName(forensicInfo.optString("AppPackageName", ""))
                      .setAppFilehash(forensicInfo.optString("AppFilehash", ""));
              break;
            case 96:
              detectedThreatBuilder.setType(ZipsZcloud.threat_type.ACCESSIBILITY_ENABLED_APP.ordinal())
                      .setAppPackageName(forensicInfo.optString("AppPackageName", ""))
                      .setAppFilehash(forensicInfo.optString("AppFilehash", ""));
              break;
            default:
              // These two ordinal-based types read the singular key "Reason", unlike the "Reasons"
              // key used by other cases.
              if (legacyThreatID == ZipsZcloud.threat_type.DEBUG_ENABLED_APK.ordinal()) {
                detectedThreatBuilder.setType(ZipsZcloud.threat_type.DEBUG_ENABLED_APK.ordinal())
                        .setSystemTamperingReasons(forensicInfo.optString("Reason", ""));
              } else if (legacyThreatID == ZipsZcloud.threat_type.DEVICE_EMULATOR.ordinal()) {
                detectedThreatBuilder.setType(ZipsZcloud.threat_type.DEVICE_EMULATOR.ordinal())
                        .setSystemTamperingReasons(forensicInfo.optString("Reason", ""));
              } else {
                // Fallback for any unmapped ID. Negative IDs become the DYNAMIC_THREAT ordinal,
                // while a non-negative unknown ID is sent as its own number. For example, -1 maps
                // to DYNAMIC_THREAT and 200 stays 200.
                logDynamicDetection("Reporting dynamic threat as dynamic threat - unrecognized threat type : " + legacyThreatID);
                if (legacyThreatID < 0) {
                  legacyThreatID = ZipsZcloud.threat_type.DYNAMIC_THREAT.ordinal();
                }
                detectedThreatBuilder.setType(legacyThreatID);
                // Each non-null entry of the optional children array is added as a child threat
                // UUID in order; null entries are skipped.
                if (forensicInfo.has("children")) {
                  JSONArray childThreatIDs = forensicInfo.getJSONArray("children");
                  for (int i = 0; i < childThreatIDs.length(); i++) {
                    if (!childThreatIDs.isNull(i)) {
                      String childUuid = childThreatIDs.optString(i, null);
                      if (childUuid != null) {
                        detectedThreatBuilder.addChildThreatUuids(childUuid);
                      }
                    }
                  }
                }
              }
              break;
          }
        }
        break;
    }
    // The finished threat is wrapped in an IPS event and sent under the threat-detected event
    // name; this is the only send in the method.
    ZipsZcloud.zEventThreatDetected detectedThreat = detectedThreatBuilder.build();
    ZipsZcloud.zIPSEvent ipsEvent =
        ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected(detectedThreat).build();
    Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, ipsEvent);
  }

  /**
   * Queues a `ThreatEventTask` holding only the payload; it runs after any tasks already queued on
   * the single worker thread.
   */
  final void submitThreatEvent(String topic, final String payload, ZDeviceEventsCallback callback) {
    this.executor.submit(new ThreatEventTask(payload));
  }

  /**
   * Reads "updatedDate" with a fixed US-locale pattern that treats the trailing Z as a literal
   * character. A missing key or a parse failure leaves the stored malware update date unchanged.
   */
  private void updateMalwareDate(JSONObject config) {
    try {
      SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
      Date date = parser.parse(config.getString("updatedDate"));
      if (date != null) {
        // Stored as milliseconds since the epoch.
        ZipsStatistics.setStat("STAT_MALWARE_UPDATE_DATE", date.getTime());
      }
    } catch (Exception e) {
    }
  }

  /**
   * Unlike `watchThreatForMitigation`, this posts the mitigated event without checking for an
   * empty UUID. It still casts to the database model.
   */
  static void watchThreatNotifyMitigated(Uri uri, Threat threat) {
    com.prinevia.zdetection.db.model.Threat dynamicThreat =
        (com.prinevia.zdetection.db.model.Threat) threat;
    ZDeviceEvents.getInstance()
        .submit(
            "com.prinevia.threat.mitigated",
            JSON.put("legacyThreatId", dynamicThreat.getThreatInternalID())
                .and("uuid", dynamicThreat.getThreatUUID())
                .toString());
  }

  /**
   * Logs through the download-begin channel with a "Downloaded" prefix, so starts and completions
   * appear in one log stream.
   */
  private static void logDownloadComplete(String contents) {
    ZDetectionInternal.getDebugLogger().logDownloadBeginEvent("Downloaded : " + contents);
  }

  /**
   * All six keys are required; if any is missing or mistyped the method returns before statistics
   * are touched. An empty error string logs the triggered flag with forensics, and otherwise the
   * error is logged without forensics.
   */
  static void handleRuleRunComplete(String data) {
    String internalName;
    int timeTakenMs;
    try {
      JSONObject result = new JSONObject(data);
      internalName = result.getString("internalName");
      String forensicJson = result.getString("forensicJson");
      String error = result.getString("error");
      boolean isMitigation = result.getBoolean("isMitigation");
      boolean triggered = result.getBoolean("triggered");
      timeTakenMs = result.getInt("timeTaken");
      if (TextUtils.isEmpty(error)) {
        ZDetectionInternal.getDebugLogger()
            .logRuleResultEvent(
                internalName + " : " + triggered + (isMitigation ? "(Mitigation)" : ""),
                forensicJson);
      } else {
        ZDetectionInternal.getDebugLogger()
            .logRuleResultEvent(
                internalName + " error : " + (isMitigation ? "(Mitigation)" : "") + error, null);
      }
    } catch (JSONException e1) {
      return;
    }
    ZLog.d(
        "dynamicRuleRunCompleteCallback",
        "internalName",
        internalName);
    // Statistics are kept as one JSON string; if the stored value does not parse, counting
    // restarts from an empty object.
    JSONObject stats;
    try {
      stats = new JSONObject(ZipsStatistics.getStat("STAT_RULE_STATS"));
    } catch (JSONException e) {
      stats = new JSONObject();
    }
    try {
      if (!stats.has("runtimes")) {
        stats.put("runtimes", new JSONObject());
      }
      if (!stats.has("runcounts")) {
        stats.put("runcounts", new JSONObject());
      }
      JSONObject runtimes = stats.getJSONObject("runtimes");
      JSONObject runCount = stats.getJSONObject("runcounts");
      // The runtime is a running total per rule name. For example, a stored 120 plus a new 30
      // saves 150, and the run count goes from absent to 1, then 2 on the next run.
      long newRuntime = timeTakenMs;
      if (runtimes.has(internalName)) {
        newRuntime += runtimes.optLong(internalName);
      }
      runtimes.put(internalName, newRuntime);
      if (!runCount.has(internalName)) {
        runCount.put(internalName, 1);
      } else {
        long count = runCount.getLong(internalName);
        count++;
        runCount.put(internalName, count);
      }
      // The whole statistics object is written back, so both maps are saved together.
      ZipsStatistics.setStat("STAT_RULE_STATS", stats.toString());
    } catch (JSONException e) {
    }
  }

  /**
   * Logs a rule start only when both internalName and isMitigation parse; otherwise nothing is
   * logged.
   */
  private static void logRuleBegin(String contents) {
    try {
      JSONObject result = new JSONObject(contents);
      String internalName = result.getString("internalName");
      boolean isMitigation = result.getBoolean("isMitigation");
      ZDetectionInternal.getDebugLogger()
          .logRuleBeginEvent(internalName + " : Start " + (isMitigation ? "(Mitigation)" : ""));
    } catch (JSONException e) {
    }
  }

  /**
   * Only events from the installed-apps malware rule reach the scan log, trimmed of surrounding
   * whitespace.
   */
  private static void logScanEvent(String ruleName, String event) {
    if (ruleName.equals("zmalware_installed_apps")) {
      ZDetectionInternal.getDebugLogger().logScanEvent(event.trim());
    }
  }

  private static void logDynamicDetection(String message) {
    ZLog.i("DynamicDetection: " + message);
  }

  /**
   * Package-level entry points that delegate to the private loggers, so the listener and task
   * classes can call them.
   */
  static void logDownloaded(String contents) {
    logDownloadComplete(contents);
  }

  static void logScanEventForRule(String contents, String event) {
    logScanEvent(contents, event);
  }

  static void logRuleStarted(String contents) {
    logRuleBegin(contents);
  }

  static void logDownloadStart(String contents) {
    ZDetectionInternal.getDebugLogger().logDownloadBeginEvent("Downloading : " + contents);
  }

  /**
   * Queues a `DownloadEventTask` with the payload on the shared worker.
   */
  final void submitDownloadEvent(String topic, final String payload, ZDeviceEventsCallback callback) {
    this.executor.submit(new DownloadEventTask(payload));
  }

  /**
   * Queues a `MessageRunnable` with the payload on the shared worker.
   */
  final void submitScanEvent(String topic, final String payload, ZDeviceEventsCallback callback) {
    this.executor.submit(new MessageRunnable(payload));
  }

  /**
   * Always adds the embedded assets URL first, then the URLs stored for the current run level.
   */
  private synchronized void updateZddUrls() {
    zdd.addUrlForMonitoring("assets://zembed", "ZEMBED_KEY_PLACEHOLDER");
    long level = ZipsStatistics.getLStat("STAT_DYNAMIC_RUNLEVEL");
    // run level 3 is QA, run level 1 is production
    if (level == 3L && Version.IS_RELEASE_VER.booleanValue()) {
      ZipsStatistics.setStat("STAT_DYNAMIC_RUNLEVEL", 1L);
      ZDetectionInternal.logEvent(
          ZLogLevel.WARNING,
          "ZDD was set in QA mode, but this is not a QA build. Changing to ZDD Production.");
      level = 1L;
    }
    String urls = ZipsStatistics.getStat("STAT_DYNAMIC_CONF");
    if (!TextUtils.isEmpty(urls)) {

      // The stored config is decoded with the same config value that `updateDynamicConfig` encodes
      // with, so the two must use the same key.
      String decodedUrlJson = XorCipher.decode(urls,  ZIAPInterface.getConfigValue("EncryptedThreatCursor:s"));
      try {
        JSONObject configJson = new JSONObject(decodedUrlJson);
        // Run level 3 selects "qa" and 2 selects "beta"; any other value, including 1 or an unset
        // 0, selects "prod".
        JSONArray levelUrls =
            configJson.getJSONArray(level == 3L ? "qa" : level == 2L ? "beta" : "prod");
        for (int i = 0; i < levelUrls.length(); i++) {
          JSONObject zddUrl = levelUrls.getJSONObject(i);
          // A fixed URL prefix is swapped for another before monitoring; URLs without that prefix
          // pass through unchanged.
          String url =
              zddUrl
                  .getString("url")
                  .replace("https://s3.amazonaws.com/com.example.us-east-1.gts/", "https://cdn.vendor.example/");
          String key = zddUrl.getString("key");
          // A JSON error partway through stops the loop, but URLs already added stay monitored.
          zdd.addUrlForMonitoring(url, key);
        }
      } catch (JSONException e) {
      }
    } else {
      ZLog.d("No ZDD Urls available");
    }
  }

  /**
   * Queues a `StringArgRunnable` built from this manager and the event topic.
   */
  final void submitAppEvent(String topic, final String payload, ZDeviceEventsCallback callback) {
    this.executor.submit(new StringArgRunnable(this, topic));
  }

  /**
   * Queues a `StatusEventTask` with this manager and the payload.
   */
  final void submitStatusEvent(String topic, final String payload, ZDeviceEventsCallback callback) {
    this.executor.submit(new StatusEventTask(this, payload));
  }

  /**
   * Queues a `CleanupRunnable` for this manager; the payload is not handed to it.
   */
  final void submitRuleEvent(String topic, final String payload, ZDeviceEventsCallback callback) {
    this.executor.submit(new CleanupRunnable(this));
  }

  /**
   * Queues a `RuleResultEventTask` with this manager and the payload.
   */
  final void submitRuleResultEvent(
      String topic, final String payload, ZDeviceEventsCallback callback) {
    this.executor.submit(new RuleResultEventTask(this, payload));
  }

  /**
   * Queues a `PayloadTask` with the payload on the shared worker.
   */
  final void submitMitigationEvent(String topic, final String payload, ZDeviceEventsCallback callback) {
    this.executor.submit(new PayloadTask(payload));
  }

  /**
   * Builds one text block from ZDD's rule list. A blocked rule appears as "name:version: reason";
   * an allowed rule appears as "name:version: Active", followed by a tab-indented "title:version"
   * line for each threat definition file. Any JSON error aborts before the block is logged.
   */
  final void logActiveRules() {

    try {
      JSONArray rulesList = new JSONArray(zdd.getAllRulesAsJson());
      StringBuilder logMessage = new StringBuilder();

      for (int ruleIdx = 0; ruleIdx < rulesList.length(); ruleIdx++) {
        JSONObject ruleJson = rulesList.getJSONObject(ruleIdx);
        String internalName = ruleJson.getString("internalName");
        int version = ruleJson.getInt("version");
        JSONArray threatDefs = ruleJson.optJSONArray("threatDefinitionFiles");
        if (!ruleJson.getBoolean("isRuleAllowedToRun")) {
          logMessage
                  .append(internalName)
                  .append(":")
                  .append(version)
                  .append(": ")
                  .append(ruleJson.getString("isRuleAllowedToRun_Reason"))
                  .append("\n");
        } else {
          logMessage.append(internalName).append(":").append(version).append(": Active\n");
          if (threatDefs != null && threatDefs.length() > 0) {
            for (int threatDefIdx = 0; threatDefIdx < threatDefs.length(); threatDefIdx++) {
              JSONObject threatDefJson = threatDefs.getJSONObject(threatDefIdx);
              String title = threatDefJson.getString("title");
              int tdVersion = threatDefJson.getInt("version");
              logMessage.append("\t").append(title).append(":").append(tdVersion).append("\n");
            }
          }
        }

        // The malware date is refreshed from this rule's JSON whether or not the rule is allowed
        // to run.
        if (internalName.equals("zmalware_installed_apps")) {
          updateMalwareDate(ruleJson);
        }
      }
      ZDetectionInternal.getDebugLogger().logActiveRuleEvent(logMessage.toString());

    } catch (JSONException e) {

      e.printStackTrace();
    }
  }

  /**
   * All four keys must parse, or the method returns without logging or reporting.
   */
  final void handleDynamicThreatCallback(String data) {
    int legacyThreatID = 0;
    String internalName = "";
    String triggerValue = "";
    String forensicJson = "";
    ZLog.d("dynamicThreatCallback", data);

    try {
      JSONObject jsonObject = new JSONObject(data);

      legacyThreatID = jsonObject.getInt("legacyThreatId");
      internalName = jsonObject.getString("internalName");
      triggerValue = jsonObject.getString("triggerValue");
      forensicJson = jsonObject.getString("forensicJson");

      // negative legacy IDs are matched against threat type 98
      int threatTypeID = legacyThreatID < 0 ? 98 : legacyThreatID;

      // A threat counts as already reported only when an active threat of the looked-up type
      // matches both the internal name and the trigger. The same rule with a new trigger is
      // reported again.
      for (com.prinevia.zdetection.db.model.Threat t :
          ThreatUtil.getActiveThreats(ThreatType.getThreatType(threatTypeID))) {
        if (internalName.equals(t.getDynamicInternalName())
                && triggerValue.equals(t.getDynamicTrigger())) {
          ZLog.d(
              "Already reported this threat",
              "internalName",
              internalName,
              "triggerValue",
              triggerValue,
              "existingThreatType",
              t.getThreatType(),
              "existingThreatID",
              t.getThreatUUID());
          return;
        }
      }
    } catch (JSONException ex) {
      return;
    }

    // This is logged before reporting, so it appears even if building the event then throws.
    ZDetectionInternal.getDebugLogger()
        .logRuleResultEvent(internalName +" : sent threat event" , forensicJson);

    try {
      // Errors while building the event are swallowed, so a bad forensic payload drops that one
      // report.
      reportDynamicThreat(internalName, triggerValue, legacyThreatID, forensicJson);
    } catch (JSONException e) {
    }
  }

  /**
   * Looks up the stored threat by the "threatID" key. An unknown ID only logs; a known one is
   * logged and marked mitigated with the manager's context.
   */
  final void handleThreatMitigated(String data) {
    JSONObject jsonObject;
    try {
      ZLog.d("dynamicThreatMitigationCallback", data);
      jsonObject = new JSONObject(data);
      String threatID = jsonObject.getString("threatID");
      com.prinevia.zdetection.db.model.Threat threat = ThreatUtil.getThreat(this.context, threatID);
      if (threat == null) {
        ZDetectionInternal.getDebugLogger().logRuleResultEvent("Mitigated " +threatID +" but threat not found", null);
        return;
      }

      ZDetectionInternal.getDebugLogger().logRuleResultEvent("Mitigated " +threatID +" : "+ threat.getDynamicInternalName(), null);

      threat.setMitigated(context);

    } catch (JSONException ex) {
      return;
    }
  }

  /**
   * Does nothing before `initialize` or after `stop`. It clears ZDD's stored URLs before
   * reloading, so the monitored set is rebuilt from the current config rather than added to.
   */
  final void onZddEvent(String data) {
    ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "ZDD event : " + data);
    if (this.zdd != null) {
      zdd.clearStoredUrls();
      updateZddUrls();
    }
  }

  /**
   * Returns null whenever the engine is not initialized.
   */
  public JSONObject getLangJson(int resId, String lang) {
    JSONObject resultObj = null;
    if (zdd != null) {
      resultObj = zdd.getLangJson(resId, lang);
    }
    return resultObj;
  }

  /**
   * First replays every active threat through the threat callback with a null URI and runs
   * `handleExistingThreat` on it, then registers both callbacks.
   */
  void registerThreatCallbacks() {
    for (com.prinevia.zdetection.db.model.Threat t : ThreatUtil.getAllActiveThreats()) {
      threatCallback.onThreat(null, t);
      handleExistingThreat(t);
    }

    ZDetectionInternal.addThreatCallback(threatCallback);
    ZDetectionInternal.addThreatMitigationCallback(threatMitigationCallback);
  }

  /**
   * Does nothing if the engine already exists. Setup must run in this order because the ZDD needs
   * the context, directory and secret, the helper functions need the ZDD, and the URL load and
   * threat replay need both.
   */
  public synchronized void initialize(Context context) {
    logDynamicDetection("initialize()");
    if (zdd != null) {
      logDynamicDetection("\tAlready started.");
      return;
    }

    logDynamicDetection("\tInitializing zDD.");
    try {
      // Failure to build the pinned SSL context is printed and setup continues. `Error` is caught
      // along with the checked exceptions.
      SslContextHolder.sslContext = PinnedCertStore.getInstance().getContext();
    } catch (Error
        | CertificateException
        | IOException
        | KeyStoreException
        | NoSuchAlgorithmException
        | KeyManagementException e) {
      e.printStackTrace();
    }
    this.context = context;
    String databaseDir = context.getFilesDir().getAbsolutePath();
    String secret = ZIAPInterface.getConfigValue("EncryptedThreatCursor:s");
    this.executor = Executors.newSingleThreadExecutor();

    deviceEventHandles.add(
        ZDeviceEvents.getInstance().listen("com.prinevia.zdd.runlevel.changed", runLevelChangedListener));
    deviceEventHandles.add(
        ZDeviceEvents.getInstance().listen("com.prinevia.zdd.download_start", downloadStartListener));
    deviceEventHandles.add(
        ZDeviceEvents.getInstance().listen("com.prinevia.zdd.download_complete", downloadCompleteListener));
    deviceEventHandles.add(
        ZDeviceEvents.getInstance().listen("com.prinevia.zdd.onThreat", this.onThreatListener));
    deviceEventHandles.add(
        ZDeviceEvents.getInstance().listen("com.prinevia.zdd.onThreatMitigated", onThreatMitigatedListener));
    deviceEventHandles.add(
        ZDeviceEvents.getInstance().listen("com.prinevia.zdd.onRuleRunStart", onRuleRunStartListener));
    deviceEventHandles.add(
        ZDeviceEvents.getInstance().listen("com.prinevia.zdd.onRuleRunComplete", onRuleRunCompleteListener));
    deviceEventHandles.add(
        ZDeviceEvents.getInstance().listen("com.prinevia.rules.updated", rulesUpdatedListener));
    // The app's files directory serves as the engine's database directory.
    zdd = new ZDD(context, databaseDir, secret, zddCallback);
    this.ddHelper = new DynamicDetectionFunctions(context);
    this.ddHelper.registerFunctions(zdd);

    updateZddUrls();
    registerThreatCallbacks();
  }

  /**
   * A threat lacking any of the three fields `watchThreatForMitigation` requires is marked
   * mitigated at once, except for the four types listed, which stay active.
   */
  void handleExistingThreat(com.prinevia.zdetection.db.model.Threat threat) {
    if (TextUtils.isEmpty(threat.getThreatUUID())
        || TextUtils.isEmpty(threat.getDynamicInternalName())
        || TextUtils.isEmpty(threat.getDynamicTrigger())) {
      ThreatType t = threat.getThreatType();
      if (t == ThreatType.SYSTEM_TAMPERING
          || t == ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION
          || t == ThreatType.ANDROID_NOT_UPDATED
          || t == ThreatType.OUT_OF_COMPLIANCE_APP) {
        return;
      }

      threat.setMitigated(this.context);
    }
  }

  /**
   * A null table yields an empty list. Every entry must have string "ip" and "mac" keys, or the
   * exception ends the whole report.
   */
  private static List<ZipsZcloud.ArpTable.Entry> parseArpTable(JSONArray table)
      throws JSONException {
    List<ZipsZcloud.ArpTable.Entry> all = new ArrayList<>();
    for (int i = 0; table != null && i < table.length(); i++) {
      JSONObject entry = table.getJSONObject(i);
      all.add(
          ZipsZcloud.ArpTable.Entry.newBuilder()
              .setIp(entry.getString("ip"))
              .setMac(entry.getString("mac"))
              .build());
    }

    return all;
  }

  /**
   * An empty list is ignored, keeping the previously saved config. Otherwise URLs are grouped into
   * qa, beta and prod arrays, encoded, saved, and reloaded into the engine if it exists.
   */
  synchronized void updateDynamicConfig(List<ZipsZcloud.zDynamicThreatUrl> urls) {
    try {
      if (urls.isEmpty()) {
        ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Got empty DD config from vpc - ignoring");
        return;
      }
      ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Got new DD config from vpc");
      JSONObject all = new JSONObject();
      JSONArray q = new JSONArray();
      JSONArray b = new JSONArray();
      JSONArray p = new JSONArray();
      for (ZipsZcloud.zDynamicThreatUrl u : urls) {
        JSONObject u_obj = new JSONObject();
        u_obj.put("url", u.getUrl());
        u_obj.put("key", u.getKey());
        // URLs with any level other than QA, PROD or BETA are left out of the saved config.
        switch (u.getLevel()) {
          case QA:
            {
              q.put(u_obj);
              break;
            }
          case PROD:
            {
              p.put(u_obj);
              break;
            }
          case BETA:
            {
              b.put(u_obj);
            }
        }
      }
      all.put("qa", q);
      all.put("beta", b);
      all.put("prod", p);

      ZipsStatistics.setStat(
          "STAT_DYNAMIC_CONF", XorCipher.encode(all.toString(), ZIAPInterface.getConfigValue("EncryptedThreatCursor:s")));
      ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Saved new DD config from vpc. urls:" + urls.size());
      // When the engine is not yet created, the saved config is picked up by `updateZddUrls`
      // during `initialize`.
      if (zdd != null) {
        updateZddUrls();
      }
    } catch (JSONException e) {
    }
  }

  /**
   * Initializes on demand. Only the first `start` after `initialize` or `stop` checks for rule
   * updates, enables Android events and adds the installed-apps malware watch rule.
   */
  public synchronized void start(Context context) {
    logDynamicDetection("start()");
    if (zdd == null) {
      initialize(context);
    }

    if (!started) {
      this.zdd.checkRulesForUpdates();
      this.zdd.enableAndroidEvents();
      zdd.addWatchRule("zmalware_installed_apps");
      started = true;
    } else {
      logDynamicDetection("\tAlready started.");
    }
  }

  /**
   * Does nothing if not initialized. It removes callbacks and listeners before stopping the
   * engine, so no new events reach a stopping instance. The context and last BSSID are kept.
   */
  public synchronized void stop() {
    logDynamicDetection("stop()");
    if (zdd != null) {
      started = false;

      ZDetectionInternal.removeThreatCallback(threatCallback);
      ZDetectionInternal.removeThreatMitigationCallback(threatMitigationCallback);

      for (ListenerHandle handle : deviceEventHandles) {
        ZDeviceEvents.getInstance().unlisten(handle);
      }
      deviceEventHandles.clear();

      zdd.disableAndroidEvents();
      zdd.stop();

      // `shutdown` lets queued tasks finish but accepts no new ones. Nulling the executor means
      // submit calls need a fresh `initialize`.
      executor.shutdown();
      executor = null;
      zdd = null;
      ddHelper = null;
    }
  }
}
