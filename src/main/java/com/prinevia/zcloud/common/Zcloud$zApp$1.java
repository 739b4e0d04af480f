/*
 * Resolves Zcloud.zApp wire numbers through forNumber. Both methods assign only flowState and only
 * read flowIndex, so flowIndex keeps its initial 0 and every step is computed from 0.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$zApp$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowIndex;
 private static int flowState = 1;

 public Zcloud.zApp findByNumber(int number) {
  int step = flowIndex + 92 - 1;
  flowState = step % 128;
  int parity = step % 2;
  Zcloud.zApp app = Zcloud.zApp.forNumber(number);
  // With flowIndex at 0 this is 1, which is odd, so the check selects 82 and the early branch is
  // skipped.
  int nextStep = flowIndex + 1;
  flowState = nextStep % 128;
  if ((nextStep % 2 == 0 ? 15 : 82) != 82) {
   int fault = 96 / 0;
   return app;
  }
  return app;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  int index = flowIndex;
  // Equals index + 5; from 0 that is 5, which is odd, so marker is 17.
  int step = ((index | 5) << 1) - (index ^ 5);
  flowState = step % 128;
  int marker = step % 2 == 0 ? 7 : 17;
  Zcloud.zApp app = findByNumber(number);
  if (marker != 17) {
   ((Zcloud$zApp$1) null).superHashCode();
  }
  return app;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
