/*
 * Key/value configuration record: the key comes from the ZConfigs text key and the value is always
 * stored as a string, with ints converted by Integer.toString. getValueAsInt parses the value back
 * and returns 0 when it is null or not a valid int, since Integer.parseInt throws
 * NumberFormatException in both cases.
 */
package com.prinevia.zdetection.db.model;

import com.prinevia.zdetection.api.v1.enums.ZConfigs;

public class ZConfig {
    // Branch counters; some of their parities lead into statements that throw.
    private static int flowIndex;
    private static int flowStep = 1;
    public Long _id;
    public String key;
    public String value;

    public ZConfig() {
    }

    public ZConfig(ZConfigs zConfigs, int number) {
        this.key = zConfigs.getTextKey();
        this.value = Integer.toString(number);
    }

    public ZConfig(ZConfigs zConfigs, String string) {
        this.key = zConfigs.getTextKey();
        this.value = string;
    }

    public int getValueAsInt() {
        int index = flowIndex;
        // (a ^ b) + ((a & b) << 1) equals flowIndex + 0x21; for example, 0 gives 33, which is odd,
        // so the branch inside the try is skipped.
        int next = (index ^ 0x21) + ((index & 0x21) << 1);
        flowStep = next % 128;
        int parsed;
        try {
            parsed = Integer.parseInt(this.value);
            if (next % 2 == 0) {
                ((ZConfig) null).superHashCode();
            }
        }
        catch (NumberFormatException numberFormatException) {
            String message = "Value saved for " + this.key + " was not an int";
            // Returning 0 makes an unparsable or missing value look the same as a stored 0.
            return 0;
        }
        int step = flowStep + 70 - 1;
        flowIndex = step % 128;
        if (step % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
        return parsed;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
