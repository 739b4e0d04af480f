/*
 * Converts list elements stored as Integer into Zcloud.generic_event_names constants for an
 * Internal.ListAdapter.Converter. The Object overload casts its argument and delegates to the
 * typed overload. A number that forNumber does not resolve, so that it yields null, becomes
 * EVENT_LOGIN. Both overloads also advance two static counters, which never change which constant
 * is returned.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$zCommandDaemonRunningOnDevice$1 implements Internal.ListAdapter.Converter {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowIndex;
 private static int flowState = 1;

 /**
  * On a first call reached through the Object overload, flowIndex is 126, so step is 221,
  * flowState becomes 93 and marker is 0.
  */
 public Zcloud.generic_event_names convert(java.lang.Integer value) {
  int step = flowIndex + 95;
  flowState = step % 128;
  int marker = step % 2 == 0 ? 1 : 0;
  Zcloud.generic_event_names result = Zcloud.generic_event_names.forNumber(value);
  int nextStep;
  if (marker != 1) {
   // A resolved constant is kept; a null from forNumber is replaced by EVENT_LOGIN, so this path
   // never returns null.
   if ((result == null ? 9 : 7) == 7) {
    nextStep = flowState + 41;
   } else {
    result = Zcloud.generic_event_names.EVENT_LOGIN;
    nextStep = flowState + 88 - 1;
   }
  } else {
   ((Zcloud$zCommandDaemonRunningOnDevice$1) null).superHashCode();
   int found = result == null ? 49 : 38;
   if (found == 38) {
    nextStep = flowState + 41;
   } else {
    result = Zcloud.generic_event_names.EVENT_LOGIN;
    nextStep = flowState + 88 - 1;
   }
  }
  flowIndex = nextStep % 128;
  int parity = nextStep % 2;
  int state = flowState;
  // The and-plus-or form equals state + 9; from 93 this is 102, which is even.
  int lastStep = (state & 9) + (state | 9);
  flowIndex = lastStep % 128;
  if ((lastStep % 2 != 0 ? 64 : 28) != 28) {
   int fault = 51 / 0;
   return result;
  }
  return result;
 }

 @java.lang.Override
 public java.lang.Object convert(java.lang.Object paramObject) {
  int state = flowState;
  // Equals state + 0x7d; from the initial 1 this is 126.
  int step = ((state | 0x7d) << 1) - (state ^ 0x7d);
  flowIndex = step % 128;
  int parity = step % 2;
  // The cast throws ClassCastException when the argument is not an Integer.
  Zcloud.generic_event_names result = convert((Integer) paramObject);
  int nextState = flowState;
  int nextStep = ((nextState | 0x15) << 1) - (nextState ^ 0x15);
  flowIndex = nextStep % 128;
  int nextParity = nextStep % 2;
  return result;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
