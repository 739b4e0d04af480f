/*
 * Base class for threat checks, with runCheck as the entry point. runCheck either runs the
 * subclass's performCheck or, when statistics collection is off for the subclass's threat type,
 * marks each still-active threat of that type as mitigated and returns without checking.
 * Subclasses supply getThreatType and performCheck, and the collection setting comes from
 * ZipsStatistics. The static counters state and counter belong to this class, so every subclass
 * updates the same pair.
 */
package com.prinevia.zdetection.internal.internalevent.checks;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.util.Iterator;

public abstract class ThreatCheck {
  // Call counters; their parity selects which of the equivalent or trapping branches runs
  private static int state = 1;
  private static int counter = 0;

  /**
   * Returns the collection setting ZipsStatistics holds for the given type; the char c only picks
   * a branch and never changes the returned value.
   */
  boolean isStatCollected(Context context, ThreatType threatType) {
    char c;
    int i = counter;
    int i2 = ((i & 31) + (i | 31)) % 128;
    state = i2;
    if (i2 % 2 == 0)
    {
      c = 11;
    }
    else
    {
      c = 26;
    }
    boolean collectStat = ZipsStatistics.getInstance(context).getCollectStat(threatType);
    if (c != 26)
    {
      try {
        int length = ((Object[]) null).length;
      } catch (Throwable th) {
        throw th;
      }
    }
    return collectStat;
  }

  /**
   * Looks up the subclass's own type through getThreatType, so collection is switched on or off
   * separately for each subclass.
   */
  boolean isCollecting(Context context) {
    int i2 = counter + 123;
    state = i2 % 128;
    int i1 = i2 % 2;
    boolean isStatCollected = isStatCollected(context, getThreatType());
    int i3 = state;
    int i4 = ((i3 ^ 69) + ((i3 & 69) << 1));
    counter = i4 % 128;
    if (i4 % 2 == 0)
    {
      return isStatCollected;
    }
    try {
      ((ThreatCheck) null).superHashCode();
      return isStatCollected;
    } catch (Throwable th) {
      throw th;
    }
  }

  public abstract ThreatType getThreatType();

  abstract void performCheck(Context context, ZipsInternal.zIPSEvent zipsEvent) throws Exception;

  public void runCheck(Context context, ZipsInternal.zIPSEvent zipsEvent) throws Exception {
    if (!isCollecting(context)) {
      ZLog.i("Vulnerability", getThreatType().name() + " is not set to collect.");
      // Fetches the active threats of this type once; the loop returns when the iterator is
      // exhausted, so an empty list returns at once without mitigating anything.
      Iterator<Threat> iterator = ThreatUtil.getActiveThreats(getThreatType()).iterator();
      int i = counter;
      int low = i & 121;
      int high = i | 121;
      while (true) {
        int i2 = low + high;
        state = i2 % 128;
        int i3 = i2 % 2;
        if (!iterator.hasNext()) {
          return;
        }
        int i4 = state + 11;
        counter = i4 % 128;
        int i5 = i4 % 2;
        Threat threat = iterator.next();
        // Threats already mitigated are skipped, so repeated runs while collection is off do not
        // call setMitigated again on the same threat.
        if (!threat.isMitigated()) {
          ZLog.i("Vulnerability", "\tMitigating existing threat.");
          threat.setMitigated(context);
          int i6 = state;
          int i7 = (i6 ^ 123) + ((i6 & 123) << 1);
          counter = i7 % 128;
          int i8 = i7 % 2;
        }
        int i9 = counter;
        low = i9 & 85;
        high = i9 | 85;
      }
    }
    int i = counter;
    int i2 = ((i ^ 59) + ((i & 59) << 1));
    state = i2 % 128;
    int i3 = i2 % 2;
    // Exceptions from performCheck are declared, not caught here, so they propagate to runCheck's
    // caller.
    performCheck(context, zipsEvent);
    if (i3 == 0)
    {
      try {
        int length = ((Object[]) null).length;
      } catch (Throwable th) {
        throw th;
      }
    }
  }

  private int superHashCode() {
    return super.hashCode();
  }
}
