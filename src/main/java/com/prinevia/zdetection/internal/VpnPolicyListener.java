/*
 * When a VpnWatcher reports that neither the app's own VPN nor a third-party VPN is running and
 * VpnUtil says one should be, applies the VPN policy with the current worker's context.
 */
package com.prinevia.zdetection.internal;

import com.prinevia.zdetection.utils.VpnUtil;

class VpnPolicyListener implements VpnWatcher.VpnStateListener {

    final DetectionWorkerManager manager;

    VpnPolicyListener(DetectionWorkerManager managerParm)
    {
        super();

        manager = managerParm;
    }

    @Override
    public void onStateChanged(boolean zDefendRunning, boolean thirdPartyRunning)
    {
        DetectionWorkerManager.logMessage("onStatus: zDefendRunning=" + zDefendRunning + " thirdPartyRunning=" +thirdPartyRunning);

        if( !zDefendRunning && !thirdPartyRunning )
        {
            if( VpnUtil.shouldBeRunning() )
            {
                DetectionWorkerManager.logMessage("\tShould be running. Applying VPN policy.");

                // Reads manager.worker at event time, so a worker has to be recorded when this
                // runs.
                VpnUtil.applyPolicy(manager.worker.getApplicationContext());
            }

        }
    }
}
