/*
 * Decides from stored policy flags whether the local VPN used for phishing protection should run,
 * then starts or stops it to match. applyPolicy asks shouldBeRunning, which combines the feature
 * flag, the user-control flag, the auto-start flag and the user's own toggle, and then calls
 * enablePhishingVpn or disablePhishingVpn. Both of those act on the running ZVpnService when there
 * is one; otherwise they only start the VPN or set the service's flag. Each flag is read through
 * ZipsStatistics.getBooleanStat with a default that applies when the stat is absent, and the
 * static counters below advance along most paths.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zlog.ZLog;

public class VpnUtil {
    // Rolling state counters that every method steps forward
    private static int vpnPending;
    /**
     * Each update stores a non-negative sum taken % 128, so both counters stay within 0..127.
     */
    private static int vpnSequence = 1;

    /**
     * When the service is already running, the enable action is sent to it. Otherwise the local
     * VPN is started with a permission request, preceded by the configured justification screen
     * until STAT_VPN_JUSTIFICATION_SHOWN reads true.
     */
    private static void enablePhishingVpn(Context context) {
        logInfo("enablePhishing");
        // Stays null once the justification has been shown, so enableLocalVpnAndAskPermission then
        // receives no justification intent.
        Intent intent = null;
        if (ZVpnService.isRunning()) {
            int i = (vpnPending ^ 79) + ((vpnPending & 79) << 1);
            vpnSequence = i % 128;
            if (i % 2 == 0) {
                ZVpnService.runOnVpnService(context, PhishingEnableAction.instance);
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                ZVpnService.runOnVpnService(context, PhishingEnableAction.instance);
            }
            int i2 = vpnPending + 11;
            vpnSequence = i2 % 128;
            int i3 = i2 % 2;
        } else {
            PhishingEnableAction phishingEnableAction = PhishingEnableAction.instance;
            if (!ZipsStatistics.getBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", false)) {
                intent = ZDetectionInternal.getConfiguration().getJustificationIntent(context);
            } else {
                int i4 = ((vpnPending | 63) << 1) - (vpnPending ^ 63);
                vpnSequence = i4 % 128;
                if (i4 % 2 == 0) {
                    try {
                        int i5 = 88 / 0;
                    } catch (Throwable th2) {
                        throw th2;
                    }
                }
            }
            ZVpnService.enableLocalVpnAndAskPermission(context, phishingEnableAction, intent);
            int i6 = (vpnPending & 45) + (vpnPending | 45);
            vpnSequence = i6 % 128;
            int i7 = i6 % 2;
        }
        int i8 = ((vpnSequence | 45) << 1) - (vpnSequence ^ 45);
        vpnPending = i8 % 128;
        if (i8 % 2 != 0) {
            try {
                int i9 = 12 / 0;
            } catch (Throwable th3) {
                throw th3;
            }
        }
    }

    /**
     * Prefixes every message with VpnUtil: and passes objArr to ZLog.i unchanged as the format
     * arguments.
     */
    private static void logInfo(String str, Object... objArr) {
        ZLog.i("VpnUtil: " + str, objArr);
        int i = (vpnSequence ^ 3) + ((vpnSequence & 3) << 1);
        vpnPending = i % 128;
        if (i % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Defaults to true, so when no STAT_PHISHING_LOCAL_VPN_USER_CONTROL value is stored,
     * shouldBeRunning lets the user's own toggle decide.
     */
    public static boolean allowUserControl() {
        boolean booleanStat = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", true);
        logInfo("allowUserControl: " + booleanStat);
        int i = vpnPending + 79;
        vpnSequence = i % 128;
        int i2 = i % 2;
        return booleanStat;
    }

    /**
     * Re-evaluates the policy on every call and then enables or disables the VPN, so it can be
     * called repeatedly; each call acts on the flags as they are stored at that moment.
     */
    public static void applyPolicy(Context context) {
        int i = vpnSequence + 63;
        vpnPending = i % 128;
        int i2 = i % 2;
        logInfo("applyPolicy");
        int i3;
        if (shouldBeRunning()) {
            int i4 = vpnSequence + 106 - 1;
            vpnPending = i4 % 128;
            boolean evenStep = i4 % 2 == 0;
            enablePhishingVpn(context);
            if (!evenStep) {
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable th) {
                    throw th;
                }
            }
            i3 = ((vpnPending | 79) << 1) - (vpnPending ^ 79);
        } else {
            disablePhishingVpn(context);
            i3 = (vpnPending & 123) + (vpnPending | 123);
        }
        vpnSequence = i3 % 128;
        int i5 = i3 % 2;
        int i6 = vpnPending + 71;
        vpnSequence = i6 % 128;
        int i7 = i6 % 2;
    }

    /**
     * Sends the disable action to the running service; with no running service, nothing is stopped
     * and only the phishing-enabled flag on ZVpnService is cleared.
     */
    private static void disablePhishingVpn(Context context) {
        int i = vpnPending + 119;
        vpnSequence = i % 128;
        int i2 = i % 2;
        logInfo("disablePhishing");
        if (ZVpnService.isRunning()) {
            int i3 = vpnPending + 54 - 1;
            vpnSequence = i3 % 128;
            if (i3 % 2 == 0) {
                ZVpnService.runOnVpnService(context, PhishingDisableAction.instance);
                try {
                    int i4 = 64 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                ZVpnService.runOnVpnService(context, PhishingDisableAction.instance);
            }
        } else {
            ZVpnService.setIsPhishingVpnEnabled(false);
            int i5 = vpnPending + 115;
            vpnSequence = i5 % 128;
            int i6 = i5 % 2;
        }
    }

    /**
     * A stored STAT_VPN_USER_ENABLED value wins; if none is stored, the auto-start policy flag is
     * the fallback. For example, no stored toggle with STAT_PHISHING_LOCAL_VPN true gives true.
     */
    public static boolean hasUserToggledOnVpn() {
        int i = vpnPending + 3;
        vpnSequence = i % 128;
        boolean booleanStat;
        if (i % 2 == 0) {
            booleanStat = ZipsStatistics.getBooleanStat("STAT_VPN_USER_ENABLED", shouldAutoStart());
            try {
                int i2 = 74 / 0;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            booleanStat = ZipsStatistics.getBooleanStat("STAT_VPN_USER_ENABLED", shouldAutoStart());
        }
        return booleanStat;
    }

    /**
     * Master switch, default false; when it is false, shouldBeRunning returns false before any
     * other flag is read.
     */
    public static boolean isPhishingFeatureEnabled() {
        boolean booleanStat = ZipsStatistics.getBooleanStat("STAT_PHISHING_FEATURE_ENABLED", false);
        logInfo("isPhishingFeatureEnabled: " + booleanStat);
        int i = ((vpnSequence | 119) << 1) - (vpnSequence ^ 119);
        vpnPending = i % 128;
        int i2 = i % 2;
        return booleanStat;
    }

    /**
     * Reads the URL-sharing flag, default false, and logs the value read; nothing else in this
     * class uses it.
     */
    public static boolean isPhishingSharingEnabled() {
        boolean booleanStat = ZipsStatistics.getBooleanStat("STAT_PHISHING_URL_SHARING", false);
        logInfo("isPhishingSharingEnabled: " + booleanStat);
        int i = vpnPending;
        int i2 = (i | 125) + (i & 125);
        vpnSequence = i2 % 128;
        int i3 = i2 % 2;
        return booleanStat;
    }

    /**
     * STAT_PHISHING_LOCAL_VPN, default false, serves both as the auto-start rule when user control
     * is off and as the default for the user toggle.
     */
    public static boolean shouldAutoStart() {
        boolean booleanStat = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN", false);
        logInfo("shouldAutoStart: " + booleanStat);
        int i = vpnSequence + 76 - 1;
        vpnPending = i % 128;
        int i2 = i % 2;
        return booleanStat;
    }

    /**
     * Applies the rules in order: feature off gives false; with user control off, the auto-start
     * flag decides; with user control on, the user's toggle decides. For example, feature true,
     * user control false and auto-start true gives true. Feature true, user control true, no
     * stored toggle and auto-start false gives false.
     */
    public static boolean shouldBeRunning() {
        int i = vpnSequence + 11;
        vpnPending = i % 128;
        boolean phishingFeatureEnabled;
        if (i % 2 == 0) {
            phishingFeatureEnabled = isPhishingFeatureEnabled();
        } else {
            phishingFeatureEnabled = isPhishingFeatureEnabled();
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        if (!phishingFeatureEnabled) {
            logInfo("\tPhishing is not enabled in the policy.");
            int i4 = (vpnSequence ^ 57) + ((vpnSequence & 57) << 1);
            vpnPending = i4 % 128;
            int i5 = i4 % 2;
            return false;
        }
        // With user control disabled, the user's toggle is never consulted, so only the policy
        // auto-start flag can turn the VPN on.
        if (!allowUserControl()) {
            if (shouldAutoStart()) {
                int i7 = vpnPending;
                int i8 = (i7 & 13) + (i7 | 13);
                vpnSequence = i8 % 128;
                int i9 = i8 % 2;
                logInfo("\tPhishing is enabled to auto-start in the policy.");
                int i10 = ((vpnSequence | 47) << 1) - (vpnSequence ^ 47);
                vpnPending = i10 % 128;
                int i11 = i10 % 2;
                return true;
            }
            return false;
        }
        int i12 = (vpnSequence ^ 67) + ((vpnSequence & 67) << 1);
        vpnPending = i12 % 128;
        int i13 = i12 % 2;
        logInfo("\tPhishing is enabled to allow user control in the policy.");
        // Reached only when user control is allowed, so here a user who switched the VPN off keeps
        // it off even if auto-start is set.
        if (hasUserToggledOnVpn()) {
            int i14 = (vpnPending ^ 9) + ((vpnPending & 9) << 1);
            vpnSequence = i14 % 128;
            int i15 = i14 % 2;
            logInfo("\tPhishing auto-starting");
            int i16 = ((vpnSequence | 115) << 1) - (vpnSequence ^ 115);
            vpnPending = i16 % 128;
            if (i16 % 2 == 0) {
                return true;
            }
            try {
                ((VpnUtil) null).superHashCode();
                return true;
            } catch (Throwable th2) {
                throw th2;
            }
        }
        logInfo("\tPhishing is toggled off by user");
        int i18 = (vpnSequence & 85) + (vpnSequence | 85);
        vpnPending = i18 % 128;
        if (i18 % 2 != 0) {
            try {
                int i20 = 13 / 0;
                return false;
            } catch (Throwable th3) {
                throw th3;
            }
        }
        return false;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
