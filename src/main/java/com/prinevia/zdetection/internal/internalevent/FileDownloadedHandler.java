/*
 * Reacts to the file-downloaded event by walking every reported file and logging its path and
 * type. A BIN file whose path ends in one of the two list names triggers a list update: the
 * download time is recorded, the last_mal_scan preferences are cleared, device events are
 * submitted and a WhitelistUpdateTask is scheduled. Every file, whatever its type, then goes to
 * handleDownloadedFile, which logs its size through describeFile.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.utils.ThreadingHelper;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.text.DecimalFormat;

public class FileDownloadedHandler implements ZipsEventHandler {
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_FILE_DOWNLOADED;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent response, String appName) {
        ZipsInternal.zEventFileDownloaded fileDownloaded = response.getActionFileDownloaded();
        log("handle():");
        log("\tcount: " + fileDownloaded.getFilesCount());
        for (ZipsInternal.file_downloaded downloaded : fileDownloaded.getFilesList()) {
            log("\tFile: path=" + downloaded.getFullPath());
            log("\t\ttype=" + downloaded.getType());
            String filepath = downloaded.getFullPath();

            if (downloaded.getType() == ZipsInternal.file_type.BIN) {
                // An empty or null path is only logged here, and the file still reaches
                // handleDownloadedFile below.
                if (TextUtils.isEmpty(filepath)) {
                    log("\tThe Path is NULL for this file. Can't determine how to handle it.");
                } else if (filepath.endsWith("zdb-whitelist.bin") || filepath.endsWith("zdb-blackwhitelist.bin")) {
                    // white/black list was updated
                    ZipsStatistics.setStat("STAT_WHITELIST_DOWNLOAD_DATE", System.currentTimeMillis());
                    // clear the scanned files list
                    context.getSharedPreferences("last_mal_scan", Context.MODE_PRIVATE).edit().clear().apply();

                    // notify listeners
                    if (ZipsStatistics.getLStat("STAT_MALWARE_DATE") == 0) {
                        // The available event is submitted only while STAT_MALWARE_DATE reads 0,
                        // and before the updated event, which follows every list download.
                        ZDeviceEvents.getInstance().submit("com.prinevia.zdetection.blackwhite_available");
                    }
                    ZDeviceEvents.getInstance().submit("com.prinevia.zdetection.blackwhite_updated");

                    // The task is scheduled after last_mal_scan has been emptied; 10L is passed to
                    // scheduleTask unchanged.
                    ThreadingHelper.getInstance().scheduleTask(new WhitelistUpdateTask(context), 10L);
                }
            }

            handleDownloadedFile(downloaded);
        }
    }

    private void handleDownloadedFile(ZipsInternal.file_downloaded downloaded) {
        // The checks run in order, so a list file is labelled by its name even if its type is ZEE,
        // and any other non-ZEE file logs nothing.
        if (downloaded.getFullPath().endsWith("zdb-whitelist.bin")) {
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG,"Downloaded WHITELIST: " + describeFile(new File(downloaded.getFullPath())));
        } else if (downloaded.getFullPath().endsWith("zdb-blackwhitelist.bin")) {
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG,"Downloaded WHITELIST|BLACKLIST: " + describeFile(new File(downloaded.getFullPath())));
        } else if (downloaded.getType() == ZipsInternal.file_type.ZEE) {
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Downloaded LOCAL: " + describeFile(new File(downloaded.getFullPath())));
        }
    }

    /**
     * Reports the size with two decimals, using 1024 steps: 1536 bytes gives 1.50kB, 5242880 bytes
     * gives 5.00MB, and sizes from 1024^3 bytes up are shown in GB.
     */
    private String describeFile(File file){
        if (file != null && file.exists()) {
            log("getFileSize(" + file.getPath() + " length: " + file.length());
            DecimalFormat dFormat = new DecimalFormat("0.00");
            if (file.length() < 1024f * 1024) {
                return dFormat.format(file.length() / 1024f) + "kB";
            } else if (file.length() < 1024f * 1024 * 1024) {
                return dFormat.format(file.length() / (1024f * 1024)) + "MB";
            }
            return dFormat.format(file.length() / (1024f * 1024 * 1024)) + "GB";
        }
        // A null or missing file returns its path followed by ... in place of a size, so the
        // caller's log line still names the file.
        log("getFileSize( " + (file == null ? " null" : file.getPath()) + " does not exist");
        return ((file == null ? " null" : file.getPath()) + "...");
    }

    private static void log (String message){
        ZLog.i("FileDownloaded: " + message);
    }

    /**
     * Hands a whitelist change to the app risk manager obtained for the given context.
     */
    static void refreshWhitelist(Context context) {
        ZDetectionInternal.getAppRiskManager(context).processWhitelistChange();
    }
}
