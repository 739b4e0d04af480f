package com.prinevia.apprisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.prinevia.standin.RiskServers;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLookupResult;
import com.prinevia.zdetection.api.v1.apprisk.AppRisks;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppRisksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppRisks risks;

    @Before
    public void pointAtServer() throws Exception {
        RiskServers.use(context);
        risks = ZDetection.getAppRisks(context);
    }

    private static String describe(AppRisk risk) {
        return risk.getPackageName() + " " + risk.getPrivacyRisk() + "/" + risk.getSecurityRisk();
    }

    /** Looks the package up and gives what the callback was told. */
    private List<String> lookup(String packageName) throws Exception {
        List<String> results = new ArrayList<>();
        risks.lookup(packageName, new AppRiskLookupResult() {
            @Override
            public void onResult(AppRisk risk) {
                results.add(describe(risk));
            }

            @Override
            public void onException(Exception e) {
                results.add("exception " + e);
            }
        }).get(30, TimeUnit.SECONDS);
        return results;
    }

    @Test
    public void lookupGivesTheServersRiskAndCachesIt() throws Exception {
        assertEquals(List.of("com.example.flashlight HIGH/MEDIUM"), lookup("com.example.flashlight"));
        assertEquals("com.example.flashlight HIGH/MEDIUM",
                describe(ZDetectionInternal.getAppRiskManager(context).getCached("com.example.flashlight")));
    }

    @Test
    public void queryAndTrendingGiveLists() throws Exception {
        List<String> found = new ArrayList<>();
        risks.query("note", list -> list.forEach(r -> found.add(describe(r)))).get(30, TimeUnit.SECONDS);
        assertEquals(List.of("com.example.notes LOW/LOW", "com.example.notepad LOW/MEDIUM"), found);
        List<String> trending = new ArrayList<>();
        risks.queryTrending(list -> list.forEach(r -> trending.add(r.getPackageName()))).get(30, TimeUnit.SECONDS);
        assertEquals(List.of("com.example.chat", "com.example.flashlight"), trending);
    }

    @Test
    public void aSearchThatFoundNothingIsAskedAgain() throws Exception {
        List<String> found = new ArrayList<>();
        // Without a token the server refuses, and the search finds nothing.
        context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit().remove("AUTH_TOKEN").commit();
        risks.query("chat", list -> list.forEach(r -> found.add(describe(r)))).get(30, TimeUnit.SECONDS);
        assertEquals(List.of(), found);
        RiskServers.use(context);
        risks.query("chat", list -> list.forEach(r -> found.add(describe(r)))).get(30, TimeUnit.SECONDS);
        assertEquals(List.of("com.example.chat MEDIUM/HIGH"), found);
    }

    private AppRisk waitForCached(String packageName, boolean present) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            AppRisk risk = ZDetectionInternal.getAppRiskManager(context).getCached(packageName);
            if ((risk != null) == present) {
                return risk;
            }
            Thread.sleep(20);
        }
        return ZDetectionInternal.getAppRiskManager(context).getCached(packageName);
    }

    @Test
    public void anInstalledAppIsLookedUpAndRaisesTheOverallLevel() throws Exception {
        assertEquals(AppRiskLevel.LOW, risks.getOverallRiskLevel());
        TestApps.install(context, "com.example.chat", "Chat Together", 10101);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"))
                .putExtra(Intent.EXTRA_UID, 10101));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.chat MEDIUM/HIGH", describe(waitForCached("com.example.chat", true)));
        for (int i = 0; i < 1500 && risks.getOverallRiskLevel() != AppRiskLevel.HIGH; i++) {
            Thread.sleep(20);
        }
        assertEquals(AppRiskLevel.HIGH, risks.getOverallRiskLevel());
    }

    @Test
    public void aRemovedAppIsDropped() throws Exception {
        TestApps.install(context, "com.example.game", "Block Puzzle", 10102);
        assertEquals(List.of("com.example.game MEDIUM/LOW"), lookup("com.example.game"));
        shadowOf(context.getPackageManager()).deletePackage("com.example.game");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(waitForCached("com.example.game", false));
        // Recalculated from the apps still installed, none of which has a risk.
        assertEquals(AppRiskLevel.LOW, risks.getOverallRiskLevel());
    }
}
