/*
 * Connects Java code to the native "zcloud" library, which the static initializer loads before any
 * native method here can run. The native methods cover setup, login, configuration and passing
 * serialized messages. The Java methods work in both directions. Incoming events and commands
 * arrive as byte arrays; they are decoded and handed to the shared dispatcher and interpreter
 * along with the app context. Outgoing events and commands are built from a header plus details,
 * serialized, and passed to notifyEvent or notifyCommand. Package-lookup helpers answer queries by
 * package name or uid through ZDetectionInternal.getAppContext().
 */
package com.prinevia.zips;

import com.prinevia.zcloud.common.Zcloud.command_type;
import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zCommandHeader;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.CommandInterpreter;
import com.prinevia.zdetection.internal.EventDispatcher;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZCommandHelper;
import com.prinevia.zips.zcloud.ZEventHelper;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.io.UnsupportedEncodingException;

public class Zcloud {
    /**
     * One interpreter and one dispatcher, held in static fields and shared by every call to
     * cloudCommand and runnerEvent.
     */
    private static CommandInterpreter commandInterpreter = new CommandInterpreter();
    private static EventDispatcher eventInterpreter = new EventDispatcher();

    static {
        // The library must be loaded first, because setApp just below is a native call and would
        // fail to link without it.
        System.loadLibrary("zcloud");
        info("loading zcloud");
        setApp(0);
    }

    private static void info(String message) {
        ZLog.i("Zcloud", message);
    }

    /**
     * Calling any static method makes Java initialize the class, so this call is a way to trigger
     * the static block that loads the library.
     */
    public static void no_op_load() {
        ZLog.d("Loading libzcloud", "class", Zcloud.class.getName());
    }

    public static native void init();
    public static native void init2(String zcloudCertificates, String zcloudLibPath, String crashDumpPath);
    public static native void init_context_no_safe(String path);
    public static native void destroy_context_no_safe();
    public static native void terminate();

    public static native String readCerts();
    public static native String[] readPublicKeyHashes();

    public static native String loginWithJWT(String jwt);
    public static native String loginWithSoftbank(String entityId, String option, String msisdn, String password);
    public static native String loginForGood(String tsc);
    public static native String login(String username, String password);
    public static native String login(String tsc);
    public static native String loginWithActivationId(String activationID);
    public static native String loginWithIam(String baseURL, String iamRegionId, String authorization, String requestedCredentialTypes);
    public static native String loginWithInTune(String uniqueDeviceId, String tenantId);
    public static native int resetPassword(String username);
    public static native void logout();

    public static native void sendSync();

    public static native void notifyScreenOff();
    public static native void notifyScreenOn();
    public static native boolean isOSVulnerable(String minVersion, String maxVersion);

    public static native void setApp(int app);
    public static native void setUniqueDeviceId(String deviceId);
    public static native void setUniqueMdmId(String mdmId);
    public static native void setTenantId(String tenantId);
    public static native void setSyncRate(int rate);
    public static native void setAgentType(int agentType);
    public static native void setVerboseLevel(int level);
    public static native void setConnectionState(int previousState, String description, String context);
    public static native void setTrackingIds(String app, String activity);
    public static native void setCommunicationChannel(String channel);
    public static native void checkDefaultTRM();
    public static native boolean isCaptivePortal();
    public static native void setLocalPath(String localPath);
    public static native void setSecureCommunicationChannel(String secureChannel, String pinningKeys);

    public static native void notifyCommand(byte[] command_ser);
    public static native void notifyEvent(byte[] event_ser);

    public static native void updatePhishingDB();
    public static native String getDefaultTRM();
    public static native void clearUserData();
    public static native String getPhishingDBRevisionNumber();
    public static native long getPhishingDBDate();
    public static native void setVersion(String appVersion, String registrationToken, String deviceName, String certsVersion);
    public static native String getStringFromSiteInsightDB();
    public static native boolean setCert(String cert);

