/*
 * Resolves Zcloud.severity wire numbers through forNumber. Both methods assign only flowIndex and
 * never flowState, so flowState keeps its initial value 1 and every step here is computed from 1.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$severity$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowState = 1;
 private static int flowIndex;

 public Zcloud.severity findByNumber(int number) {
  // With flowState fixed at 1 this is 74, which is even, so marker is 31.
  int step = flowState + 74 - 1;
  flowIndex = step % 128;
  int marker = step % 2 != 0 ? 75 : 31;
  Zcloud.severity result = Zcloud.severity.forNumber(number);
  if (marker != 31) {
   int length = ((Object[]) null).length;
  }
  int state = flowState;
  // The or-shift minus xor form equals state + 0x65; from 1 that is 102, which is even.
  int nextStep = ((state | 0x65) << 1) - (state ^ 0x65);
  flowIndex = nextStep % 128;
  if ((nextStep % 2 != 0 ? 0 : 1) != 1) {
   int fault = 45 / 0;
   return result;
  }
  return result;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  // From flowState 1 this is 94, which is even, so marker is 82.
  int step = flowState + 93;
  flowIndex = step % 128;
  int marker = step % 2 != 0 ? 63 : 82;
  Zcloud.severity result = findByNumber(number);
  if (marker == 63) {
   int fault = 53 / 0;
  }
  int nextStep = flowState + 93;
  flowIndex = nextStep % 128;
  int parity = nextStep % 2;
  return result;
 }
}
