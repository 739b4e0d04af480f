package com.prinevia.zips.zcloud;

import com.prinevia.zcloud.common.Zcloud.zCommand;

/**
 * Serialises the commands Zcloud sends to the engine.
 */
public class ZCommandHelper {

    private ZCommandHelper() {
    }

    public static byte[] toByteArray(zCommand command) {
        return command.toByteArray();
    }
}
