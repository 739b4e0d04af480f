/*
 * Answers the get-application-information event by looking up the requested package through the
 * Android PackageManager. It replies through Zcloud.notifyZipsCommand with the package name, APK
 * path, UID and, when present, the Application class name. getEventName names the event this
 * handler serves, and handleEvent does the lookup and the reply in one pass with no shared state.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class ApplicationInfoHandler implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_APPLICATION_INFORMATION;
    }

    @Override
    public void handleEvent(Context serviceContext, ZipsInternal.zIPSEvent event, String message) {
        ZLog.i("Running command: Get Application Information");

        // The package to look up comes from the event's action payload, not from the service's own
        // context.
        String packageName = event.getActionGetApplicationInformation().getPackageName();
        PackageInfo info;
        try {
            PackageManager pm = serviceContext.getPackageManager();
            // Flags 0 asks for the basic PackageInfo only; a name that is not installed throws
            // NameNotFoundException, which skips everything down to the catch.
            info = pm.getPackageInfo(packageName, 0);

            ZipsInternal.zCommandGetApplicationInformation.Builder appInfo = ZipsInternal.zCommandGetApplicationInformation.newBuilder().
                    setApplicationPackageName(packageName).
                    setApplicationApk(info.applicationInfo.sourceDir).
                    setApplicationUid(info.applicationInfo.uid);
            // The name (the app's Application class) is null for an app that declares none.
            if (info.applicationInfo.name != null) {
                appInfo.setApplicationName(info.applicationInfo.name);
            }

            Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_APPLICATION_INFORMATION, ZipsInternal.zIPSCommand.newBuilder().setResponseGetApplicationInformation(appInfo).build());
        } catch (PackageManager.NameNotFoundException e) {
            // Package is not installed; no response is sent.
        }
    }
}
