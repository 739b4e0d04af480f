package com.prinevia.zdetection.utils;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Turns phishing protection off in the running local VPN.
 */
final class PhishingDisableAction implements ZVpnService.VpnRunnable {

    static final PhishingDisableAction instance = new PhishingDisableAction();

    @Override
    public void run(ZVpnService service) {
        service.disablePhishing();
    }
}
