/*
 * Resolves Zcloud.zCollectionPolicy.event_type wire numbers through forNumber. Nothing here
 * branches on the counters: findValueByNumber sets flowState from flowIndex, and both methods then
 * rewrite flowIndex from it, so the counters change and the result depends only on number.
 */
package com.prinevia.zcloud.common;

import com.prinevia.protobuf.Internal;

final class Zcloud$zCollectionPolicy$event_type$1 implements Internal.EnumLiteMap {
 // Static counters only steer control flow.
 private static int flowIndex;
 private static int flowState = 1;

 public Zcloud.zCollectionPolicy.event_type findByNumber(int number) {
  int step = flowState + 71;
  flowIndex = step % 128;
  int parity = step % 2;
  Zcloud.zCollectionPolicy.event_type result = Zcloud.zCollectionPolicy.event_type.forNumber(number);
  int state = flowState;
  // The and-plus-or form equals state + 1.
  int nextStep = (state & 1) + (state | 1);
  flowIndex = nextStep % 128;
  int nextParity = nextStep % 2;
  return result;
 }

 @java.lang.Override
 public com.prinevia.protobuf.Internal.EnumLite findValueByNumber(int number) {
  int index = flowIndex;
  // Equals index + 0x35; on a first call index is 0, so flowState becomes 53.
  int step = (index & 0x35) + (index | 0x35);
  flowState = step % 128;
  int parity = step % 2;
  Zcloud.zCollectionPolicy.event_type result = findByNumber(number);
  // Adding 42 and subtracting 1 is flowState + 41; from 53 this gives 94.
  int nextStep = flowState + 42 - 1;
  flowIndex = nextStep % 128;
  int nextParity = nextStep % 2;
  return result;
 }
}
