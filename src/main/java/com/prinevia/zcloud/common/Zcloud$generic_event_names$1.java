/*
 * Resolves Zcloud.generic_event_names wire numbers through forNumber. findValueByNumber derives
 * flowIndex from flowState, findByNumber overwrites flowIndex, and findValueByNumber then derives
 * the next flowState from that value.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$generic_event_names$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowState = 1;
 private static int flowIndex;

 public Zcloud.generic_event_names findByNumber(int number) {
  int step = flowState + 121;
  flowIndex = step % 128;
  int marker = step % 2 != 0 ? 0 : 1;
  Zcloud.generic_event_names result = Zcloud.generic_event_names.forNumber(number);
  if (marker == 0) {
   ((Zcloud$generic_event_names$1) null).superHashCode();
  }
  return result;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  int state = flowState;
  // Equals state + 1; the initial flowState 1 gives step 2.
  int step = ((state | 1) << 1) - (state ^ 1);
  flowIndex = step % 128;
  int parity = step % 2;
  Zcloud.generic_event_names result = findByNumber(number);
  // Adding 56 and subtracting 1 is flowIndex + 55; after a first lookup flowIndex is 122, so
  // nextStep is 177 and flowState becomes 49.
  int nextStep = flowIndex + 56 - 1;
  flowState = nextStep % 128;
  if ((nextStep % 2 == 0 ? 0 : 1) != 1) {
   int fault = 95 / 0;
   return result;
  }
  return result;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
