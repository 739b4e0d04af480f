/*
 * Checks whether a debugger is attached and, if one is, submits a USB debugging event through
 * ZDeviceEvents. performCheck does nothing while a USB_DEBUGGING_ON threat is already active, so
 * the event is not sent again while one is open. Otherwise it asks DebugDetector with a fresh
 * random value and reports when the answer differs from that value. Any exception during detection
 * or reporting is logged rather than passed on, and the static counters state2 and counter2
 * advance on each call.
 */
package com.prinevia.zdetection.internal.internalevent.checks;

import android.content.Context;

import com.guardsquare.dexguard.runtime.detection.DebugDetector;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.security.SecureRandom;

public class UsbDebuggingCheck extends ThreatCheck {
  // Call counters; their parity selects which of the equivalent or trapping branches runs
  private static int state2 = 1;
  private static int counter2 = 0;


  private static void logMessage(String message) {
    ZLog.i("GuardSquareUsbEnabledCheck: " + message);
    int i = counter2 + 12 - 1;
    state2 = i % 128;
    int i1 = i % 2;
  }

  /**
   * Logs the threat, then submits the event named com.guardsquare.usb_debugging_on with a JSON
   * body holding only the reason string.
   */
  private void reportThreat(String reason) {
    logMessage("notifyThreat: " + ThreatType.USB_DEBUGGING_ON + "-" + reason);

    ZDeviceEvents.getInstance().submit(
            "com.guardsquare.usb_debugging_on",
            JSON.put("reason", reason).toString());
    int i = state2;
    int i2 = (i ^ 45) + ((i & 45) << 1);
    counter2 = i2 % 128;
    if ((i2 % 2 != 0 ? (char) 11 : (char) 25) != 25)
    {
      try {
        int i4 = 72 / 0;
      } catch (Throwable th) {
        throw th;
      }
    }
  }

  @Override
  public ThreatType getThreatType() {
    char c;
    int i = state2;
    int i2 = ((i & 35) + (i | 35)) % 128;
    counter2 = i2;
    if (i2 % 2 != 0)
    {
      c = 0;
    }
    else
    {
      c = 1;
    }
    if (c == 1)
      return ThreatType.USB_DEBUGGING_ON;

    try {
      ((UsbDebuggingCheck) null).superHashCode();
    } catch (Throwable th) {
      throw th;
    }
    return ThreatType.USB_DEBUGGING_ON;
  }

  @Override
  protected void performCheck(Context context, ZipsInternal.zIPSEvent zipsEvent) throws Exception {
    char c;

    int i = state2;
    int i2 = ((i ^ 105) + ((i & 105) << 1));
    counter2 = i2 % 128;
    if (i2 % 2 != 0)
    {
      c = 7;
    }
    else
    {
      c = '0';
    }

    logMessage("onCheck: ");

    checked: {
      // c is 7 on odd parity and '0' on even; both branches end in the same active-threat count
      // test, and a non-zero count skips detection entirely.
      if (c != '0')
      {
        int size = ThreatUtil.getActiveThreats(getThreatType()).size();
        try {
          ((UsbDebuggingCheck) null).superHashCode();
        } catch (Throwable th1) {
          throw th1;
        }
        if (size != 0)
          break checked;
      }
      else if (ThreatUtil.getActiveThreats(getThreatType()).size() != 0)
      {
        break checked;
      }
      Throwable th;
      failed: {
        try {
          // A new SecureRandom value is passed each time and compared with the return value, so
          // the result must match that run's value; equality ends the check with no report.
          SecureRandom secureRandom = new SecureRandom();
          int nextInt = secureRandom.nextInt();
          if (DebugDetector.isDebuggerConnected(nextInt) == nextInt)
            break checked;
        } catch (Throwable th2) {
          th = th2;
          break failed;
        }
        int i3 = state2;
        int i4 = (i3 & 109) + (i3 | 109);
        counter2 = i4 % 128;
        int i5 = i4 % 2;
        try {
          logMessage("\tIs debuggable.");
          reportThreat("DebugDetector:isDebuggerConnected");
        } catch (Throwable th3) {
          th = th3;
          break failed;
        }
        int i6 = state2 + 5;
        counter2 = i6 % 128;
        int i7 = i6 % 2;
        break checked;
      }
      // Reached only through break failed, so a failed check logs the exception instead of
      // reporting a threat.
      logMessage("\tThrown: " + th);
    }

    int i8 = state2;
    int i9 = ((i8 | 69) << 1) - (i8 ^ 69);
    counter2 = i9 % 128;
    int i10 = i9 % 2;
  }

  private int superHashCode() {
    return super.hashCode();
  }
}
