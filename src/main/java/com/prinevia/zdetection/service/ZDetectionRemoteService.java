package com.prinevia.zdetection.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.malware.MaliciousAppInfo;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.remote.MalwareScanCallbackRemote;
import com.prinevia.zdetection.api.v1.remote.ThreatCallbackRemote;
import com.prinevia.zdetection.api.v1.remote.ZDetectionRemote;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves {@link ZDetectionRemote} to bound clients: each call is carried to {@link ZDetection},
 * and threats go back to the caller's {@link ThreatCallbackRemote}.
 */
public class ZDetectionRemoteService extends Service {

    /** One local ThreatCallback per remote callback, so stopDetecting finds the one it started. */
    private final Map<IBinder, ThreatCallback> callbacks = new HashMap<>();

    private static void log(String message) {
        ZLog.i("ZDetectionRemoteService: " + message);
    }

    /** The local callback for a remote one; none for none, as ZDetection takes a null callback. */
    private synchronized ThreatCallback forward(final ThreatCallbackRemote remote) {
        if (remote == null) {
            return null;
        }
        ThreatCallback callback = callbacks.get(remote.asBinder());
        if (callback == null) {
            callback = new ThreatCallback() {
                @Override
                public void onThreat(Uri registeredAgent, Threat threat) {
                    try {
                        remote.onThreat(threat.getThreatUUID(), threat.getThreatType().name());
                    } catch (RemoteException e) {
                        log("onThreat: " + e);
                    }
                }
            };
            callbacks.put(remote.asBinder(), callback);
        }
        return callback;
    }

    private final ZDetectionRemote.Stub binder = new ZDetectionRemote.Stub() {
        private Context context() {
            return getApplicationContext();
        }

        @Override
        public void stopDetecting(ThreatCallbackRemote callback) {
            ThreatCallback local;
            synchronized (ZDetectionRemoteService.this) {
                local = callback == null ? null : callbacks.remove(callback.asBinder());
            }
            if (local != null) {
                ZDetection.stopDetecting(local);
            } else {
                ZDetection.stopDetecting();
            }
        }

        @Override
        public void startMalwareScan(final MalwareScanCallbackRemote callback) {
            final List<String> malicious = new ArrayList<>();
            ZDetection.startMalwareScan(context(), ScanType.LOCAL, new MalwareScanCallback() {
                private int scanned;

                @Override
                public void onScanStart(int numberOfApps) {
                    scanned = numberOfApps;
                }

                @Override
                public void onScanProgress(int progress, String appName) {
                }

                @Override
                public void onMaliciousApp(MaliciousAppInfo malwareApp) {
                    malicious.add(malwareApp.packageName);
                }

                @Override
                public void onScanError(Exception error) {
                    log("startMalwareScan: " + error);
                }

                @Override
                public void onScanComplete() {
                    try {
                        callback.onScanComplete(scanned, malicious.toArray(new String[0]));
                    } catch (RemoteException e) {
                        log("onScanComplete: " + e);
                    }
                }
            });
        }

        @Override
        public boolean isRootedOrJailbroken() {
            return ZDetection.isRootedOrJailbroken(context());
        }

        @Override
        public boolean isDebugged() {
            return ZDetection.isDebugged(context());
        }

        @Override
        public void checkDeviceIntegrity() {
            ZDetection.checkDeviceIntegrity(context(), null);
        }

        @Override
        public void detectRogueSSLCert(ThreatCallbackRemote callback) {
            ZDetection.detectRogueSSLCert(context(), forward(callback));
        }

        @Override
        public void detectRogueNetwork(ThreatCallbackRemote callback) {
            ZDetection.detectRogueNetwork(context(), forward(callback));
        }

        @Override
        public void detectDeviceCompromised(ThreatCallbackRemote callback) {
            ZDetection.detectDeviceCompromised(context(), forward(callback));
        }

        @Override
        public void detectMaliciousApp(ThreatCallbackRemote callback) {
            ZDetection.detectMaliciousApp(context(), forward(callback));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
