package com.prinevia.zdetection.afw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseProfileManagerTest {
    private static final int PERSONAL_PORT = 12223;
    private static final int WORK_PORT = 12222;

    private EnterpriseProfileManager personal;
    private DatagramSocket workProfile;

    @After
    public void tearDown() {
        if (personal != null) personal.stop();
        if (workProfile != null) workProfile.close();
    }

    /**
     * The work profile asks the listening personal profile for its profile over loopback UDP; the
     * request and the answer are encrypted with the keys both profiles derive.
     */
    @Test
    public void profileRequestOverLoopbackIsAnsweredWithTheEncryptedProfile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        personal = new EnterpriseProfileManager(context, null);

        String request = personal.encrypt(new JSONObject().put("package", context.getPackageName()).toString(), personal.getSocketKeys());
        String answer = personal.decrypt(ask(request), personal.getSocketKeys());
        assertEquals(context.getPackageName(), new JSONObject(answer).getString("package"));

        // A request that isn't encrypted with the shared keys gets no answer.
        try (DatagramSocket client = new DatagramSocket()) {
            client.setSoTimeout(1000);
            byte[] out = "{\"package\":\"x\"}".getBytes();
            client.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), PERSONAL_PORT));
            try {
                client.receive(new DatagramPacket(new byte[8192], 8192));
                throw new AssertionError("answered a plain request");
            } catch (java.net.SocketTimeoutException expected) {
            }
        }
        // ... and the listener goes on answering.
        assertNotNull(personal.decrypt(ask(request), personal.getSocketKeys()));
    }

    /** Sends the request to the personal profile's listener until it answers (it starts on its own thread). */
    private static String ask(String request) throws Exception {
        try (DatagramSocket client = new DatagramSocket()) {
            client.setSoTimeout(1000);
            byte[] out = request.getBytes();
            for (int attempt = 0; ; attempt++) {
                client.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), PERSONAL_PORT));
                DatagramPacket in = new DatagramPacket(new byte[8192], 8192);
                try {
                    client.receive(in);
                    return new String(in.getData(), 0, in.getLength());
                } catch (java.net.SocketTimeoutException e) {
                    if (attempt == 10) throw e;
                }
            }
        }
    }

    /** requestProfile's caller gets the other profile's answer (here the work side relays to the personal listener). */
    @Test
    public void requestProfileGivesTheOtherProfilesProfile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        personal = new EnterpriseProfileManager(context, null);
        ask(personal.encrypt(new JSONObject().put("package", context.getPackageName()).toString(), personal.getSocketKeys()));
        workProfile = new DatagramSocket(WORK_PORT, InetAddress.getByName("127.0.0.1"));
        Thread relay = new Thread(() -> {
            try (DatagramSocket toPersonal = new DatagramSocket()) {
                DatagramPacket request = new DatagramPacket(new byte[8192], 8192);
                workProfile.receive(request);
                toPersonal.send(new DatagramPacket(request.getData(), request.getLength(), InetAddress.getByName("127.0.0.1"), PERSONAL_PORT));
                DatagramPacket answer = new DatagramPacket(new byte[8192], 8192);
                toPersonal.receive(answer);
                workProfile.send(new DatagramPacket(answer.getData(), answer.getLength(), request.getSocketAddress()));
            } catch (Exception ignored) {
            }
        });
        relay.start();
        Thread.sleep(300);

        final ZiapProfile[] result = new ZiapProfile[1];
        final Exception[] error = new Exception[1];
        personal.requestProfile(new ZiapProfileRequestIF() {
            @Override
            public void onResult(ZiapProfile profile) {
                result[0] = profile;
            }

            @Override
            public void onException(Exception e) {
                error[0] = e;
            }
        });
        for (int i = 0; i < 300 && result[0] == null && error[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertNull(error[0]);
        assertNotNull(result[0]);
    }
}
