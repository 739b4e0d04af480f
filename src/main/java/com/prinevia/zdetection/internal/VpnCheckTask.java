/*
 * Runs one VPN check for a VpnWatcher. It compares the watcher's saved VPN with the one it finds
 * now and fires the external start or stop listener on a change. It then reports the state to the
 * state listener and saves the new value. It reads and writes the watcher's package-visible fields
 * directly, and it does nothing once the watcher is unregistered.
 */
package com.prinevia.zdetection.internal;

import android.text.TextUtils;

import com.prinevia.zdetection.service.ZVpnService;

class VpnCheckTask implements Runnable {

    final VpnWatcher watcher;

    VpnCheckTask(VpnWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {

        if (watcher.registered) {
            String previousVpn;
            String activeZdVpn;
            boolean isThereAnExternalVpn = false;

            watcher.log("checkRunnable");

            previousVpn = watcher.currentVpn;

            // While the own VPN service runs, the current value is forced empty, so that VPN never
            // counts as external.
            if (watcher.isVpnServiceRunning()) {
                activeZdVpn = "";
            } else {
                activeZdVpn = watcher.findTransportNetwork();
            }
            watcher.log("\tprevious VPN: " + previousVpn);
            watcher.log("\tcurrent VPN: " + activeZdVpn);
            watcher.log("\tlistener:  " + watcher.externalVpnListener);

            // An unchanged value needs no event and no save, so both branches below return early
            // after reporting the state.
            if (TextUtils.equals(previousVpn, activeZdVpn)) {

                if (TextUtils.isEmpty(activeZdVpn)) {
                    isThereAnExternalVpn = false;
                    watcher.log("\tThe is no external VPN active");

                    if (watcher.stateListener != null) {
                        watcher.stateListener.onStateChanged(ZVpnService.isRunning(), isThereAnExternalVpn);
                    }

                    return;
                }

                isThereAnExternalVpn = true;
                watcher.log("\tThe same VPN is active still: " + activeZdVpn);

                if (watcher.stateListener != null) {
                    watcher.stateListener.onStateChanged(ZVpnService.isRunning(),
                            isThereAnExternalVpn);
                }
                return;

            } else {

                // Only an empty-to-non-empty or a non-empty-to-empty change fires an external
                // listener. A switch between two VPNs, say from A to B, fires neither, but it
                // still reports true and saves B.
                if (TextUtils.isEmpty(previousVpn)) {

                    if (!TextUtils.isEmpty(activeZdVpn)) {
                        watcher.log("\tExternal VPN Started: " + activeZdVpn);

                        if (watcher.externalVpnListener != null) {
                            watcher.externalVpnListener.onExternalVpnStarted();
                        }
                    }
                }

                if (!TextUtils.isEmpty(previousVpn)) {

                    if (TextUtils.isEmpty(activeZdVpn)) {

                        watcher.log("\tExternal VPN Stopped: " + previousVpn);

                        if (watcher.externalVpnListener != null) {
                            watcher.externalVpnListener.onExternalVpnStopped();
                        }
                    }
                }

                if (watcher.stateListener != null) {
                    watcher.stateListener.onStateChanged(ZVpnService.isRunning(),
                            false == TextUtils.isEmpty(activeZdVpn) ? true : false );
                }
            }

            watcher.saveCurrentVpn(activeZdVpn);
        }
    }

}
