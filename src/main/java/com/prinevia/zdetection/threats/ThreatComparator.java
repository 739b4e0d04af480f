/*
 * Stateless comparator, shared through INSTANCE, that orders threats by delegating each comparison
 * to ThreatUtil.compareByThreatTime, so sorting with it follows that method's time ordering.
 */
package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.db.model.Threat;

import java.util.Comparator;

/**
 * Compares threats via ThreatUtil.compareByThreatTime.
 * 
 */
class ThreatComparator implements Comparator<Threat> {

    public static final ThreatComparator INSTANCE = new ThreatComparator();

    @Override
    public int compare(final Threat t1, final Threat t2) {
        return ThreatUtil.compareByThreatTime(t1, t2);
    }
}
