package com.prinevia.apprisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

    @Test
    public void lookupGivesTheServersRiskAndCachesIt() throws Exception {
        List<String> results = new ArrayList<>();
        risks.lookup("com.example.flashlight", new AppRiskLookupResult() {
            @Override
            public void onResult(AppRisk risk) {
                results.add(describe(risk));
            }

            @Override
            public void onException(Exception e) {
                results.add("exception " + e);
            }
        }).get(10, TimeUnit.SECONDS);
        assertEquals(List.of("com.example.flashlight HIGH/MEDIUM"), results);
        assertEquals("com.example.flashlight HIGH/MEDIUM",
                describe(ZDetectionInternal.getAppRiskManager(context).getCached("com.example.flashlight")));
    }

    @Test
    public void queryAndTrendingGiveLists() throws Exception {
        List<String> found = new ArrayList<>();
        risks.query("note", list -> list.forEach(r -> found.add(describe(r)))).get(10, TimeUnit.SECONDS);
        assertEquals(List.of("com.example.notes LOW/LOW", "com.example.notepad LOW/MEDIUM"), found);
        List<String> trending = new ArrayList<>();
        risks.queryTrending(list -> list.forEach(r -> trending.add(r.getPackageName()))).get(10, TimeUnit.SECONDS);
        assertEquals(List.of("com.example.chat", "com.example.flashlight"), trending);
    }
}
