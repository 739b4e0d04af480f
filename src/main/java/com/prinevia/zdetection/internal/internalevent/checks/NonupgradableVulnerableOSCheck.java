/*
 * Reports a device as running a non-upgradable vulnerable OS the first time a stored flag says so.
 * performCheck reads two booleans from the "nonupgradable_vulnerable_os" preferences file: the
 * current vulnerable flag, which no method here writes, and the value recorded after the previous
 * run. When they differ and the device is now vulnerable, it logs and sends a threat-detected
 * event through Zcloud. It then saves the current flag as the processed value, so an unchanged
 * state is not reported again. Every method updates the static counters, and their parity picks
 * between branches.
 */
package com.prinevia.zdetection.internal.internalevent.checks;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

public class NonupgradableVulnerableOSCheck extends ThreatCheck {
  // Call counters; their parity selects which of the equivalent or trapping branches runs
  private static int state3 = 1;
  private static int counter3 = 0;

  /**
   * Records the value that wasProcessed reads back on the next run; apply() writes it to disk
   * asynchronously.
   */
  private void storeProcessedFlag(Context context, boolean processedFlag) {
    SharedPreferences.Editor edit;
    int i = state3;
    // Equals i + 57, since XOR adds without carries and the shifted AND supplies the carries: with
    // i = 1 this is 56 + 2 = 58, so counter3 becomes 58 and the even, MODE_PRIVATE branch runs.
    int i2 = ((i ^ 57) + ((i & 57) << 1));
    counter3 = i2 % 128;
    if (i2 % 2 != 0) {
      edit = context.getSharedPreferences("nonupgradable_vulnerable_os", 1).edit();
    } else {
      edit = context.getSharedPreferences("nonupgradable_vulnerable_os", Context.MODE_PRIVATE).edit();
    }
    edit.putBoolean("nonupgradable_vulnerable_os_processed", processedFlag)
            .apply();
  }

  private void logMessage(String message) {
    ZLog.i("NonupgradableVulnerableOSCheck: " + message);
    int i = state3;
    // Equals i + 95 by the same identity; the result only feeds counter3 and does not affect
    // logging.
    int i2 = ((i & 95) + (i | 95));
    counter3 = i2 % 128;
    int i1 = i2 % 2;
  }

  /**
   * Reads the current vulnerable flag under its own key, returning false when the key has never
   * been written.
   */
  private boolean isVulnerable(Context context) {
    int i = state3;
    int i2 = (i ^ 37) + ((i & 37) << 1);
    counter3 = i2 % 128;
    int i1 = i2 % 2;
    boolean vulnerable = context.getSharedPreferences("nonupgradable_vulnerable_os", Context.MODE_PRIVATE).getBoolean("nonupgradable_vulnerable_os", false);
    int i3 = counter3;
    // Equals i3 + 65; state3 takes the sum modulo 128 and its parity selects the return path.
    int i4 = ((i3 & 65) + (i3 | 65));
    state3 = i4 % 128;
    if (i4 % 2 == 0)
    {
      try {
        int length = ((Object[]) null).length;
        return vulnerable;
      } catch (Throwable th) {
        throw th;
      }
    }
    return vulnerable;
  }

  /**
   * Returns false until storeProcessedFlag has run once, so a first run that finds vulnerable set
   * to true counts as a change.
   */
  private boolean wasProcessed(Context context) {
    int i = state3;
    int i2 = ((i & 25) + (i | 25)) % 128;
    counter3 = i2;
    int i1 = i2 % 2;
    boolean processed = context.getSharedPreferences("nonupgradable_vulnerable_os", Context.MODE_PRIVATE).getBoolean("nonupgradable_vulnerable_os_processed", false);
    // Adds 97 to state3; the result only advances counter3.
    int i3 = ((state3 + 98) - 1) % 128;
    counter3 = i3;
    int i4 = i3 % 2;
    return processed;
  }

  @Override
  public ThreatType getThreatType() {
    ThreatType type;
    // Whichever branch runs, the same enum constant is returned.
    int i = (state3 + 101) % 128;
    counter3 = i;
    if (i % 2 == 0) {
      type = ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION;
    } else {
      type = ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION;
      try {
        int i2 = 94 / 0;
      } catch (Throwable th) {
        throw th;
      }
    }
    int i3 = counter3;
    int i4 = (((i3 | 101) << 1) - (i3 ^ 101)) % 128;
    state3 = i4;
    int i5 = i4 % 2;
    return type;
  }

  @Override
  protected void performCheck(Context context, ZipsInternal.zIPSEvent zipsEvent) throws Exception {
    boolean isVulnerable;
    boolean changedVulnerability;

    int i = (state3 + 87) % 128;
    counter3 = i;
    // The labelled block sets changedVulnerability; breaking out when the processed and current
    // values match leaves it false.
    compared: {
      if (i % 2 == 0)
      {
        boolean processed = wasProcessed(context);
        isVulnerable = isVulnerable(context);
        if (processed == isVulnerable)
        {
          changedVulnerability = false;
          break compared;
        }
      }
      else
      {
        boolean processed = wasProcessed(context);
        isVulnerable = isVulnerable(context);
        boolean same;
        try {
          int i1 = 3 / 0;
          same = processed == isVulnerable;
        } catch (Throwable th) {
          throw th;
        }
        if (same)
        {
          changedVulnerability = false;
          break compared;
        }
      }
      // Reached only when the stored processed value differs from the current flag; the flag is
      // then taken from the parity of state3 + 47.
      int i2 = state3;
      int i3 = (i2 ^ 47) + ((i2 & 47) << 1);
      counter3 = i3 % 128;
      changedVulnerability = i3 % 2 == 0;
    }

    reported: {
      // A change from vulnerable to not vulnerable is logged but not reported, because both
      // branches below leave the block when isVulnerable is false.
      if (changedVulnerability) {
        int i5 = ((counter3 + 106) - 1) % 128;
        state3 = i5;
        logMessage("\tValue changed of the vulnerablity. Checking...");
        if (i5 % 2 != 0) {
          if (!isVulnerable)
            break reported;
        } else {
          try {
            int length = ((Object[]) null).length;
          } catch (Throwable th) {
            throw th;
          }
          if (!isVulnerable)
            break reported;
        }
        logMessage("\tThis device OS is nonupgradable_vulnerable -- value changed=true");
        logMessage("\t\tReporting Threat to server.");
        // The event carries the ordinal of the cloud-side threat_type constant as its type, not
        // the local ThreatType.
        Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, (ZipsZcloud.zIPSEvent) ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected((ZipsZcloud.zEventThreatDetected) ZipsZcloud.zEventThreatDetected.newBuilder().setType(ZipsZcloud.threat_type.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION.ordinal()).build()).build());
      }
    }
    // Runs whether or not a report was sent, so the next run compares against the value seen now.
    storeProcessedFlag(context, isVulnerable);
    int i6 = counter3;
    int i7 = ((i6 ^ 17) + ((i6 & 17) << 1)) % 128;
    state3 = i7;
    if (!(i7 % 2 != 0)) {
      try {
        int i8 = 64 / 0;
      } catch (Throwable th2) {
        throw th2;
      }
    }
  }
}
