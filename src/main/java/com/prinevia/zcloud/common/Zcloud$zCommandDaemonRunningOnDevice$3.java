/*
 * Converts Integer list elements into ZipsZcloud.zips_event_names constants for an
 * Internal.ListAdapter.Converter. The Object overload casts its argument to Integer and delegates.
 * A number that forNumber does not resolve is mapped to EVENT_THREAT_DETECTED, and the static
 * counters never decide which constant is returned.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;
import com.prinevia.zips.zcloud.ZipsZcloud;

final class Zcloud$zCommandDaemonRunningOnDevice$3 implements Internal.ListAdapter.Converter {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowIndex;
 private static int flowState = 1;

 public ZipsZcloud.zips_event_names convert(java.lang.Integer value) {
  int state = flowState;
  // The and-plus-or form equals state + 0x6d; from the initial 1 this is 110.
  int step = (state & 0x6d) + (state | 0x6d);
  flowIndex = step % 128;
  int parity = step % 2;
  ZipsZcloud.zips_event_names result = ZipsZcloud.zips_event_names.forNumber(value);
  // A resolved constant is kept. A null from forNumber is replaced by EVENT_THREAT_DETECTED, which
  // both inner branches assign.
  if ((result == null ? 63 : 32) != 63) {
   int nextStep = flowState + 81;
   flowIndex = nextStep % 128;
   int nextParity = nextStep % 2;
  } else {
   int nextStep = flowIndex + 15;
   flowState = nextStep % 128;
   if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
    result = ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED;
   } else {
    result = ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED;
    int fault = 53 / 0;
   }
  }
  return result;
 }

 @java.lang.Override
 public java.lang.Object convert(java.lang.Object paramObject) {
  int state = flowState;
  // Equals state + 0x41; from 1 this gives flowIndex 66 before delegating.
  int step = (state & 0x41) + (state | 0x41);
  flowIndex = step % 128;
  int parity = step % 2;
  ZipsZcloud.zips_event_names result = convert((Integer) paramObject);
  int index = flowIndex;
  // Equals index + 7; after a resolved lookup flowIndex is 82 (1 + 81), so nextStep is 89, which
  // is odd, and the early return is taken.
  int nextStep = (index & 7) + (index | 7);
  flowState = nextStep % 128;
  if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
   return result;
  }
  ((Zcloud$zCommandDaemonRunningOnDevice$3) null).superHashCode();
  return result;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
