package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Threat classification for a device.
 */
public class HostThreatClassification {
	/**
	 * It determines if the device has developer mode enabled
	 */
	private boolean isDeveloperMode = false;
	/**
	 * It determines if the device supports app installation from third party sources
	 */
	private boolean thirdPartyApps = false;
	/**
	 * It determines if the device was rooted
	 */
	private boolean isRooted = false;
	/**
	 * It determines if the device was compromised
	 */
	private boolean isCompromised = false;
	/**
	 * It determines if the device has an active Critical Threat
	 */
	private boolean hasActiveCriticalThreat = false;
	/**
	 * It determines if the device has an active Elevated Threat
	 */
	private boolean hasActiveElevatedThreat = false;
	/**
	 * It determines if the device supports ADB
	 */
	private boolean isAdbEnabled = false;
	/**
	 * It determines if the device has encryption enabled
	 */
	private boolean isEncryptedEnabled = true;
	/**
	 * It determines if the device has apps verification enabled
	 */
	private boolean isVerifiedAppsEnabled = true;
	/**
	 * It determines if the device has a passcode enabled
	 */
	private boolean isPasscodeEnabled = true;
	/**
	 * It determines if the device is vulnerable because of its OS version
	 */
	private boolean isOSVulnerable = false;
	/**
	 * It determines if the device has OS non-upgradable and vulnerable
	 */
	private boolean isOSNonupgradableAndVulnerable = false;
	/**
	 * It determines if the device is vulnerable to BlueBorne
	 */
	private boolean isBlueBorneVulnerable = false;
	/**
	 * List of all the threats of this device. It could contain installed or active threats
	 */
	private List<Threat> allThreats = new ArrayList<Threat>();
	/**
	 * List of the active threats of this device.
	 */
	private Map<ThreatType, Threat> activeThreats = new HashMap<ThreatType, Threat>();

	/**
	 * Package-private, so only classes in this package create instances. Every flag starts false
	 * except encryption, verify apps and passcode, which start true.
	 */
	HostThreatClassification() {
	}

	/**
	 * Add a new threat to the list of all the threats, but if {@param activeThreat} is true the threat is added to the active threat list.
	 *
	 * @param threat       Threat to add
	 * @param activeThreat Whether this threat is active
	 */
	protected void addThreat(final Threat threat, boolean activeThreat) {
		// Every threat is recorded here first, so the full list also keeps inactive threats and
		// active ones that lose the per-type check below.
		this.allThreats.add(threat);
		if (activeThreat) {
			final Threat currentThreat = this.activeThreats.get(threat.getThreatType());
			if (currentThreat != null) {
				// keep the most recent threat of each type
				if (threat.getAttackTime() <= currentThreat.getAttackTime()) {
					// On an equal attack time the stored threat stays, so the first one added wins
					// a tie.
					return;
				}
			}
			// The map holds at most one active threat per type, and a newer one replaces the older
			// entry.
			this.activeThreats.put(threat.getThreatType(), threat);

			// These flags are only ever set to true, never cleared. A critical flag stays set even
			// after a newer threat of lower severity replaces its entry. A threat rejected as
			// older above sets no flag.
			if (threat.getThreatSeverity() == ThreatSeverity.CRITICAL) {
				this.hasActiveCriticalThreat = true;
			} else if (threat.getThreatSeverity() == ThreatSeverity.IMPORTANT) {
				// IMPORTANT severity is what counts as an elevated threat.
				this.hasActiveElevatedThreat = true;
			}
		}
	}

	/**
	 * This overloads equals(Object) rather than overriding it, so hash-based collections and
	 * callers of Object.equals still compare by identity. A null argument throws
	 * NullPointerException when its list is read.
	 */
	public boolean equals(HostThreatClassification other) {
		if (this == other) {
			return true;
		} else {
			// Only the full threat lists are compared, element by element in insertion order. The
			// flags and the active map are ignored.
			return this.allThreats.equals(other.allThreats);
		}
	}

	/**
	 * This method returns the active threats for the host checked with zDetection. It is
	 * going to return all the threats that zDetection have found, and they are active.
	 *
	 * @return Active threats for this device.
	 */
	public Collection<Threat> getActiveThreats() {
		// This is a live view of the map with no defined order, and it holds one threat per type.
		// Removing from it removes from the active set.
		return this.activeThreats.values();
	}

	/**
	 * This method returns a list of active threats for this host, filtered by their severity.
     *
	 * @param threatSeverity the severity to filter by
	 * @return Active threats for the severity specified
	 */
	public List<Threat> getActiveThreats(ThreatSeverity threatSeverity) {
		// A new list is built on each call, and it is empty when no active threat has the given
		// severity.
		List<Threat> filteredThreats = new ArrayList<Threat>();

		for (Threat threat : getActiveThreats()) {
			if (threat.getThreatSeverity() == threatSeverity) {
				filteredThreats.add(threat);
			}
		}

		return filteredThreats;
	}

