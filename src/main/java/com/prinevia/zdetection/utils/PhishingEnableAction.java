package com.prinevia.zdetection.utils;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Turns phishing protection on in the running local VPN.
 */
final class PhishingEnableAction implements ZVpnService.VpnRunnable {

    static final PhishingEnableAction instance = new PhishingEnableAction();

    @Override
    public void run(ZVpnService service) {
        service.enablePhishing();
    }
}
