/*
 * Keeps the device's Knox restrictions in step with the list carried by the latest enable-features
 * command. handle may first raise a permission request, then loads the list stored by the previous
 * run. It reverts each stored feature that is missing from the new list through applyFeature,
 * enforces every feature of the new list through enforceFeature, and finally stores the new list.
 * The "knox_enabled_features" preferences file is the only state kept between runs, so each
 * command's list fully replaces the previous one.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class EnableKnoxFeaturesCommand implements ZipsCommandHandler {

    private static void printMessage(final String message) {
        ZLog.i("EnableKnoxFeatures: " + message);
    }

    /**
     * Serializes the whole command message to protobuf bytes and stores them as Base64 text under
     * "b64", overwriting the previous list. apply() writes asynchronously, and any failure is
     * swallowed, which leaves the older list to be diffed against on the next command.
     */
    private void saveFeatures(Context context,
            ZipsZcloud.zCommandEnableKnoxFeatures features) {
        try {
            ByteArrayOutputStream enabledIn = new ByteArrayOutputStream();
            features.writeTo(enabledIn);

            SharedPreferences prefs = null;
            prefs = context.getSharedPreferences("knox_enabled_features", Context.MODE_PRIVATE);

            String enabledB64 = Base64.encodeToString(enabledIn.toByteArray(), Base64.DEFAULT);
            prefs.edit().putString("b64", enabledB64).apply();

        } catch (Exception ex) {
            // saving is best effort
        }
    }

    /**
     * Maps each feature type to one KnoxManager call, reading the package name, IP or SSID only
     * for the types that need it.
     */
    private void enforceFeature(Context context, ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature feature) {
        switch (feature.getType()) {
            case BLOCK_APP:
                String packageName = feature.getPackageName();
                printMessage("Blocking app : " + packageName);
                KnoxManager.blockApp(context, packageName);
                break;
            case PREVENT_VPN:
                printMessage("Blocking VPNs");
                KnoxManager.blockVpns(context);
                break;
            case BLOCK_FIREWALL_IP:
                String ip = feature.getIp();
                printMessage("Enabling firewall to block IP: " + ip);
                KnoxManager.firewallIP(context, ip);
                break;
            case BLOCK_WIFI_SSID:
                String ssid = feature.getSsid();
                printMessage("Blocking WIFI SSID : " + ssid);
                KnoxManager.blockWifiSSID(context, ssid);
                break;
            case ENFORCE_SITE_INSIGHT:
                printMessage("Enforcing site insight");
                KnoxManager.enforceSiteInsight(context);
                break;
            case FORCE_DATA_ENCRYPTED:
                printMessage("Forcing data encryption");
                KnoxManager.forceDataEncrypted(context);
                break;
            case FORCE_MINIMUM_WIFI_SECURITY:
                printMessage("Forcing minimum wifi security");
                KnoxManager.forceMinimumWifiSecurity(context);
                break;
            // Types not listed above are skipped with no call and no log line.
            default:
                break;
        }
    }

    /**
     * Returns null both when nothing has been stored yet and when reading, Base64 decoding or
     * parsing fails, so handle treats a corrupt entry like a first run and skips the revert pass.
     */
    private ZipsZcloud.zCommandEnableKnoxFeatures loadFeatures(final Context context) {
        ZipsZcloud.zCommandEnableKnoxFeatures result = null;
        try {
            SharedPreferences prefs = null;
            prefs = context.getSharedPreferences("knox_enabled_features", Context.MODE_PRIVATE);
            if (prefs.contains("b64")) {
                String enabledB64 = prefs.getString("b64", null);
                ZipsZcloud.zCommandEnableKnoxFeatures enabled = ZipsZcloud.zCommandEnableKnoxFeatures.parseFrom(Base64.decode(enabledB64, Base64.DEFAULT));
                result = enabled;
            }
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }

    // Reverts a previously enabled feature that is no longer requested.
    private void applyFeature(Context context, ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature feature) {
        switch (feature.getType()) {
            case BLOCK_APP:
                printMessage("Allowing app : " + feature.getPackageName());
                KnoxManager.allowApp(context, feature.getPackageName());
                break;
            case PREVENT_VPN:
                printMessage("Blocking VPNs");
                KnoxManager.allowVpns(context);
                break;
            case BLOCK_FIREWALL_IP:
                String ip = feature.getIp();
                printMessage("Disabling firewall to block IP: " + ip);
                KnoxManager.unfirewallIP(context, ip);
                break;
            case BLOCK_WIFI_SSID:
                printMessage("Blocking WIFI SSID : " + feature.getSsid());
                KnoxManager.unblockWifiSSID(context, feature.getSsid());
                break;
            case ENFORCE_SITE_INSIGHT:
                printMessage("Unenforcing site insight");
                break;
            case FORCE_DATA_ENCRYPTED:
                printMessage("Allowing data unencrypted");
                KnoxManager.allowDataUnencrypted(context);
                break;
            case FORCE_MINIMUM_WIFI_SECURITY:
                printMessage("Allowing all wifi");
                KnoxManager.allowMinimumWifiSecurity(context);
                break;
            default:
                break;
        }
    }

    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_ENABLE_KNOX_FEATURES;
    }

    @Override
    public void handle(final Context context, final ZipsZcloud.zIPSCommand command, final String command_id) throws Exception {

        // We just got an enable Knox Features Command
        // the command will have the current list of features to be enabled.
        // We need to diff the old list vs the new one.
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("prinevia.mock.permission.deviceadmin");
        permissions.add("prinevia.mock.permission.knox");

        // The request is raised only while the Knox permission's request count is zero or below,
        // yet both permission names are passed together.
        if (ZPermissionChecker.getPermissionRequestCount(context, "prinevia.mock.permission.knox") <= 0) {
            ZDetectionInternal.notifyPermissionsRequired(permissions.toArray(new String[0]));
        }

        // we will always be saving and overriding these features.
        ZipsZcloud.zCommandEnableKnoxFeatures knoxFeatures = loadFeatures(context);
        // The equals check compares the whole feature message. An old BLOCK_FIREWALL_IP for one
        // address and a new one for another address therefore do not match: the old address is
        // unfirewalled here and the new one firewalled below.
        if (knoxFeatures != null) {
            printMessage("Found loaded features, checking which are new");
            // we have loaded some features before...
            Iterator<ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature> oldIt = knoxFeatures.getEnabledFeaturesList().iterator();
            while (oldIt.hasNext()) {
                ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature oldFeature = oldIt.next();
                // A fresh iterator over the new list is needed for each old feature; the scan
                // continues after a match, which does not change the result.
                Iterator<ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature> newIt = command.getEnableKnoxFeatures().getEnabledFeaturesList().iterator();
                boolean stillExists = false;
                while (newIt.hasNext()) {
                    if (oldFeature.equals(newIt.next())) {
                        stillExists = true;
                    }
                }
                printMessage("Feature still exists? " + stillExists);
                if (!stillExists) {
                    // Each revert is isolated, so a failing KnoxManager call cannot stop the
                    // remaining reverts or the enforce pass.
                    try {
                        applyFeature(context, oldFeature);
                    } catch (Throwable any) {
                        // ignore
                    }
                }
            }
        }

        // Every feature in the new list is enforced again, including those already active from the
        // previous run. Because this runs after the reverts, a feature whose entry changed but
        // maps to the same setting ends up enforced.
        Iterator<ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature> it = command.getEnableKnoxFeatures().getEnabledFeaturesList().iterator();
        while (it.hasNext()) {
            ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature feature = it.next();

            printMessage("Got new knox feature: " + feature.getType());
            try {
                enforceFeature(context, feature);
            } catch (Throwable any) {
                // ignore
            }
        }

        // Saving happens last, after both passes, so the stored list is the requested one even
        // when some enforce calls failed. If the command lacks the enable-features field, the
        // protobuf getter yields an empty default, so every stored feature is reverted and an
        // empty list is saved.
        saveFeatures(context, command.getEnableKnoxFeatures());
    }
}