    /**
     * Decodes a serialized event into an event name and its details, then forwards both to the
     * shared dispatcher. A null array throws on the length log before the try block is reached.
     */
    public static void runnerEvent(byte[] event_ser) {
        ZLog.i("[*] Received an event", "bytes", event_ser.length);

        try {
            ZEventHelper eventHelper = ZEventHelper.getEventHelper(event_ser);
            ZLog.i("[*] " + eventHelper.getZipsInternalEvent());
            // The internal event is read twice, once for the log and once for dispatch, and passed
            // together with its second part.
            eventInterpreter.dispatchEvent(ZDetectionInternal.getAppContext(), eventHelper.getZipsInternalEvent(), eventHelper.getZipsInternalEvent2());
        } catch (Exception e) { }
    }


    public static void cloudCommand(byte[] command_ser) {

        ZLog.i("[*] Received a command from the cloud", "bytes", command_ser.length);

        try {
            // The decoded command type picks the handler: ZIPS commands carry a command id to the
            // interpreter, generic commands do not, and any other type is skipped.
            CommandHelper command = CommandHelper.getCommandHelper(command_ser);
            switch (command.getCommandType()) {
                case ZIPS_COMMAND:
                    ZLog.i("Received Zips Command", "type", command.getZipsCommand());
                    commandInterpreter.handleZipsCommand(ZDetectionInternal.getAppContext(), command.getZipsCommand(), command.getZipsCmd(), command.getCommandId());
                    break;
                case GENERIC_COMMAND:
                    ZLog.i("Received Generic Command", "type", command.getGenericType());
                    commandInterpreter.handleGeneralCommand(ZDetectionInternal.getAppContext(), command.getGenericType(), command.getGeneralCmd());
                    break;
                default:
                    break;
            }

        } catch (Exception e) { }
    }

