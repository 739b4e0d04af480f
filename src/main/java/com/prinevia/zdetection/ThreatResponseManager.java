package com.prinevia.zdetection;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.events.SeverityMapper;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the threat-response settings (TRM) the cloud sends: per threat type its severity, its
 * text in the device language and the responses to apply, and where commands are polled. Types
 * the TRM does not name keep their default severity. The last TRM is kept in preferences and
 * loaded again at start.
 */
public class ThreatResponseManager {

    private static final String PREFS = "threat_responses";
    private static final String KEY_TRM = "trm";

    private static final Set<ThreatType> APPLICATION_TYPES = new HashSet<>(Arrays.asList(
            ThreatType.EMAIL_SUSPECTED, ThreatType.FILE_SUSPECTED, ThreatType.APK_SUSPECTED,
            ThreatType.SUSPICIOUS_SMS, ThreatType.BENEVOLENT_PENTESTING_APP, ThreatType.SUSPICIOUS_IPA,
            ThreatType.TEST_THREAT_MALICIOUS_APP, ThreatType.COGITO_APK_DETECTION, ThreatType.SIDELOADED_APP,
            ThreatType.SUSPICIOUS_FILE, ThreatType.FILE_TYPE_MISMATCH, ThreatType.OUT_OF_COMPLIANCE_APP,
            ThreatType.DEVICE_ADMIN_ENABLED_APP, ThreatType.ACCESSIBILITY_ENABLED_APP,
            ThreatType.DEBUG_ENABLED_APK));

    private static final Set<ThreatType> NETWORK_TYPES = new HashSet<>(Arrays.asList(
            ThreatType.TCP_SCAN, ThreatType.UDP_SCAN, ThreatType.IP_SCAN, ThreatType.ARP_SCAN,
            ThreatType.ARP_MITM, ThreatType.SYN_SCAN, ThreatType.MALICIOUS_WEBSITE, ThreatType.ICMP_REDIR_MITM,
            ThreatType.SSL_STRIP, ThreatType.PROXY_CHANGE, ThreatType.GATEWAY_CHANGE, ThreatType.DNS_CHANGE,
            ThreatType.TCP_SCAN6, ThreatType.UDP_SCAN6, ThreatType.IP_SCAN6, ThreatType.ACCESS_POINT_CHANGE,
            ThreatType.SUSPICIOUS_CELLULAR_TOWER_CHANGE, ThreatType.TRAFFIC_TAMPERING,
            ThreatType.ROGUE_CELLULAR_TOWER_MITM, ThreatType.SSL_MITM, ThreatType.NETWORK_HANDOFF,
            ThreatType.ROGUE_ACCESS_POINT, ThreatType.UNCLASSIFIED_CERTIFICATE, ThreatType.INTERNAL_NETWORK_ACCESS,
            ThreatType.TEST_THREAT_ROGUE_SSL, ThreatType.TEST_THREAT_ROGUE_NETWORK,
            ThreatType.SUSPICIOUS_NETWORK_CONNECTION, ThreatType.ROGUE_ACCESS_POINT_NEARBY,
            ThreatType.UNSECURED_WIFI_NETWORK, ThreatType.CAPTIVE_PORTAL, ThreatType.TRACEROUTE_MITM,
            ThreatType.MALICIOUS_WEBSITE_OPENED, ThreatType.ACCESSED_BLOCKED_DOMAIN, ThreatType.TLS_DOWNGRADE,
            ThreatType.DANGERZONE_CONNECTED, ThreatType.DANGERZONE_NEARBY));

    private final SharedPreferences prefs;
    private final Map<Integer, ThreatResponseEntry> entries = new HashMap<>();
    private final Map<Integer, List<ThreatResponse>> responses = new HashMap<>();
    private final Set<Integer> overriddenThreatIds = new HashSet<>();
    private ZipsZcloud.TRMUpdate current = ZipsZcloud.TRMUpdate.getDefaultInstance();

