/*
 * Resolves Zcloud.zCollectionPolicy.collectables wire numbers through forNumber. findValueByNumber
 * sets flowIndex from flowState, and findByNumber sets flowState from that flowIndex, so each call
 * feeds the next.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$zCollectionPolicy$collectables$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow; a branch chosen by their parity fails on purpose.
 private static int flowState = 1;
 private static int flowIndex;

 public Zcloud.zCollectionPolicy.collectables findByNumber(int number) {
  int step = flowIndex + 116 - 1;
  flowState = step % 128;
  int parity = step % 2;
  Zcloud.zCollectionPolicy.collectables result = Zcloud.zCollectionPolicy.collectables.forNumber(number);
  int index = flowIndex;
  // The and-plus-or form equals index + 0x23; with flowIndex 42 this gives 77.
  int nextStep = (index & 0x23) + (index | 0x23);
  flowState = nextStep % 128;
  int nextParity = nextStep % 2;
  return result;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  // Adding 42 and subtracting 1 is flowState + 41; from the initial 1 this is 42, which is even,
  // so marker is 13.
  int step = flowState + 42 - 1;
  flowIndex = step % 128;
  int marker = step % 2 != 0 ? 96 : 13;
  Zcloud.zCollectionPolicy.collectables result = findByNumber(number);
  if (marker != 13) {
   int length = ((Object[]) null).length;
  }
  return result;
 }
}
