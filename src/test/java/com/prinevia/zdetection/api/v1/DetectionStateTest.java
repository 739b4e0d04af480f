package com.prinevia.zdetection.api.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectionStateTest {

    @Test
    public void statesAreComparedHashedAndPrinted() {
        DetectionState a = new DetectionState(ZCloudState.RUNNING, ZEngineState.DETECTING, ZErrorState.NO_ERROR);
        DetectionState b = new DetectionState(ZCloudState.RUNNING, ZEngineState.DETECTING, ZErrorState.NO_ERROR, "timeout");
        DetectionState c = new DetectionState(ZCloudState.RUNNING, ZEngineState.DETECTING, ZErrorState.CONNECTION_ERROR);

        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, c);
        assertEquals("DetectionState{cloudState=RUNNING, engineState=DETECTING, errorState=NO_ERROR}", a.toString());
        assertEquals("DetectionState{cloudState=RUNNING, engineState=DETECTING, errorState=NO_ERROR, lastError=timeout}",
                b.toString());
    }
}