	/**
	 * Return the whole information for this host. Including persistent threats and active threats
	 *
	 * @return All threats for this device.
	 */
	public List<Threat> getThreats() {
		// The internal list itself is returned, so changes made by a caller alter this object's
		// state.
		return this.allThreats;
	}

	/**
	 * Check if the device has critical threat which is marked as activated.
	 *
	 * @return true if the device has an active critical threat
	 */
	public boolean hasActiveCriticalThreat() {
		return this.hasActiveCriticalThreat;
	}

	/**
	 * Check if the device has Elevated threat which is marked as activated.
	 *
	 * @return true if the device has an active elevated threat
	 */
	public boolean hasActiveElevatedThreat() {
		return this.hasActiveElevatedThreat;
	}

	/**
	 * Check if the device has ADB enabled.
	 *
	 * @return true if the device has ADB enabled
	 */
	public boolean isAdbEnabled() {
		return this.isAdbEnabled;
	}

	/**
	 * Determines if the BlueBorne severe vulnerability exists for this device
	 *
	 * @return Returns true if the device is vulnerable to this threat, false otherwise
	 */
	public boolean isBlueBorneVulnerable() {
		return isBlueBorneVulnerable;
	}

	/**
	 * Determines if the device has already been compromised
	 *
	 * @return Returns true if the device has already been compromised, false otherwise
	 */
	public boolean isCompromised() {
		return isCompromised;
	}

	/**
	 * Check if the device has Developer Mode enabled.
	 *
	 * @return true if the device has developer mode enabled
	 */
	public boolean isDeveloperMode() {
		return isDeveloperMode;
	}

	/**
	 * Check if the device has encryption enabled.
	 *
	 * @return true if the device has encryption enabled
	 */
	public boolean isEncryptedEnabled() {
		return isEncryptedEnabled;
	}

	/**
	 * Determines if the device has OS non-upgradable and vulnerable.
	 *
	 * @return true if the device has OS non-upgradable and vulnerable
	 */
	public boolean isOSNonupgradableAndVulnerable() {
		return this.isOSNonupgradableAndVulnerable;
	}

	/**
	 * Determines if the device can be vulnerable to a threat that is based on the OS version (either its non-updated patches or its
	 * version).
	 *
	 * @return Returns true if the device is likely to be vulnerable to a threat that is based on the OS version, false otherwise
	 */
	public boolean isOSVulnerable() {
		return this.isOSVulnerable;
	}

	/**
	 * Check is the device has Passcode enabled.
	 *
	 * @return true if the device has passcode enabled
	 */
	public boolean isPasscodeEnabled() {
		return isPasscodeEnabled;
	}

	/**
	 * Check is the device is Rooted
	 *
	 * @return true if the device is rooted
	 */
	public boolean isRooted() {
		return isRooted;
	}

	/**
	 * Determines if the Stagefright severe vulnerability exists for this device.
	 *
	 * @return Always false
	 */
	@Deprecated
	public boolean isStageFrightVulnerable() {
		return false;
	}

	/**
	 * Check if the device verifies the installed apps
	 *
	 * @return true if the device has installed apps verification
	 */
	public boolean isVerifyAppsEnabled() {
		return isVerifiedAppsEnabled;
	}

	protected void setAdbEnabled(boolean adbEnabled) {
		this.isAdbEnabled = adbEnabled;
	}

	protected void setBlueBorneVulnerable(boolean isBlueBorneVulnerable) {
		this.isBlueBorneVulnerable = isBlueBorneVulnerable;
	}

	protected void setCompromised(boolean isCompromised) {
		this.isCompromised = isCompromised;
	}

	protected void setDeveloperMode(boolean isDeveloperMode) {
		this.isDeveloperMode = isDeveloperMode;
	}

	protected void setEncryptedEnabled(boolean isEncryptedEnabled) {
		this.isEncryptedEnabled = isEncryptedEnabled;
	}

	public void setOSNonupgradableAndVulnerable(boolean isOSNonupgradableAndVulnerable) {
		this.isOSNonupgradableAndVulnerable = isOSNonupgradableAndVulnerable;
	}

	protected void setOSVulnerable(boolean osVulnerable) {
		this.isOSVulnerable = osVulnerable;
	}

	protected void setPasscodeEnabled(boolean isPasscodeEnabled) {
		this.isPasscodeEnabled = isPasscodeEnabled;
	}

	protected void setRooted(boolean isRooted) {
		this.isRooted = isRooted;
	}

	protected void setSupportsThirdPartyApps(boolean thirdPartyApps) {
		this.thirdPartyApps = thirdPartyApps;
	}

	protected void setVerifyAppsEnabled(boolean isVerifiedAppsEnabled) {
		this.isVerifiedAppsEnabled = isVerifiedAppsEnabled;
	}

	/**
     * Check if the device supports third party apps
     *
     * @return true if the device allowed third party apps
	 */
	public boolean supportsThirdPartyApps() {
		return thirdPartyApps;
	}
}
