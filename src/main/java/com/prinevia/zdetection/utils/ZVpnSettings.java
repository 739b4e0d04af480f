package com.prinevia.zdetection.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The rule commands of the local VPN's zwall: each is a JSON object whose "Type" is a
 * CommandType value. The rules come from the feature flags, the user's whitelist (prefs
 * "zvpn_whitelist"), the cloud's sinkhole settings (prefs "sinkhole_settings"), the
 * STAT_ZPROTECT_* configuration and the app's own servers.
 */
public class ZVpnSettings {

    /**
     * The commands zwall takes.
     */
    public enum CommandType {
        CLEAR(0),
        SHUTDOWN(1),
        GET_STATS(2),
        WIFI_CHANGE(3),
        PHISHING_CHECK_RESULT(4),
        PHISHING(5),
        WHITELIST(6),
        BLACKLIST(7),
        SINKHOLE(8),
        TUNNEL(9);

        private final int value;

        CommandType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Hosts of the app's own servers, which the VPN never blocks. */
    private static final Set<String> prineviaHosts = Collections.synchronizedSet(new HashSet<String>());

    private final Context context;

    public ZVpnSettings(Context context) {
        this.context = context;
    }

    /**
     * Keeps the host of one of the app's server URLs out of the VPN's blocking.
     */
    public static void addWhitelistedPrineviaUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String host = url.contains("://") ? Uri.parse(url).getHost() : url;
        if (!TextUtils.isEmpty(host)) {
            prineviaHosts.add(host);
        }
    }

    private static JSONObject command(CommandType type) throws JSONException {
        return new JSONObject().put("Type", type.getValue());
    }

    public static JSONObject createShutdownJSONCommand() throws JSONException {
        return command(CommandType.SHUTDOWN);
    }

    public static JSONObject createClearJSONCommand() throws JSONException {
        return command(CommandType.CLEAR);
    }

    /**
     * The rules for the enabled features: the whitelist always, then phishing (with the
     * configured blacklist), sinkhole and tunnel as enabled here or by the ZPROTECT configuration.
     */
    public JSONArray createJSONCommands(boolean sinkhole, boolean tunnelUnsecure, boolean phishing) throws JSONException {
        boolean zprotect = ZipsStatistics.getBooleanStat(ZipsStatistics.STAT_ZPROTECT_CONFIG_ENABLED, false);
        JSONArray commands = new JSONArray();

        Set<String> whitelist = new TreeSet<>(prineviaHosts);
        whitelist.addAll(context.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE)
                .getStringSet("whitelist", Collections.<String>emptySet()));
        if (zprotect) {
            whitelist.addAll(statList(ZipsStatistics.STAT_ZPROTECT_PHISHING_WHITELIST));
        }
        commands.put(command(CommandType.WHITELIST).put("Hosts", new JSONArray(whitelist)));

        if (phishing || (zprotect && ZipsStatistics.getBooleanStat(ZipsStatistics.STAT_ZPROTECT_PHISHING_ENABLED, false))) {
            commands.put(command(CommandType.PHISHING)
                    .put("Block", ZipsStatistics.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false)));
            if (zprotect) {
                commands.put(command(CommandType.BLACKLIST)
                        .put("Hosts", new JSONArray(statList(ZipsStatistics.STAT_ZPROTECT_PHISHING_BLACKLIST))));
            }
        }

        if (sinkhole || (zprotect && ZipsStatistics.getBooleanStat(ZipsStatistics.STAT_ZPROTECT_SINKHOLE_ENABLED, false))) {
            JSONObject settings = new JSONObject(context.getSharedPreferences("sinkhole_settings", Context.MODE_PRIVATE)
                    .getString("SinkholeSettings", "{}"));
            commands.put(command(CommandType.SINKHOLE)
                    .put("Included", addresses(settings.optJSONArray("SinkholeIncludedAddresses")))
                    .put("Excluded", addresses(settings.optJSONArray("SinkholeExcludedAddresses"))));
        }

        if (tunnelUnsecure) {
            commands.put(command(CommandType.TUNNEL));
        }
        return commands;
    }

    /**
     * The "Address" of each entry of a stored sinkhole list.
     */
    private static JSONArray addresses(JSONArray entries) {
        JSONArray result = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            String address = entries.optJSONObject(i) == null ? null : entries.optJSONObject(i).optString("Address");
            if (!TextUtils.isEmpty(address)) {
                result.put(address);
            }
        }
        return result;
    }

    /**
     * A list stat: names separated by commas, or a JSON array of names.
     */
    private static Set<String> statList(String key) {
        Set<String> result = new TreeSet<>();
        for (String name : ZipsStatistics.getStat(key).replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!name.trim().isEmpty()) {
                result.add(name.trim());
            }
        }
        return result;
    }
}
