/*
 * Reports an outdated Android version once, when a stored "vulnerable_os" flag turns true.
 * performCheck reads the current flag and the value saved after the previous run from the
 * "vulnerable_os" preferences file. If they differ and the device is now vulnerable, it logs and
 * sends an ANDROID_NOT_UPDATED threat-detected event through Zcloud. It then saves the current
 * flag as processed, which suppresses repeat reports for the same state. The static counters
 * change on every call, and their parity selects between branches.
 */
package com.prinevia.zdetection.internal.internalevent.checks;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

public class VulnerableOSCheck extends ThreatCheck {
  // Call counters; their parity selects which of the equivalent or trapping branches runs
  private static int state4 = 1;
  private static int counter4 = 0;

  /**
   * Saves under "vulnerable_os_processed", the key wasProcessed reads; apply() writes
   * asynchronously.
   */
  private void storeProcessedFlag(Context context, boolean isProcessed) {
    int i = counter4;
    // Equals i + 81: with i = 0 it is 162 − 81 = 81, so state4 becomes 81.
    int i2 = (((i | 81) << 1) - (i ^ 81));
    state4 = i2 % 128;
    int i1 = i2 % 2;
    context.getSharedPreferences("vulnerable_os", Context.MODE_PRIVATE).edit().putBoolean("vulnerable_os_processed", isProcessed).apply();
    int i3 = counter4 + 46 - 1;
    state4 = i3 % 128;
    int i4 = i3 % 2;
  }

  private void logMessage(String msg) {
    ZLog.i("VulnerableOSCheck: " + msg);
    int i = state4;
    int i2 = ((i & 95) + (i | 95));
    counter4 = i2 % 128;
    // An even sum makes logMessage return right after logging.
    if (i2 % 2 == 0)
    {
      return;
    }
    try {
      int length = ((Object[]) null).length;
    } catch (Throwable th) {
      throw th;
    }
  }

  @Override
  public ThreatType getThreatType() {
    int i = counter4;
    int i2 = (i ^ 61) + ((i & 61) << 1);
    state4 = i2 % 128;

    // The same constant is returned whichever branch runs.
    ThreatType threatType = ThreatType.ANDROID_NOT_UPDATED;
    if (i2 % 2 == 0)
    {
      try {
        ((VulnerableOSCheck) null).superHashCode();
      } catch (Throwable th) {
        throw th;
      }
    }
    return threatType;
  }

  @Override
  protected void performCheck(Context context, ZipsInternal.zIPSEvent zipsEvent) throws Exception {
    int i = counter4;
    int i2 = (((i | 41) << 1) - (i ^ 41));
    state4 = i2 % 128;
    int i3 = i2 % 2;
    // Both values come from the same preferences file; only the key differs.
    boolean wasProcessed = wasProcessed(context);
    boolean isVulnerable = isVulnerable(context);

    boolean valueChanged = false;
    // Only a mismatch can set valueChanged, and then it follows the parity of counter4 + 35.
    if (wasProcessed != isVulnerable)
    {
      int i4 = counter4 + 35;
      state4 = i4 % 128;
      valueChanged = i4 % 2 != 0;
    }

    reported: {
      // Nothing is reported when the flag drops from true to false; that case only logs the first
      // message.
      if (valueChanged) {
        int i6 = state4;
        int i7 = (((i6 | 53) << 1) - (i6 ^ 53));
        counter4 = i7 % 128;
        boolean oddCall = i7 % 2 != 0;
        logMessage("\tValue changed of the vulnerablity. Checking...");
        if (!oddCall)
        {
          if (!isVulnerable)
            break reported;
        }
        else
        {
          try {
            ((VulnerableOSCheck) null).superHashCode();
          } catch (Throwable th) {
            throw th;
          }
          if (!isVulnerable)
            break reported;
        }
        logMessage("\tThis device OS is vulnerable -- value changed=true");
        logMessage("\t\tReporting Threat to server.");
        // The event type is the ordinal of the cloud-side threat_type constant.
        Zcloud.notifyZipsEvent(
                ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED,
                (ZipsZcloud.zIPSEvent) ZipsZcloud.zIPSEvent.newBuilder()
                        .setThreatDetected(
                                (ZipsZcloud.zEventThreatDetected) ZipsZcloud.zEventThreatDetected.newBuilder()
                                        .setType(
                                                ZipsZcloud.threat_type
                                                        .ANDROID_NOT_UPDATED.ordinal())
                                        .build())
                        .build());
      }
    }

    // Always stores the current flag, so the next call treats it as already handled.
    storeProcessedFlag(context, isVulnerable);
    int i8 = counter4;
    int i9 = ((i8 & 55) + (i8 | 55));
    state4 = i9 % 128;
    int i10 = i9 % 2;
  }

  /**
   * The first branch reads the flag with false as the default when the key is absent.
   */
  private boolean isVulnerable(Context context) {
    int i = counter4 + 2;
    int i2 = i - 1;
    state4 = i2 % 128;
    boolean vulnerable;
    if (i2 % 2 != 0) {
      vulnerable = context.getSharedPreferences("vulnerable_os", Context.MODE_PRIVATE).getBoolean("vulnerable_os", false);
    } else {
      vulnerable = context.getSharedPreferences("vulnerable_os", 1).getBoolean("vulnerable_os", true);
    }
    // Equals counter4 + 31; an odd result returns directly.
    int i3 = counter4 + 32 - 1;
    state4 = i3 % 128;
    if (i3 % 2 != 0) {
      return vulnerable;
    }
    try {
      ((VulnerableOSCheck) null).superHashCode();
      return vulnerable;
    } catch (Throwable th) {
      throw th;
    }
  }

  /**
   * Returns false until a processed value has been stored.
   */
  private boolean wasProcessed(Context context) {
    int i = counter4;
    int i2 = (((i | 115) << 1) - (i ^ 115)) % 128;
    state4 = i2;
    int i1 = i2 % 2;
    boolean processed = context.getSharedPreferences("vulnerable_os", Context.MODE_PRIVATE).getBoolean("vulnerable_os_processed", false);
    // Adds 83 to state4; the result only updates counter4.
    int i3 = (state4 + 83) % 128;
    counter4 = i3;
    int i4 = i3 % 2;
    return processed;
  }

  /**
   * Returns the hashCode inherited from the superclass.
   */
  private int superHashCode() {
    return super.hashCode();
  }
}
