package com.prinevia.zips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.prinevia.config.ConfigController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootWithoutCredentialsAsksAgainForTheRequestedLogin() {
        ZipsApp.getInstance().requestLogin(true);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ZipsApp.LOGIN_NOTIFICATION_ID));
    }

    @Test
    public void packageReplacedKeepsTheLicenceAndStartsTheWorkersWithAToken() throws Exception {
        app.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit().putString("AUTH_TOKEN", "session").commit();
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.cancelUniqueWork("PERIODIC_1").getResult().get();

        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);

        assertFalse(ConfigController.hasLicense());
        boolean enqueued = false;
        for (WorkInfo info : workManager.getWorkInfosForUniqueWork("PERIODIC_1").get()) {
            enqueued |= info.getState() == WorkInfo.State.ENQUEUED;
        }
        assertTrue(enqueued);
    }
}
