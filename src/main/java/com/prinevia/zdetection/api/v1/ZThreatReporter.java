package com.prinevia.zdetection.api.v1;

import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;

/**
 * Reports malicious websites the phishing protection has seen, as threat-detected events.
 */
public class ZThreatReporter {

    /**
     * Reports a link to a malicious website (MALICIOUS_WEBSITE).
     */
    public void maliciousUrlVisited(String url) {
        report(ThreatType.MALICIOUS_WEBSITE, url);
    }

    /**
     * Reports a malicious website that was opened (MALICIOUS_WEBSITE_OPENED).
     */
    public void maliciousUrlOpened(String url) {
        report(ThreatType.MALICIOUS_WEBSITE_OPENED, url);
    }

    private void report(ThreatType type, String url) {
        ZipsZcloud.zEventThreatDetected threat = ZipsZcloud.zEventThreatDetected.newBuilder()
                .setType(type.getValue())
                .setHostAttack(ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder().setSuspectedUrl(url))
                .build();
        Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED,
                ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected(threat).build());
    }
}
