/*
 * Resolves Zcloud.license_status wire numbers through forNumber. findValueByNumber writes
 * flowIndex, findByNumber turns it into flowState and back into flowIndex, and findValueByNumber
 * then writes flowState again, so the counters alternate between the two methods.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$license_status$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowIndex;
 private static int flowState = 1;

 public Zcloud.license_status findByNumber(int number) {
  // Adding 46 and subtracting 1 is flowIndex + 45; on a first call flowIndex is 82, giving step
  // 127.
  int step = flowIndex + 46 - 1;
  flowState = step % 128;
  int parity = step % 2;
  Zcloud.license_status result = Zcloud.license_status.forNumber(number);
  int nextStep = flowState + 43;
  flowIndex = nextStep % 128;
  if ((nextStep % 2 != 0 ? 1 : 0) != 1) {
   return result;
  }
  int length = ((Object[]) null).length;
  return result;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  int state = flowState;
  // Equals state + 0x51; the initial flowState 1 gives 82.
  int step = (state ^ 0x51) + ((state & 0x51) << 1);
  flowIndex = step % 128;
  int parity = step % 2;
  Zcloud.license_status result = findByNumber(number);
  int index = flowIndex;
  // Equals index + 0x41; on a first call findByNumber leaves flowIndex at 42 (127 + 43 = 170,
  // modulo 128), so nextStep is 107.
  int nextStep = (index ^ 0x41) + ((index & 0x41) << 1);
  flowState = nextStep % 128;
  if ((nextStep % 2 == 0 ? 52 : 71) != 52) {
   return result;
  }
  int fault = 75 / 0;
  return result;
 }
}
