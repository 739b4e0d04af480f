/*
 * Forwards device-event submissions to com.prinevia.zdeviceevents.ZDeviceEvents.getInstance(),
 * passing event name and JSON, plus a callback for submitForResponse, through unchanged. Two
 * static counters are advanced around each call, and their parity picks between arms that make the
 * same forwarding call.
 */
package com.prinevia.zdetection.api.v1;

/**
 * Static forwarders to the singleton com.prinevia.zdeviceevents.ZDeviceEvents.
 */
public class ZDeviceEvents
{
  // Counters stirred on every call; their parity selects between equivalent branches,
  // some of which throw on purpose.
  private static int opCounter = 1;
  /**
   * Both counters are only ever stored as nonnegative sums % 128, so they stay in 0..127.
   */
  private static int scrambleCounter = 0;

  public static void submit(final String eventName, final String eventJson)
  {
    int state = scrambleCounter;
    // Equals state + 25. On the first call 0 + 25 = 25 is odd, which gives 40, not 46, so the
    // first arm runs.
    int mixed = ((state | 0x19) << 1) - (state ^ 0x19);
    opCounter = mixed % 128;
    if ((mixed % 2 == 0 ? 46 : 40) != 46)
    {
      com.prinevia.zdeviceevents.ZDeviceEvents.getInstance().submit(eventName, eventJson);
    }
    else
    {
      com.prinevia.zdeviceevents.ZDeviceEvents.getInstance().submit(eventName, eventJson);
      try
      {
        int quotient = 56 / 0;
      }
      catch (Throwable e)
      {
        throw e;
      }
    }
    int endState = opCounter + 91;
    scrambleCounter = endState % 128;
    if ((endState % 2 != 0 ? 53 : 17) != 17)
    {
      try
      {
        int length = ((Object[]) null).length;
        return;
      }
      catch (Throwable e)
      {
        throw e;
      }
    }
  }

  /**
   * The callback is handed to the library unchanged.
   */
  public static void submitForResponse(final String eventName, final String eventJson,
      ZDeviceEventsCallback callback)
  {
    int state = scrambleCounter + 49;
    opCounter = state % 128;
    int parity = state % 2;
    com.prinevia.zdeviceevents.ZDeviceEvents.getInstance()
        .submitForResponse(eventName, eventJson, callback);
    int endState = opCounter;
    int endMixed = (endState ^ 0x59) + ((endState & 0x59) << 1);
    scrambleCounter = endMixed % 128;
    int endParity = endMixed % 2;
  }

  /**
   * Adds no members; it extends the library callback so callers in this package can pass their own
   * type.
   */
  public interface ZDeviceEventsCallback extends com.prinevia.zdeviceevents.ZDeviceEventsCallback
  {
  }
}
