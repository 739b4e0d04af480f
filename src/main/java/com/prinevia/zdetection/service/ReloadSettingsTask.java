/*
 * Lets a Handler post call owner.reloadVPNSettings, which queues the reload on the pool.
 */
package com.prinevia.zdetection.service;

class ReloadSettingsTask implements Runnable {

    final ZVpnApi owner;

    ReloadSettingsTask(ZVpnApi parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        owner.reloadVPNSettings();
    }
}
