/*
 * Keeps every network threat it is given in arrival order, and for each threat type the active
 * threat with the latest attack time. addThreat is the only writer: it appends to the full list,
 * updates the per-type map, and raises the critical and elevated flags. The flags are never
 * cleared, so they report whether any active threat of that severity was ever added.
 */
package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only code in this package can create an instance, through the package-private constructor.
 */
public class NetworkThreatClassification {

    private List<com.prinevia.zdetection.api.v1.Threat> allThreats = new ArrayList<>();
    /**
     * Holds one threat per ThreatType, the active one with the largest attack time seen so far.
     */
    private Map<ThreatType, com.prinevia.zdetection.api.v1.Threat> activeThreats = new HashMap<>();
    private boolean hasActiveCriticalThreat = false;
    private boolean hasActiveElevatedThreat = false;

    NetworkThreatClassification() {
    }

    public void addThreat(final com.prinevia.zdetection.api.v1.Threat threat, final boolean isActive) {
        this.allThreats.add(threat);
        if (isActive) {
            final com.prinevia.zdetection.api.v1.Threat currentActive = this.activeThreats.get(threat.getThreatType());
            // The strict comparison keeps the earlier threat on a tie. For example, times 100 then
            // 100 keep the first; times 100 then 200 replace it with the second.
            if ((currentActive == null) || (currentActive.getAttackTime() < threat.getAttackTime())) {
                this.activeThreats.put(threat.getThreatType(), threat);
            }
            // The flags use every active threat, even one that lost its map slot to a newer threat
            // of the same type.
            if (threat.getThreatSeverity() == ThreatSeverity.CRITICAL) {
                this.hasActiveCriticalThreat = true;
            } else if (threat.getThreatSeverity() == ThreatSeverity.IMPORTANT) {
                this.hasActiveElevatedThreat = true;
            }
        }
    }

    public boolean equals(final NetworkThreatClassification other) {
        if (other == this) {
            return true;
        }
        // Equality depends only on the full threat list, element by element and in order; the
        // active map and the flags are not compared.
        return this.allThreats.equals(other.allThreats);
    }

    public Collection<com.prinevia.zdetection.api.v1.Threat> getActiveThreats() {
        // Returns the map's live values view, so later addThreat calls show through it.
        return this.activeThreats.values();
    }

    /**
     * Builds a new list by scanning the per-type winners, so an older active threat of that
     * severity that was replaced is left out.
     */
    public List<com.prinevia.zdetection.api.v1.Threat> getActiveThreats(final ThreatSeverity severity) {
        List<com.prinevia.zdetection.api.v1.Threat> severities = new ArrayList<>();
        for (com.prinevia.zdetection.api.v1.Threat threat : this.activeThreats.values()) {
            if (threat.getThreatSeverity() == severity) {
                severities.add(threat);
            }
        }
        return severities;
    }

    public List<com.prinevia.zdetection.api.v1.Threat> getThreats() {
        // Returns the internal list itself, not a copy.
        return this.allThreats;
    }

    public boolean hasActiveCriticalThreat() {
        return this.hasActiveCriticalThreat;
    }

    public boolean hasActiveElevatedThreat() {
        return this.hasActiveElevatedThreat;
    }
}
