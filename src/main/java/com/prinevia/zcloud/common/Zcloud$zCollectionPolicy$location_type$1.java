/*
 * Resolves Zcloud.zCollectionPolicy.location_type wire numbers through forNumber. Both methods
 * assign only flowState and only read flowIndex, so flowIndex keeps its initial 0 and each step is
 * fixed.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$zCollectionPolicy$location_type$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowState = 1;
 private static int flowIndex;

 public Zcloud.zCollectionPolicy.location_type findByNumber(int number) {
  // With flowIndex at 0 this is 109, which is odd, so marker is 27.
  int step = flowIndex + 109;
  flowState = step % 128;
  int marker = step % 2 == 0 ? 99 : 27;
  Zcloud.zCollectionPolicy.location_type result = Zcloud.zCollectionPolicy.location_type.forNumber(number);
  if (marker != 27) {
   int length = ((Object[]) null).length;
  }
  // From 0 this is 45, which is odd, so the check yields 0 and the branch is skipped.
  int nextStep = flowIndex + 45;
  flowState = nextStep % 128;
  if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
   ((Zcloud$zCollectionPolicy$location_type$1) null).superHashCode();
   return result;
  }
  return result;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  // From 0 this is 5, which is odd, so marker is 55.
  int step = flowIndex + 5;
  flowState = step % 128;
  int marker = step % 2 == 0 ? 57 : 55;
  Zcloud.zCollectionPolicy.location_type result = findByNumber(number);
  if (marker != 55) {
   int fault = 28 / 0;
  }
  return result;
 }

 private int superHashCode() {
  return super.hashCode();
 }
}
