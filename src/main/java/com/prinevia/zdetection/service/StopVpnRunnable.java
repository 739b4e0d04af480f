/*
 * Stateless VpnRunnable, shared through INSTANCE, that hands the given ZVpnService to the static
 * forwardStopVpn helper.
 */
package com.prinevia.zdetection.service;

/**
 * Runnable that forwards to ZVpnService.forwardStopVpn.
 */
class StopVpnRunnable implements ZVpnService.VpnRunnable {

  public static final StopVpnRunnable INSTANCE = new StopVpnRunnable();

  @Override
  public void run(final ZVpnService service) {
    ZVpnService.forwardStopVpn(service);
  }
}
