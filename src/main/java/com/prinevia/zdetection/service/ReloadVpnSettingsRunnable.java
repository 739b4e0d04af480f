/*
 * Stateless VpnRunnable, shared through INSTANCE, that tells the given ZVpnService to reload its
 * VPN settings.
 */
package com.prinevia.zdetection.service;

/**
 * Runnable for reloading VPN settings.
 */
class ReloadVpnSettingsRunnable implements ZVpnService.VpnRunnable {

  public static final ReloadVpnSettingsRunnable INSTANCE = new ReloadVpnSettingsRunnable();

  @Override
  public void run(final ZVpnService service) {
    service.reloadVPNSettings();
  }
}