    /**
     * Check if application is system app. Shared and system uids, the own package
     * and installed system packages are considered to be system applications.
     * @return true if application is system one
     */
    public static boolean isSystemApp(byte[] pkg_name_raw) {
        String pkg_name = null;
        try {
            // The package name arrives as raw bytes and is decoded as UTF-8, so the caller must
            // encode it that way.
            pkg_name = new String(pkg_name_raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ZLog.e("isSystemApp: can't get package name=" + e.getMessage());
        }
        ZLog.i("[*] isSystemApp : checking package name : " + pkg_name);
        if (pkg_name == null) { return false; }

        // Since x ^ true negated equals x, this returns true exactly when the name is the shared
        // Google uid name.
        if (!(pkg_name.equals("com.google.uid.shared") ^ true)) {
            return true;
        }
        if (!(pkg_name.equals("android.uid.system") ^ true)) {
            return true;
        }

        // The app's own package counts as a system app without asking the package manager.
        if (pkg_name.equals(ZDetectionInternal.getAppContext().getPackageName())) {
            return true;
        }

        // Otherwise ask the package manager about the installed package
        return ApkUtil.isSystemApp(ZDetectionInternal.getAppContext(), pkg_name);
    }

    public static String getPkgPath(byte[] pkg_name_raw) {
        String pkg_path = null;
        try {
            // If decoding fails, pkg_path stays null and null is returned; otherwise the result is
            // whatever ApkUtil reports for that package.
            pkg_path = ApkUtil.getApkPath(new String(pkg_name_raw, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ZLog.e("getPkgName: can't get pkg path=" + e.getMessage());
        }
        ZLog.i("getPkgPath=" + pkg_path);
        return pkg_path;
    }

    /**
     * Returns an empty string, not null, when the package manager knows no name for the uid. For
     * example, "android.uid.system:1000" yields "android.uid.system", while a name without a colon
     * comes back unchanged.
     */
    public static String getPackageNameFromUid(int uid) {
        String pkgName = ZDetectionInternal.getAppContext().getPackageManager().getNameForUid(uid);
        if (pkgName == null) {
            return "";
        }
        // Shared uids come back as "name:uid"; keep the name part only
        return pkgName.split("\\:")[0];
    }

    /**
     * notifyCommandObj and sendCommand do the same thing: they serialize with ZCommandHelper and
     * pass the bytes to the native notifyCommand.
     */
    public static void notifyCommandObj(zCommand command) {
        notifyCommand(ZCommandHelper.toByteArray(command));
    }

    public static void notifyEventObj(zEvent event) {
        notifyEvent(ZEventHelper.toByteArray(event));
    }

    public static void sendCommand(zCommand cmd) {
        byte[] event_buf = ZCommandHelper.toByteArray(cmd);
        notifyCommand(event_buf);
    }

    /**
     * Same path as notifyEventObj: serialize the event, then hand the bytes to the native layer.
     */
    public static void sendEvent(zEvent cmd) {
        notifyEvent(ZEventHelper.toByteArray(cmd));
    }


    public static void notifyZcloudSubscriptionEnded() {

        // The subscription-ended message has no fields set; it is wrapped in a ZIPS event so that
        // the event name alone carries the meaning.
        ZipsZcloud.zEventSubscriptionEnded subEnded = (ZipsZcloud.zEventSubscriptionEnded) ZipsZcloud.zEventSubscriptionEnded.newBuilder().build();
        ZipsZcloud.zIPSEvent event = (ZipsZcloud.zIPSEvent) ZipsZcloud.zIPSEvent.newBuilder().setSubscriptionEnded(subEnded).build();

        notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_SUBSCRIPTION_ENDED, event);
    }

    /**
     * Internal events use the ZIPS_INTERNAL_EVENT header type, and the name and details go into
     * their internal-event fields rather than the ZIPS-event fields.
     */
    public static void notifyZipsEvent(ZipsInternal.zips_event_names e, ZipsInternal.zIPSEvent details) {
        zEventHeader header = (zEventHeader) zEventHeader.newBuilder()
                .setType(event_type.ZIPS_INTERNAL_EVENT)
                .setZipsInternalEvent(e)
                .build();
        zEvent event = (zEvent) zEvent.newBuilder()
                .setHeader(header)
                .setZipsInternalEvent(details)
                .build();
        notifyEventObj(event);
    }

    public static void notifyZipsEvent(ZipsZcloud.zips_event_names e, ZipsZcloud.zIPSEvent details) {
        // Threat-detected events are sent only if statistics collection is on for their threat
        // type. Every other event name skips this check and is always sent.
        if (e == ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED) {
            // The threat type is taken from the details' threatDetected type, so details for this
            // event name must contain a threat.
            ThreatType threatType = ThreatType.getThreatType(details.getThreatDetected().getType());
            if (ZipsStatistics.getInstance(ZDetectionInternal.getAppContext()).getCollectStat(threatType)) {
                zEventHeader header = (zEventHeader) zEventHeader.newBuilder().setType(event_type.ZIPS_EVENT).setZipsEvent(e).build();
                zEvent event2 = (zEvent) zEvent.newBuilder().setHeader(header).setZipsEvent(details).build();
                notifyEventObj(event2);
                return;
            }
            // Statistics are off for this threat type: mitigate and drop its active threats
            String msg = "Shouldn't collect: " + threatType.name() + " not reporting.";
            // When collection is off, the event is not sent. Instead, each active threat of that
            // type is marked mitigated and then deleted, in that order.
            for (Threat threat : ThreatUtil.getActiveThreats(threatType)) {
                String activeMsg = "\tMitigating - " + threat.getThreatUUID();
                threat.setMitigated(ZDetectionInternal.getAppContext());
                ThreatUtil.deleteThreat(ZDetectionInternal.getAppContext(), threat);
            }
            return;
        }
        // Non-threat events get the same ZIPS_EVENT header and body layout as the threat-reporting
        // branch.
        zEventHeader header2 = (zEventHeader) zEventHeader.newBuilder()
                .setType(event_type.ZIPS_EVENT)
                .setZipsEvent(e)
                .build();
        zEvent event3 = (zEvent) zEvent.newBuilder()
                .setHeader(header2)
                .setZipsEvent(details)
                .build();
        notifyEventObj(event3);
    }

    public static void notifyZipsCommand(ZipsInternal.zips_command_names cmd, ZipsInternal.zIPSCommand details) {
        // Internal commands are sent with an empty command id, unlike cloud ZIPS commands, which
        // carry an id into the interpreter.
        zCommandHeader header = (zCommandHeader) zCommandHeader.newBuilder()
                .setType(command_type.ZIPS_INTERNAL_COMMAND)
                .setCommandId("")
                .setZipsInternalCommand(cmd)
                .build();

        zCommand command = (zCommand) zCommand.newBuilder()
                .setHeader(header)
                .setZipsInternalCmd(details)
                .build();

        notifyCommandObj(command);
    }

}
