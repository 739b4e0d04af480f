package com.prinevia.zdeviceevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZDeviceEventsTest {
    private final DeviceEventsApi bus = ZDeviceEvents.getInstance();
    private final List<ListenerHandle> handles = new ArrayList<>();

    @After
    public void unlistenAll() {
        for (ListenerHandle h : handles) {
            bus.unlisten(h);
        }
    }

    /** Listens for name (null: all names); each event arrives in the queue as "name data". */
    private BlockingQueue<String> listen(String name) {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        handles.add(bus.listen(name, (n, data, cb) -> got.add(n + " " + data)));
        return got;
    }

    private static String next(BlockingQueue<String> q) throws InterruptedException {
        return q.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void submitReachesListenersOfItsNameAndOfAllNames() throws Exception {
        BlockingQueue<String> named = listen("test.a");
        BlockingQueue<String> all = listen(null);
        bus.submit("test.b", "{\"n\":1}");
        bus.submit("test.a", "{\"n\":2}");
        // Each event reaches the listeners in registration order, so once the all-names listener
        // has both, the named one has had its chance at both.
        List<String> seen = new ArrayList<>(List.of(next(all), next(all)));
        seen.sort(null);
        assertEquals(List.of("test.a {\"n\":2}", "test.b {\"n\":1}"), seen);
        assertEquals("test.a {\"n\":2}", named.poll());
        assertEquals(0, named.size());
    }

    @Test
    public void submitForResponseAnswersBeforeReturningOrReportsTheError() {
        handles.add(bus.listen("test.ask", (n, data, cb) -> cb.onCallback("{\"echo\":" + data + "}")));
        handles.add(bus.listen("test.fail", (n, data, cb) -> {
            throw new IllegalStateException("boom");
        }));
        List<String> answers = new ArrayList<>();
        bus.submitForResponse("test.ask", "{\"q\":1}", answers::add);
        bus.submitForResponse("test.fail", "{}", answers::add);
        assertEquals(List.of("{\"echo\":{\"q\":1}}", "{\"error\":\"boom\"}"), answers);
    }

    @Test
    public void unlistenedListenerGetsNothing() {
        List<String> got = new ArrayList<>();
        ListenerHandle h = bus.listen("test.gone", (n, data, cb) -> {
            got.add(n);
            cb.onCallback("{}");
        });
        bus.unlisten(h);
        bus.submitForResponse("test.gone", "{}", got::add);
        assertTrue(got.isEmpty());
    }

    @Test
    public void enabledAndroidEventsForwardBroadcasts() throws Exception {
        BlockingQueue<String> got = listen(Intent.ACTION_POWER_CONNECTED);
        Context context = RuntimeEnvironment.getApplication();
        AndroidEvents events = new AndroidEvents();
        events.enable(context);
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Intent.ACTION_POWER_CONNECTED + " {}", next(got));
        } finally {
            events.disable(context);
        }
    }
}
