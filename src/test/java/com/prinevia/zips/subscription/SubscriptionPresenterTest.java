package com.prinevia.zips.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.prinevia.stubs.SubscriptionStatusServer;
import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.events.messages.ErrorEvent;
import com.smartone.zips.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The presenter against the subscription server stand-in, which `subscription_url` points at.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPresenterTest {
    private final Context context = ZipsApp.getInstance().getApplicationContext();
    private File data;
    private SubscriptionStatusServer server;
    private final Recorder recorder = new Recorder();

    public static class Recorder {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onState(SubscriptionState2 state) {
            events.add(state);
        }

        @Subscribe
        public void onException(SubscriberExceptionEvent event) {
            events.add(event);
        }
    }

    @Before
    public void startServer() throws Exception {
        data = File.createTempFile("subscription-status", ".json");
        int port = Uri.parse(context.getString(R.string.subscription_url)).getPort();
        long end = System.currentTimeMillis() + 60_000;
        while (server == null) {
            try {
                server = SubscriptionStatusServer.start(port, data);
            } catch (BindException e) {
                // Another build's test holds the port for a moment.
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
        EventBus.getDefault().register(recorder);
        // The loader is an AsyncTask: a fresh executor, so tasks other tests left running don't
        // hold it up.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(recorder);
        server.close();
        data.delete();
    }

    private void serve(String json) throws IOException {
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private SubscriptionState2 load(SubscriptionPresenter presenter) throws InterruptedException {
        recorder.events.clear();
        presenter.load();
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object last = recorder.events.isEmpty() ? null : recorder.events.get(recorder.events.size() - 1);
            if (last instanceof SubscriptionState2 && last != SubscriptionState2.LOADING) {
                return (SubscriptionState2) last;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no status loaded: " + recorder.events);
    }

    @Test
    public void loadAnswersFromServerAndNeverGrants() throws Exception {
        String deviceId = ZipsApp.getInstance().getDeviceInfo().getDeviceId(context);
        // Expired (50) for this device.
        serve("{\"default\":{\"code\":0},\"" + deviceId + "\":{\"code\":50}}");
        SubscriptionPresenter presenter = new SubscriptionPresenter();
        assertEquals(SubscriptionState2.ACTIVATION_EXPIRED, load(presenter));
        assertFalse(presenter.hasPremiumAccess());
        assertEquals(SubscriptionState2.INVALID, presenter.getState());

        // Unknown device: the default answer. A premium entry is never served.
        serve("{\"default\":{\"code\":0},\"" + deviceId + "\":{\"code\":10,\"activationUrl\":\"zips://x\"}}");
        SubscriptionPresenter next = new SubscriptionPresenter();
        assertEquals(SubscriptionState2.ACTIVATION_FAILED, load(next));
        assertFalse(next.hasPremiumAccess());
        assertTrue(next.hasStatus());
    }

    @Test
    public void activationIsRefused() throws Exception {
        serve("{\"default\":{\"code\":50}}");
        SubscriptionPresenter presenter = new SubscriptionPresenter();
        load(presenter);
        // A device without managed configuration has empty restrictions; Robolectric's have none.
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        BlockingQueue<DetectionState> states = new LinkedBlockingQueue<>();
        ZDetection.addDetectionStateCallback((oldState, newState) -> states.add(newState));

        presenter.activate();

        DetectionState state;
        do {
            state = states.poll(10, TimeUnit.SECONDS);
            assertNotNull("no refusal", state);
        } while (state.errorState != ZErrorState.AUTH_FAILED);
        assertEquals(ZCloudState.NOT_RUNNING, state.cloudState);
        assertFalse(presenter.hasPremiumAccess());
    }

    @Test
    public void errorEventIsHandled() {
        new SubscriptionPresenter();
        recorder.events.clear();
        EventBus.getDefault().post(new ErrorEvent());
        assertTrue(recorder.events.isEmpty());
    }
}
