package com.prinevia.zdetection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.prinevia.config.ConfigController;
import com.prinevia.config.LicenseException;
import com.prinevia.standin.SentMessages;
import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.DetectionStateCallback;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.utils.ThreadingHelper;
import com.prinevia.zips.ZipsDetectionConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The engine as the app starts it (ZipsApp), driven through ZDetection.
 */
@RunWith(RobolectricTestRunner.class)
public class ZDetectionEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<DetectionState> states = new LinkedBlockingQueue<>();
    private final DetectionStateCallback stateCallback = (oldState, newState) -> states.add(newState);
    @Rule
    public final SentMessages sent = new SentMessages();

    @Before
    public void setUp() {
        // A device without managed configuration has empty restrictions; Robolectric's have none.
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        ZDetectionImpl.getInstance().setDetectionState(
                new DetectionState(ZCloudState.NOT_RUNNING, ZEngineState.NOT_DETECTING, ZErrorState.NO_ERROR));
    }

    @After
    public void tearDown() {
        ZDetection.removeDetectionStateCallback(stateCallback);
        ConfigController.setTenantId(null);
        ZDetection.stopDetecting();
    }

    /** The first reported state that matches; other engine activity may report states between. */
    private DetectionState awaitState(Predicate<DetectionState> wanted) throws InterruptedException {
        while (true) {
            DetectionState state = states.poll(10, TimeUnit.SECONDS);
            assertNotNull("no matching state change", state);
            if (wanted.test(state)) {
                return state;
            }
        }
    }

    private static Threat threat(ThreatType type) {
        Threat threat = new Threat();
        threat.threatInternalId = type.getValue();
        return threat;
    }

    @Test
    public void appStartInitialisesZDetectionWithTheAppsConfiguration() {
        assertTrue(ZDetectionInternal.hasZDetectionStarted());
        assertSame(context, ZDetectionInternal.getAppContext());
        assertTrue(ZDetectionInternal.getConfiguration() instanceof ZipsDetectionConfiguration);
        assertNotNull(ZDetectionInternal.getConfiguration().createRunningNotification(context));
    }

    @Test
    public void engineEventsReachTheLogAtItsLevel() {
        ZDetection.setLogLevel(context, ZLogLevel.DEBUG);
        ZDetection.startDetecting(context);

        List<String> bodies = new ArrayList<>();
        for (ZLogEntry entry : ZDetection.getLogs(context)) {
            bodies.add(entry.getBody().trim());
        }
        assertTrue(bodies.toString(), bodies.contains("Engine DETECTING"));
    }

    @Test
    public void stateCallbackSeesDetectionStartAndStop() throws InterruptedException {
        ZDetection.addDetectionStateCallback(stateCallback);
        awaitState(state -> state.engineState == ZEngineState.NOT_DETECTING);

        ZDetection.startDetecting(context);
        awaitState(state -> state.engineState == ZEngineState.DETECTING);

        ZDetection.stopDetecting();
        awaitState(state -> state.engineState == ZEngineState.NOT_DETECTING);
    }

    @Test
    public void threatCallbackGetsItsTypesUntilUnsubscribed() {
        List<ThreatType> seen = new ArrayList<>();
        ThreatCallback callback = (uri, threat) -> seen.add(threat.getThreatType());
        ZDetection.detectRogueNetwork(context, callback);

        ZDetectionInternal.notifyNewThreat(Uri.EMPTY, threat(ThreatType.ARP_MITM));
        ZDetectionInternal.notifyNewThreat(Uri.EMPTY, threat(ThreatType.DEVICE_ROOTED));
        ZDetection.stopDetecting(callback);
        ZDetectionInternal.notifyNewThreat(Uri.EMPTY, threat(ThreatType.SSL_STRIP));

        assertEquals(List.of(ThreatType.ARP_MITM), seen);
    }

    @Test
    public void refusedLoginShowsAsAuthFailed() throws InterruptedException {
        ConfigController.setTenantId("tenant-1");
        ZDetection.addDetectionStateCallback(stateCallback);

        ZDetectionInternal.queueAutoLoginPath(context);

        awaitState(state -> state.cloudState == ZCloudState.AUTHENTICATING);
        DetectionState refused = awaitState(state -> state.cloudState != ZCloudState.AUTHENTICATING);
        assertEquals(ZCloudState.NOT_RUNNING, refused.cloudState);
        assertEquals(ZErrorState.AUTH_FAILED, refused.errorState);
    }

    @Test
    public void oneSubscriptionAsksForOneLogin() throws Exception {
        ConfigController.setTenantId("tenant-1");
        // The engine's thread is held while the app subscribes, so no login ends in between.
        CountDownLatch holding = new CountDownLatch(1);
        CountDownLatch subscribed = new CountDownLatch(1);
        ThreadingHelper.getInstance().scheduleTask(() -> {
            holding.countDown();
            try {
                subscribed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, 0);
        assertTrue(holding.await(30, TimeUnit.SECONDS));
        int before = logins();

        ZDetection.detectRogueNetwork(context, (uri, threat) -> { });
        subscribed.countDown();
        CountDownLatch done = new CountDownLatch(1);
        ThreadingHelper.getInstance().scheduleTask(done::countDown, 0);
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertEquals(before + 1, logins());
    }

    /** How many logins the engine has begun (it logs each). */
    private int logins() throws IOException {
        int logins = 0;
        for (String line : sent.logs()) {
            if (line.contains("detectLoginPath() cloudState=")) {
                logins++;
            }
        }
        return logins;
    }

    @Test
    public void keyThatIsNoLicenceIsRefusedAndTheStateStays() {
        DetectionState before = ZDetectionInternal.getDetectionState();

        assertThrows(LicenseException.class, () -> ZDetection.changeLicenseKey(context, "not-a-licence".getBytes()));
        assertEquals(before, ZDetectionInternal.getDetectionState());
    }

    @Test
    public void changedManagedTenantClearsTheSessionAndLogsInAgain() {
        ConfigController.setTenantId("tenant-1");
        ZDetectionImpl impl = ZDetectionImpl.getInstance();
        impl.detectLoginPath();
        impl.saveAuthToken(context, "session");
        Bundle managed = new Bundle();
        managed.putString("tenantid", "tenant-2");
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(managed);

        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", impl.getAuthToken(context));
        assertEquals("tenant-2", ZDetectionImpl.getLoginFlow(impl).getTenantId());
    }

    /** Every pause is followed by a stop; the tracker must let an activity's whole life through. */
    @Test
    public void activityLifecycleTurnsTheAppForegroundAndBack() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ZDetectionInternal.isApplicationInForeground());

        activity.pause().stop().saveInstanceState(new Bundle()).destroy();
        assertFalse(ZDetectionInternal.isApplicationInForeground());
    }

    @Test
    public void startEnqueuesThePeriodicWorkers() throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        for (String name : new String[] {"PERIODIC_1", "PERIODIC_2", "PERIODIC_3", "PERIODIC_4", "plugged_in_worker"}) {
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork(name).get();
            assertEquals(name, 1, infos.size());
            assertEquals(name, WorkInfo.State.ENQUEUED, infos.get(0).getState());
        }
    }
}
