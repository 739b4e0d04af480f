/*
 * Converts Integer list elements into ZipsZcloud.zips_command_names constants for an
 * Internal.ListAdapter.Converter. The Object overload casts its argument and delegates to the
 * typed overload. A number that forNumber does not resolve is mapped to COMMAND_TAKE_SNAPSHOT, and
 * the counters never decide which constant is returned.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;
import com.prinevia.zips.zcloud.ZipsZcloud;

final class Zcloud$zCommandDaemonRunningOnDevice$4 implements Internal.ListAdapter.Converter {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowState = 1;
 private static int flowIndex;

 public ZipsZcloud.zips_command_names convert(java.lang.Integer value) {
  // Adding 8 and subtracting 1 is flowState + 7; after the Object overload sets flowState to 63,
  // this gives 70.
  int step = flowState + 8 - 1;
  flowIndex = step % 128;
  int parity = step % 2;
  ZipsZcloud.zips_command_names result = ZipsZcloud.zips_command_names.forNumber(value);
  int nextStep;
  // A resolved constant is kept. When forNumber yields null, both inner branches assign
  // COMMAND_TAKE_SNAPSHOT.
  if ((result == null ? 1 : 0) != 1) {
   int state = flowState;
   // The and-plus-or form equals state + 0x13; from 63 this gives 82.
   nextStep = (state & 0x13) + (state | 0x13);
   flowIndex = nextStep % 128;
  } else {
   int state = flowState;
   int branchStep = (state & 0x3b) + (state | 0x3b);
   flowIndex = branchStep % 128;
   if ((branchStep % 2 != 0 ? 77 : 82) != 82) {
    result = ZipsZcloud.zips_command_names.COMMAND_TAKE_SNAPSHOT;
    int fault = 99 / 0;
   } else {
    result = ZipsZcloud.zips_command_names.COMMAND_TAKE_SNAPSHOT;
   }
   int index = flowIndex;
   // The or-shift minus xor form equals index + 0x63.
   nextStep = ((index | 0x63) << 1) - (index ^ 0x63);
   flowState = nextStep % 128;
  }
  int nextParity = nextStep % 2;
  int lastState = flowState;
  // Equals lastState + 0x3b; from 63 this gives 122.
  int lastStep = (lastState ^ 0x3b) + ((lastState & 0x3b) << 1);
  flowIndex = lastStep % 128;
  int lastParity = lastStep % 2;
  return result;
 }

 @java.lang.Override
 public java.lang.Object convert(java.lang.Object paramObject) {
  // From the initial flowIndex 0 this is 63, which is odd, so marker is 0.
  int step = flowIndex + 63;
  flowState = step % 128;
  int marker = step % 2 == 0 ? 1 : 0;
  ZipsZcloud.zips_command_names result = convert((Integer) paramObject);
  if (marker != 0) {
   ((Zcloud$zCommandDaemonRunningOnDevice$4) null).superHashCode();
  }
  return result;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
