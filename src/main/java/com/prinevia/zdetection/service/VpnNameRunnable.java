/*
 * VpnRunnable carrying one name; when run, it passes that name and the given ZVpnService to
 * forwardWhitelistUrl.
 */
package com.prinevia.zdetection.service;

/**
 * Runnable that forwards a name to ZVpnService.forwardWhitelistUrl.
 */
class VpnNameRunnable implements ZVpnService.VpnRunnable {

  private final String name;

  public VpnNameRunnable (final String name) {
    this.name = name;
  }

  @Override
  public void run(final ZVpnService service) {
    ZVpnService.forwardWhitelistUrl(name, service);
  }
}
