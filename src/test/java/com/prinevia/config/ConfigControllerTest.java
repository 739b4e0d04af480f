package com.prinevia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertRefused(String key, String message) {
        try {
            ConfigController.setLicenseKey(context, key.getBytes());
            fail("licence key accepted");
        } catch (LicenseException e) {
            assertEquals(message, e.getMessage());
        }
        assertFalse(ConfigController.hasLicense());
    }

    @Test
    public void keyThatIsNoJwtIsRefused() {
        assertRefused("not-a-licence", "licence key is not a JWT");
    }

    /** The payload {"sub":"~~~"} is base64url with a '-': it must be read, then refused. */
    @Test
    public void jwtWithoutLicenceClaimsIsRefused() {
        assertRefused("eyJhbGciOiJub25lIn0.eyJzdWIiOiJ-fn4ifQ.c2ln", "licence key holds no licence");
    }

    @Test
    public void keptKeyThatIsNoLicenceIsDropped() {
        context.getSharedPreferences("zconfig", Context.MODE_PRIVATE).edit().putString("LICENSE_JWT", "a.b.c").commit();
        ConfigController.initConfig(context);
        assertFalse(ConfigController.hasLicense());
        assertFalse(context.getSharedPreferences("zconfig", Context.MODE_PRIVATE).contains("LICENSE_JWT"));
    }
}
