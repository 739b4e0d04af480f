/*
 * Builds protobuf intrusion-prevention events whose threat-detected payload is always marked
 * simulated. A static path wraps only a threat type, while an instance path collects four address
 * strings through chained setters and copies them into a network-attack sub-message. Setters
 * return the same object, so they can be chained in any order before buildNetworkEvent. Fields are
 * never cleared after a build, so reusing one builder carries earlier addresses into later events.
 */
package com.prinevia.zdetection;

import com.prinevia.zips.zcloud.ZipsZcloud;

public class IpsEventBuilder {
    private String gwMac;
    private String gwIp;
    private String attackerMac;
    private String attackerIp;

    public static IpsEventBuilder create() {
        return new IpsEventBuilder();
    }

    public IpsEventBuilder setGwMac(String gwMac) {
        this.gwMac = gwMac;
        return this;
    }

    public IpsEventBuilder setGwIp(String gwIp) {
        this.gwIp = gwIp;
        return this;
    }

    public IpsEventBuilder setAttackerMac(String attackerMac) {
        this.attackerMac = attackerMac;
        return this;
    }

    public IpsEventBuilder setAttackerIp(String attackerIp) {
        this.attackerIp = attackerIp;
        return this;
    }

    /**
     * Static, so it ignores addresses held by any builder; the event carries only the type and the
     * simulated flag, with no network-attack part.
     */
    public static ZipsZcloud.zIPSEvent buildSimulatedEvent(int state) {
        ZipsZcloud.zEventThreatDetected threatDetected = ZipsZcloud.zEventThreatDetected.newBuilder().setType(state).setSimulated(true).build();
        ZipsZcloud.zIPSEvent event = ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected(threatDetected).build();
        return event;
    }

    public ZipsZcloud.zIPSEvent buildNetworkEvent(int state) {
        // The four stored addresses are copied as they stand, so any setter that was never called
        // leaves its field unset in the event.
        ZipsZcloud.zEventThreatDetected.zNetworkAttack.Builder attackBuilder = ZipsZcloud.zEventThreatDetected.zNetworkAttack.newBuilder();
        // Protobuf-generated setters throw NullPointerException on null, so each field is copied
        // only when it was set.
        if (this.attackerIp != null) {
            attackBuilder.setAttackerIp(this.attackerIp);
        }
        if (this.attackerMac != null) {
            attackBuilder.setAttackerMac(this.attackerMac);
        }
        if (this.gwMac != null) {
            attackBuilder.setGwMac(this.gwMac);
        }
        if (this.gwIp != null) {
            attackBuilder.setGwIp(this.gwIp);
        }
        ZipsZcloud.zEventThreatDetected.zNetworkAttack networkAttack = attackBuilder.build();
        // The state value passes through unchecked as the threat type.
        ZipsZcloud.zEventThreatDetected threatDetected = ZipsZcloud.zEventThreatDetected.newBuilder().setType(state).setNetworkThreat(networkAttack).setSimulated(true).build();
        ZipsZcloud.zIPSEvent event = ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected(threatDetected).build();
        return event;
    }
}
