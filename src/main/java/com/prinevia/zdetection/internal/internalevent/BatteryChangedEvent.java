/*
 * Answers the list-installed-apps event by collecting every package reported by the PackageManager
 * into a protobuf list and sending it back through Zcloud as a command response. handleEvent is
 * the entry point and hands the work to the static buildInstalledAppsCommand, which any caller
 * holding a Context can also use on its own. Each package becomes one entry with name, version and
 * label, and missing values are replaced by "UNKNOWN". The finished list is stamped with the
 * current wall-clock time.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.util.List;

public class BatteryChangedEvent implements ZipsEventHandler {

    //--------------------------------------------------------------------------//
    // Public API's
    //--------------------------------------------------------------------------//

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_LIST_INSTALLED_APPS;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent event, String eventString) {
        ZLog.i("Running command: List installed apps");
        ZipsInternal.zCommandListInstalledApps command = buildInstalledAppsCommand(context);
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_LIST_INSTALLED_APPS,
                ZipsInternal.zIPSCommand.newBuilder()
                        .setResponseListInstalledApps(command)
                        .build());
    }

    public static ZipsInternal.zCommandListInstalledApps buildInstalledAppsCommand(final Context ctx) {

        final PackageManager packageManager = ctx.getPackageManager();
        final ZipsInternal.InstalledAppList.Builder aBuilder = ZipsInternal.InstalledAppList.newBuilder();
        // Flags of 0 ask for no optional PackageInfo data; only packageName, versionName and
        // applicationInfo are read below.
        final List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);

        for (final PackageInfo pkgInfo : installedPackages) {

            //Build installed apps information
            String packageName = pkgInfo.packageName;
            // Protobuf builder setters throw on null, so a missing name or version is replaced
            // with "UNKNOWN" before it reaches the builder.
            if (null == packageName) packageName = "UNKNOWN";

            String packageVersion = pkgInfo.versionName;
            if (null == packageVersion) packageVersion = "UNKNOWN";

            CharSequence packageTitle = null;

            try {
                // Any Throwable from the label lookup leaves packageTitle null, and the empty
                // check below then supplies the default.
                packageTitle = packageManager.getApplicationLabel(pkgInfo.applicationInfo);
            } catch (Throwable t) {
                //ignore drop back to default value
            }

            // isEmpty covers both null and zero-length labels, so an app with a blank label is
            // also reported as "UNKNOWN".
            if (TextUtils.isEmpty(packageTitle)) packageTitle = "UNKNOWN";

            ZipsInternal.InstalledAppList.InstalledApp.Builder bBuilder
                    = ZipsInternal.InstalledAppList.InstalledApp.newBuilder();

            bBuilder.setPackageName(packageName)
                    .setVersion(packageVersion)
                    .setPackageTitle(packageTitle.toString());

            aBuilder.addApps(bBuilder.build());//at this point the package info has been created
        }

        ZipsInternal.zCommandListInstalledApps.Builder cBuilder = // package info has been moved into the command
                ZipsInternal.zCommandListInstalledApps.newBuilder();

        // The timestamp is epoch milliseconds taken after the loop ends, so it marks when the list
        // was finished, not when the event arrived.
        cBuilder.setTimestamp(System.currentTimeMillis())
                .setApplist(aBuilder.build());
        return cBuilder.build(); // command has been created
    }
}
