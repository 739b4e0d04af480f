/*
 * Resolves Zcloud.features wire numbers to enum constants: findValueByNumber hands the number to
 * findByNumber, which calls Zcloud.features.forNumber, and both methods advance the two static
 * counters, which never feed into the returned constant.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$features$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowState = 1;
 /**
  * Both counters stay in 0..127, since each update takes a non-negative sum modulo 128.
  */
 private static int flowIndex;

 public Zcloud.features findByNumber(int number) {
  int state = flowState;
  // The xor plus shifted-and form equals state + 0x5d, so the initial state 1 gives step 94 and
  // flowIndex 94.
  int step = (state ^ 0x5d) + ((state & 0x5d) << 1);
  flowIndex = step % 128;
  int parity = step % 2;
  Zcloud.features result = Zcloud.features.forNumber(number);
  int nextState = flowState;
  int nextStep = ((nextState | 0x71) << 1) - (nextState ^ 0x71);
  flowIndex = nextStep % 128;
  int nextParity = nextStep % 2;
  return result;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  int step = flowIndex + 101;
  flowState = step % 128;
  int marker = step % 2 == 0 ? 70 : 69;
  Zcloud.features result = findByNumber(number);
  if (marker == 70) {
   ((Zcloud$features$1) null).superHashCode();
  }
  return result;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
