/*
 * Resolves Zcloud.generic_command_names wire numbers through forNumber. findValueByNumber sets
 * flowState from flowIndex before calling findByNumber, which reads that flowState and then
 * rewrites flowIndex, so each call's counters seed the next call's steps. The returned constant
 * depends only on number.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$generic_command_names$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowIndex;
 private static int flowState = 1;

 public Zcloud.generic_command_names findByNumber(int number) {
  // Adding 74 and subtracting 1 is flowState + 73; after a first findValueByNumber sets flowState
  // to 47, step is 120, an even value, so marker is 0.
  int step = flowState + 74 - 1;
  flowIndex = step % 128;
  int marker = step % 2 != 0 ? 1 : 0;
  Zcloud.generic_command_names result = Zcloud.generic_command_names.forNumber(number);
  if (marker == 1) {
   int length = ((Object[]) null).length;
  }
  int state = flowState;
  // The or-shift minus xor form equals state + 0x25; from 47 this gives 84, which is even, so the
  // early return is taken.
  int nextStep = ((state | 0x25) << 1) - (state ^ 0x25);
  flowIndex = nextStep % 128;
  if ((nextStep % 2 != 0 ? 5 : 46) != 5) {
   return result;
  }
  ((Zcloud$generic_command_names$1) null).superHashCode();
  return result;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  int index = flowIndex;
  // Equals index + 0x2f; on a first call index is 0, giving step 47 and flowState 47.
  int step = (index ^ 0x2f) + ((index & 0x2f) << 1);
  flowState = step % 128;
  int marker = step % 2 == 0 ? 1 : 0;
  Zcloud.generic_command_names result = findByNumber(number);
  if (marker == 1) {
   ((Zcloud$generic_command_names$1) null).superHashCode();
  }
  return result;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