    public ThreatResponseManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_TRM, null);
        if (saved != null) {
            try {
                apply(ZipsZcloud.TRMUpdate.parseFrom(Base64.decode(saved, Base64.NO_WRAP)));
            } catch (Exception e) {
                logMessage("Stored TRM unreadable: " + e);
            }
        }
    }

    private static void logMessage(String message) {
        ZLog.i("ThreatResponseManager: " + message);
    }

    private ThreatResponseEntry getEntry(int threatType) {
        ThreatResponseEntry entry = entries.get(threatType);
        if (entry == null) {
            entry = new ThreatSeverityResolver(threatType);
            entries.put(threatType, entry);
        }
        return entry;
    }

    /**
     * Replaces the settings with those of the TRM and keeps it for the next start.
     */
    public void setThreatResponses(ZipsZcloud.TRMUpdate trmUpdate) {
        apply(trmUpdate);
        prefs.edit().putString(KEY_TRM, Base64.encodeToString(trmUpdate.toByteArray(), Base64.NO_WRAP)).apply();
    }

    private synchronized void apply(ZipsZcloud.TRMUpdate trmUpdate) {
        logMessage("setThreatResponses: " + trmUpdate.getThreatResponsesCount() + " threats");
        current = trmUpdate;
        entries.clear();
        responses.clear();
        overriddenThreatIds.clear();
        for (ZipsZcloud.ThreatResponse threatResponse : trmUpdate.getThreatResponsesList()) {
            int threat = threatResponse.getThreat();
            ThreatResponseEntry entry = getEntry(threat);
            if (threatResponse.hasSeverity()) {
                entry.setThreatSeverity(SeverityMapper.toThreatSeverity(threatResponse.getSeverity()));
                if (entry.getThreatSeverity() == ThreatSeverity.HIDDEN) {
                    overriddenThreatIds.add(threat);
                }
            }
            for (ZipsZcloud.ThreatResponseText text : threatResponse.getTextsList()) {
                entry.addLanguage(text.getLanguageCode(), text.getLocalizedText(), text.getMoreInfoLink(),
                        text.getButtonLabel());
            }
            List<ThreatResponse> list = new ArrayList<>();
            for (ZipsZcloud.response_type response : threatResponse.getResponsesList()) {
                list.add(ThreatResponse.valueOf(response.name()));
            }
            responses.put(threat, list);
        }
    }

    public synchronized ThreatSeverity getThreatSeverity(int threatType) {
        return getEntry(threatType).getThreatSeverity();
    }

    public synchronized boolean isVisible(int threatType) {
        return getEntry(threatType).isVisible();
    }

    /**
     * The responses the TRM attaches to the type; empty when it names none.
     */
    public synchronized List<ThreatResponse> getThreatResponses(int threatType) {
        List<ThreatResponse> list = responses.get(threatType);
        return list != null ? new ArrayList<>(list) : new ArrayList<ThreatResponse>();
    }

    /**
     * The types the TRM sets to HIDDEN: stored threats of these types are not shown.
     */
    public synchronized Collection<Integer> getOverriddenThreatIds() {
        return new ArrayList<>(overriddenThreatIds);
    }

    public ThreatCategory getThreatCategory(int threatType) {
        ThreatType type = ThreatType.getThreatType(threatType);
        if (APPLICATION_TYPES.contains(type)) {
            return ThreatCategory.APPLICATION;
        }
        return NETWORK_TYPES.contains(type) ? ThreatCategory.NETWORK : ThreatCategory.DEVICE;
    }

    /**
     * The TRM's text for the type in the device language, else the type's name.
     */
    public synchronized String getLocalizedString(Context context, int threatType) {
        String text = getEntry(threatType).getLocalizedText();
        return text == null || text.isEmpty() ? ThreatType.getThreatType(threatType).name() : text;
    }

    /**
     * Where the engine asks for queued commands, as the TRM names it ("" when it names none).
     */
    public synchronized String getCommandUrl() {
        return current.getCommandUrl();
    }
}
