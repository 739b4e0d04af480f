package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.remote.MalwareScanCallbackRemote;
import com.prinevia.zdetection.api.v1.remote.ThreatCallbackRemote;
import com.prinevia.zdetection.api.v1.remote.ZDetectionRemote;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZDetectionRemoteServiceTest {

    private ZDetectionRemote remote;

    /** The service's binder as another process sees it: every call goes through transact. */
    @Before
    public void bind() {
        final IBinder local = Robolectric.setupService(ZDetectionRemoteService.class)
                .onBind(new Intent(ZDetectionRemote.class.getName()));
        remote = ZDetectionRemote.Stub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
    }

    @After
    public void stopDetecting() {
        ZDetection.stopDetecting();
    }

    /** Binder calls arrive on binder threads, never on the main thread. */
    private static <T> T offMainThread(java.util.concurrent.Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void deviceChecksAnswerAcrossTheBinder() throws Exception {
        assertFalse(offMainThread(() -> remote.isRootedOrJailbroken()));
        assertFalse(offMainThread(() -> remote.isDebugged()));
        offMainThread(() -> {
            remote.checkDeviceIntegrity();
            return null;
        });
    }

    @Test
    public void detectedThreatReachesTheCallersCallbackUntilItStops() throws Exception {
        final List<String> heard = new ArrayList<>();
        ThreatCallbackRemote.Stub callback = new ThreatCallbackRemote.Stub() {
            @Override
            public void onThreat(String threatId, String threatData) {
                heard.add(threatData);
            }
        };
        remote.detectDeviceCompromised(callback);
        reportRooted();
        assertEquals(1, heard.size());
        assertEquals(ThreatType.DEVICE_ROOTED.name(), heard.get(0));

        remote.stopDetecting(callback);
        reportRooted();
        assertEquals(1, heard.size());
    }

    /** ZDetection takes a null callback and registers nothing; so does the remote call. */
    @Test
    public void nullCallbackIsTakenAsZDetectionTakesIt() throws Exception {
        remote.detectDeviceCompromised(null);
        reportRooted();
    }

    @Test
    public void malwareScanReportsItsEndToTheCaller() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final int[] scanned = {-1};
        remote.startMalwareScan(new MalwareScanCallbackRemote.Stub() {
            @Override
            public void onScanComplete(int scannedApps, String[] maliciousPackages) {
                scanned[0] = scannedApps;
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue(scanned[0] >= 0);
    }

    private static void reportRooted() {
        zEvent event = zEvent.newBuilder()
                .setHeader(zEventHeader.newBuilder()
                        .setType(event_type.ZIPS_INTERNAL_EVENT)
                        .setZipsInternalEvent(ZipsInternal.zips_event_names.EVENT_REPORT_ATTACK))
                .setZipsInternalEvent(ZipsInternal.zIPSEvent.newBuilder()
                        .setActionReportAttack(ZipsInternal.zEventReportAttack.newBuilder().setExternalThreat(
                                ZipsZcloud.zEventThreatDetected.newBuilder().setType(ThreatType.DEVICE_ROOTED.getValue()))))
                .build();
        Zcloud.runnerEvent(event.toByteArray());
    }
}
