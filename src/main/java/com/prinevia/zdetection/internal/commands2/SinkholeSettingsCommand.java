/*
 * Saves the sinkhole settings from a cloud command and asks a running VPN service to reload them.
 * handle converts the command's settings message to JSON, caps the included and excluded address
 * lists, then stores the JSON string and a timestamp in the "sinkhole_settings" preferences. The
 * work runs on a new thread, so handle returns before anything is saved and callers never see
 * failures. The reload is requested after apply(), which updates the in-memory preferences at
 * once, so a reload that reads them in this process sees the new values.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zdetection.events.MessageJsonConverter;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinkholeSettingsCommand implements ZipsCommandHandler {
    private void logSinkhole(String message) {
        ZLog.i("UpdateSinkholeSettings: " + message);
    }

    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_SINKHOLE_SETTINGS;
    }

    @Override
    public void handle(final Context context, ZipsZcloud.zIPSCommand command, String sig) throws Exception {
        // Read on the calling thread before the worker starts, so the thread only captures the
        // settings message.
        final ZipsZcloud.SinkholeSettings protoSinkholeSettings = command.getSinkholeSettings();
        new Thread() {
            @Override
            public void run() {
                int i;
                String address;
                try {
                    SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("sinkhole_settings", Context.MODE_PRIVATE).edit();
                    JSONObject sinkholeSettingsJson = MessageJsonConverter.toJson(protoSinkholeSettings);
                    JSONArray jsonArray = sinkholeSettingsJson.getJSONArray("SinkholeIncludedAddresses");
                    // Lists of 1000 or fewer entries are stored untouched, including entries with
                    // an empty Address; only larger lists are filtered. For 1500 entries where the
                    // first 1000 are non-default and the last three are "default", the result
                    // holds 1003 entries.
                    if (jsonArray.length() > 1000) {
                        SinkholeSettingsCommand.this.logSinkhole("Sinkhole included bigger than 1000 entries, trimming");
                        JSONArray trimmedArray = new JSONArray();
                        i = 0;
                        // "default" entries are always kept, other non-empty ones only while fewer than 1000 are kept
                        while (i < jsonArray.length()) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            // getString throws if an entry has no Address, and the outer catch
                            // then drops the whole update, so nothing is stored.
                            address = entry.getString("Address");
                            if (!TextUtils.isEmpty(address)) {
                                if (address.equalsIgnoreCase("default") || trimmedArray.length() < 1000) {
                                    trimmedArray.put(entry);
                                }
                            }
                            i++;
                        }
                        sinkholeSettingsJson.put("SinkholeIncludedAddresses", trimmedArray);
                    }
                    // Same cap as the included list, applied on its own, so trimming one list has
                    // no effect on the other.
                    JSONArray excludedArray = sinkholeSettingsJson.getJSONArray("SinkholeExcludedAddresses");
                    if (excludedArray.length() > 1000) {
                        SinkholeSettingsCommand.this.logSinkhole("Sinkhole excluded bigger than 1000 entries, trimming");
                        JSONArray trimmedExcluded = new JSONArray();
                        i = 0;
                        while (i < excludedArray.length()) {
                            JSONObject entry = excludedArray.getJSONObject(i);
                            address = entry.getString("Address");
                            if (!TextUtils.isEmpty(address)) {
                                if (address.equalsIgnoreCase("default") || trimmedExcluded.length() < 1000) {
                                    trimmedExcluded.put(entry);
                                }
                            }
                            i++;
                        }
                        sinkholeSettingsJson.put("SinkholeExcludedAddresses", trimmedExcluded);
                    }
                    preferencesEditor.putString("SinkholeSettings", sinkholeSettingsJson.toString());
                    // Milliseconds of this local save, not a time taken from the command.
                    preferencesEditor.putLong("update_time", System.currentTimeMillis());
                    preferencesEditor.apply();
                    SinkholeSettingsCommand.this.logSinkhole("handle()");
                    // Logs the original message, so entries removed by trimming still show up in
                    // this line.
                    SinkholeSettingsCommand.this.logSinkhole("\tjson=" + protoSinkholeSettings.toString());
                    // When the VPN isn't running nothing is reloaded here, and the settings stay
                    // in preferences until they are read.
                    if (ZVpnService.isRunning()) {
                        ZVpnService.runOnVpnService(context, new ZVpnService.VpnRunnable() {
                            @Override
                            public void run(ZVpnService service) {
                                service.reloadVPNSettings();
                            }
                        });
                    }
                } catch (Exception e) {
                    // failures while storing the settings are ignored
                }
            }
        }.start();
    }
}
