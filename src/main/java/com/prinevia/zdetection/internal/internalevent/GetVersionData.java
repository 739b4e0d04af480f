/*
 * Answers the get-version-data command by building a version report and sending it to the cloud
 * through Zcloud.notifyZipsCommand. buildVersionData fills a VersionData message with fixed
 * platform fields, the optional Knox API level, the host app's identity and two stored statistics.
 * It then adds a name and SHA-256 entry for each matching file in the app's files directory. The
 * result is wrapped with the current time in milliseconds and sent as the response to
 * COMMAND_GET_VERSION_DATA.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.utils.FileLister;
import com.prinevia.zdetection.utils.Sha256;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.io.File;

public class GetVersionData implements ZipsEventHandler {

    /**
     * Names or wildcard patterns passed to FileLister to choose which files in the app's files
     * directory are reported with a hash.
     */
    private static final String[] FILE_PATTERNS = {
            "libzdetection_engine.so",
            "libzcollector_engine.so",
            "*.zee9",
            "*.bin",
    };

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_VERSION_DATA;
    }

    @Override
    public void handleEvent(Context ctx, ZipsInternal.zIPSEvent event, String eventValue) {
        ZLog.i("Running command: Get version data");
        ZipsInternal.zCommandGetVersionFiles versionData = buildVersionData(ctx);
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_VERSION_DATA,
                ZipsInternal.zIPSCommand.newBuilder().setResponseGetVersionFiles(versionData).build());
    }

    private ZipsInternal.zCommandGetVersionFiles buildVersionData(Context ctx) {
        ZipsInternal.VersionData.Builder builder = ZipsInternal.VersionData.newBuilder();
        // OS type, architecture, version, distribution and Android OS version are constants here,
        // the same on every device.
        builder.setOsType(ZipsInternal.OS.ANDROID_DEVICE);

        builder.setArchitecture(ZipsInternal.DeviceArchitecture.ARMv7R);

        builder.setVersion("13023");

        builder.setVersionDistribution("4.17.1");

        ZipsInternal.VersionData.AndroidOSVersion androidOSVersion = ZipsInternal.VersionData.AndroidOSVersion.ABOVE_4_0;

        builder.setOsVersion(ZipsInternal.VersionData.OSVersion.newBuilder().setAndroidOs(androidOSVersion));


        // The Knox API level is queried only on a device that KnoxManager reports as Knox. Only
        // the two linkage errors are caught, so any other throwable propagates out of handleEvent.
        if (KnoxManager.isKnoxDevice()) {
            try {
                builder.setKnoxVersionInt(EnterpriseDeviceManager.getAPILevel());
            } catch (NoSuchMethodError | NoClassDefFoundError noMeethod) {
                // Knox SDK not available: leave the Knox version unset
            }
        }

        // Any failure here skips the remaining application fields
        try {
            builder.setApplicationBundleId(ctx.getPackageName());
            builder.setApplicationDisplayName(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString());
            // versionCode is an int, so it is turned into its decimal string form; for example, 42
            // becomes "42".
            builder.setApplicationVersionNumber(Integer.toString(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode));
            builder.setApplicationVersionDistribution(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);

            // Statistics are copied only when present; a null statistic is skipped rather than
            // set.
            if (ZipsStatistics.getStat("applicationConnectionId") != null) {
                builder.setApplicationConnectionId(ZipsStatistics.getStat("applicationConnectionId"));
            }
            if (ZipsStatistics.getStat("ziap_user_name") != null) {
                builder.setApplicationUserName(ZipsStatistics.getStat("ziap_user_name"));
            }
        } catch (Exception e) {
        }

        for (File foundFile : new FileLister(ctx.getFilesDir(), FILE_PATTERNS).listFiles()) {
            String name = foundFile.getName();
            // Each file's SHA-256 digest is rendered as hex text by Sha256.convertToHex and sent
            // with the bare file name, not its path.
            String hash = Sha256.convertToHex(Sha256.sha256(foundFile));
            logVersion("Adding version: name=" + name + " hash=" + hash);
            builder.addFiles(ZipsInternal.VersionData.VersionFile.newBuilder().setHash(hash).setName(name).build());
        }

        return ZipsInternal.zCommandGetVersionFiles.newBuilder().setTimestamp(System.currentTimeMillis()).setVersionData(builder).build();
    }

    private static void logVersion(String message) {
        ZLog.i("GetVersionData: " + message);
    }
}
