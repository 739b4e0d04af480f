/*
 * Handles the phishing-database-updated event by recording statistics when the reported database
 * path ends in "sinsight.dat". The only effects are log lines and two ZipsStatistics entries: the
 * update time, and a text block holding the revision and the download date. The database file
 * itself is not opened here.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class UsbConnectedEvent implements ZipsEventHandler {
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_NOTIFY_PHISHING_UPDATED;
    }

    private static void logPhishingUpdate(String msg) {
        ZLog.i("NotifyPhishingDBUpdate: " + msg);
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent event, String eventString) throws Exception {
        logPhishingUpdate("handle: ");
        ZipsInternal.zEventNotifyPhishingDBUpdate notifyPhishingDBUpdate = event.getActionNotifyPhishingDBUpdate();

        // Events without a path stop here and no statistic is written.
        if (!notifyPhishingDBUpdate.hasDbPath()) {
            return;
        }

        logPhishingUpdate("path=" + notifyPhishingDBUpdate.getDbPath());

        String path = notifyPhishingDBUpdate.getDbPath();

        // A missing revision is recorded as 0, giving "Revision: 0" in the info text.
        int revision = (notifyPhishingDBUpdate.hasRevision() ? notifyPhishingDBUpdate.getRevision() : 0);

        // Other database paths are logged above but leave the statistics unchanged.
        if (path.endsWith("sinsight.dat")) {

            ZipsStatistics.setStat("STAT_PHISHING_DB_UPDATE", System.currentTimeMillis());
            // The two statistics take separate currentTimeMillis readings, so their times can
            // differ by a few milliseconds.
            ZipsStatistics.setStat("STAT_PHISHING_BLACKLIST_INFO", "Revision: " + revision + "\n" +
                    "Downloaded: " + ZipsStatistics.formatDate(context, System.currentTimeMillis()));
        }
    }
}
