package com.prinevia.zips.apprisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevia.apprisk.TestApps;
import com.prinevia.standin.RiskServers;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLookupResult;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.prefs.Prefs;
import com.prinevia.zips.ui.apprisk.AppReportActivity;
import com.smartone.zips.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppRiskReminderTest {

    private static String text(ViewGroup row, int index) {
        return ((TextView) row.getChildAt(index)).getText().toString();
    }

    @Test
    public void aDueReminderOpensTheReportWithTheRisks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RiskServers.use(context);
        // The report was last shown eight days ago; an app installed since has been scanned.
        Prefs.putLong("APP_RISK_SHOWN_DATE", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        TestApps.install(context, "com.example.weather", "Weather Now", 10103);
        ZDetection.getAppRisks(context).lookup("com.example.weather", new AppRiskLookupResult() {
            @Override
            public void onResult(AppRisk risk) {
            }

            @Override
            public void onException(Exception e) {
            }
        }).get(30, TimeUnit.SECONDS);

        ZipsApp.getInstance().getAppRiskNotifier().refresh();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(7690);
        assertEquals("App risk report", shadowOf(reminder).getContentTitle().toString());

        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        AppReportActivity report = Robolectric.buildActivity(AppReportActivity.class, open).setup().get();
        ViewGroup list = report.findViewById(R.id.apprisk_list);
        assertEquals(2, list.getChildCount());
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("Weather Now / Privacy: MEDIUM / Security: LOW",
                text(row, 0) + " / " + text(row, 1) + " / " + text(row, 2));
        // Showing the report marks it seen.
        assertTrue(System.currentTimeMillis() - Prefs.getLong("APP_RISK_SHOWN_DATE", 0) < TimeUnit.MINUTES.toMillis(1));
    }
}
