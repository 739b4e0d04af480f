/*
 * Shows a long toast about a blocked name, using the owner's VpnService as the context and for its
 * strings. A null name or "default" selects the block-all message, and any other name fills in the
 * single-name message. ZVpnApi posts this task to its handler.
 */
package com.prinevia.zdetection.service;

import android.widget.Toast;

import com.prinevia.zdetection.AppStrings;

class SinkholeToastTask implements Runnable {

    final String blockedName;
    final ZVpnApi owner;
    SinkholeToastTask(ZVpnApi parent, String blockedName) {
        this.owner = parent;
        this.blockedName = blockedName;
    }

    @Override
    public void run() {
        String msg = null;
        if (this.blockedName != null) {
            if (this.blockedName.equals("default")) {
                msg = owner.vpnService.getString(AppStrings.network_sinkhole_block_all);
            } else {
                msg = owner.vpnService.getString(AppStrings.network_sinkhole_block_single, blockedName);
            }
        } else {
            msg = owner.vpnService.getString(AppStrings.network_sinkhole_block_all);
        }
        Toast.makeText(owner.vpnService, msg, Toast.LENGTH_LONG).show();
    }
}
