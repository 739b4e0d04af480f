package com.prinevia.zdetection.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

/**
 * Service that shows the configured running notification while detection is active.
 */
public class DetectionService extends Service {
	
	private static void log(String msg, Object... args) {
		ZLog.i("DetectionService: " + msg, args);
	}

	private final IBinder binder = new DetectionBinder();

	private static Notification runningNotification;

	public static boolean running;

	public static void start(final Context context) {
		// Do not start running notification if a notification has not been specified or service is running
		
		if ((running) || ((runningNotification = ZDetectionInternal.getConfiguration().createRunningNotification(context)) == null)) {
            return;
        }

		// Set before the service has started, so a second start call in the meantime returns
		// early; onCreate sets it again once the service exists.
		running = true;
		
		Intent myService = new Intent(context,DetectionService.class);
		// From API 26 a service started with startForegroundService must call startForeground
		// shortly after, which onStartCommand does with the stored notification.
		if (Build.VERSION.SDK_INT >= 26) {
			context.startForegroundService(myService);
		}else {
			context.startService(myService);
		}
	}

	public static void stop(final Context context) {
		if (running) {
            running = false;
            context.stopService(new Intent(context, DetectionService.class));
            // Cleared after stopping, so the next start builds the notification again from the
            // configuration.
            runningNotification = null;
        }
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		log("onCreate");
		running = true;
	}

	@Override
	public void onDestroy() {
		log("onDestroy");
		running = false;
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		log("onStartCommand");
		
		// Only with a notification is the service made foreground and kept
		// sticky; otherwise the system is told not to recreate it.
		if (runningNotification != null) {
			startForeground(7337, runningNotification);
			return Service.START_STICKY;
		}

		return Service.START_NOT_STICKY;
	}

	/**
	 * Binder for this service.
	 * 
	 */
	public class DetectionBinder extends Binder {
	}
}
