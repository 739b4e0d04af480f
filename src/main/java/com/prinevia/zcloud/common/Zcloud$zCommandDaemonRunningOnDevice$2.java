/*
 * Converts Integer list elements into Zcloud.generic_command_names constants for an
 * Internal.ListAdapter.Converter. The Object overload casts its argument and delegates to the
 * typed overload. A number that forNumber does not resolve is mapped to COMMAND_ERROR_OCCURED, and
 * the counters never decide which constant is returned.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$zCommandDaemonRunningOnDevice$2 implements Internal.ListAdapter.Converter {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowIndex;
 private static int flowState = 1;

 public Zcloud.generic_command_names convert(java.lang.Integer value) {
  int state = flowState;
  // The or-shift minus xor form equals state + 0x61; after the Object overload sets flowState to
  // 35, this gives 132 and flowIndex 4.
  int step = ((state | 0x61) << 1) - (state ^ 0x61);
  flowIndex = step % 128;
  int parity = step % 2;
  Zcloud.generic_command_names result = Zcloud.generic_command_names.forNumber(value);
  int nextStep;
  // A resolved constant is kept. When forNumber yields null, both inner branches assign
  // COMMAND_ERROR_OCCURED, so the result never depends on the parity.
  if ((result == null ? 83 : 28) != 83) {
   nextStep = flowState + 23;
   flowIndex = nextStep % 128;
  } else {
   int index = flowIndex;
   // The and-plus-or form equals index + 0x7d.
   int branchStep = (index & 0x7d) + (index | 0x7d);
   flowState = branchStep % 128;
   if ((branchStep % 2 == 0 ? 1 : 0) != 0) {
    result = Zcloud.generic_command_names.COMMAND_ERROR_OCCURED;
    ((Zcloud$zCommandDaemonRunningOnDevice$2) null).superHashCode();
   } else {
    result = Zcloud.generic_command_names.COMMAND_ERROR_OCCURED;
   }
   nextStep = flowIndex + 31;
   flowState = nextStep % 128;
  }
  int nextParity = nextStep % 2;
  // Adding 56 and subtracting 1 is flowState + 55; from 35 this gives 90.
  int lastStep = flowState + 56 - 1;
  flowIndex = lastStep % 128;
  int lastParity = lastStep % 2;
  return result;
 }

 @java.lang.Override
 public java.lang.Object convert(java.lang.Object paramObject) {
  // Adding 36 and subtracting 1 is flowIndex + 35; from the initial 0 this is 35, which is odd, so
  // marker is 1.
  int step = flowIndex + 36 - 1;
  flowState = step % 128;
  int marker = step % 2 == 0 ? 0 : 1;
  Zcloud.generic_command_names result = convert((Integer) paramObject);
  if (marker == 0) {
   int fault = 25 / 0;
  }
  int state = flowState;
  // Equals state + 0x3d; from 35 this is 96, which is even, so the check yields 69.
  int nextStep = (state ^ 0x3d) + ((state & 0x3d) << 1);
  flowIndex = nextStep % 128;
  if ((nextStep % 2 != 0 ? 86 : 69) != 69) {
   int fault = 67 / 0;
   return result;
  }
  return result;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
