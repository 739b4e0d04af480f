package com.prinevia.zips;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipsAppTest {

    @Test
    public void hostCreatesZipsAppFromManifest() {
        assertSame(RuntimeEnvironment.getApplication(), ZipsApp.getInstance());
    }
}
