package com.prinevia.zips;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinevia.zdetection.internal.ZDetectionInternal;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipsAppTest {

    @Test
    public void hostCreatesZipsAppFromManifestAndItsStartInitialisesTheEngine() {
        assertSame(RuntimeEnvironment.getApplication(), ZipsApp.getInstance());
        assertTrue(ZDetectionInternal.hasZDetectionStarted());
        assertSame(RuntimeEnvironment.getApplication(), ZDetectionInternal.getAppContext());
    }
}
