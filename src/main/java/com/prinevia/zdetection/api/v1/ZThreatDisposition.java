/*
 * Gives one entry point to the device's threat state by wrapping an app, a host and a network
 * classifier, all built from the same Context. The constructor sets up shared detection state
 * before it creates them. calculateAll runs the three classifiers in that order. The query methods
 * read each classifier's current classification, except the scan timestamp, which comes from
 * preferences, and the type check, which goes through ThreatUtil.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.AppThreatClassifier;
import com.prinevia.zdetection.threats.HostThreatClassifier;
import com.prinevia.zdetection.threats.NetworkThreatClassifier;
import com.prinevia.zdetection.threats.ThreatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZThreatDisposition {
	private final AppThreatClassifier appThreatClassifier;
	private final HostThreatClassifier hostThreatClassifier;
	private final NetworkThreatClassifier networkThreatClassifier;
	private final Context context;

	/**
	 * Detection setup runs before the classifiers are built, and the given context becomes the
	 * shared app context only when none is set yet, so an earlier one is kept.
	 */
	public ZThreatDisposition(Context context) {
		this.context = context;
		ZDetectionInternal.initializeDetections(context);
		ZDetectionInternal.initThreatResponseManager(context);

		if (ZDetectionInternal.getAppContext() == null) {
			ZDetectionInternal.setAppContext(context);
		}
		appThreatClassifier = new AppThreatClassifier(context);
		hostThreatClassifier = new HostThreatClassifier(context);
		networkThreatClassifier = new NetworkThreatClassifier(context);
	}

	public void calculateAll() {
		appThreatClassifier.calculate();
		hostThreatClassifier.calculate();
		networkThreatClassifier.calculate();
	}

	/**
	 * Builds a new list on each call with app threats first, then host, then network; nothing is
	 * deduplicated, so a threat reported by two classifiers appears twice.
	 */
	public List<Threat> getActiveThreats() {
		List<Threat> threats = new ArrayList<>();
		threats.addAll(appThreatClassifier.getClassification().getActiveThreats());
		threats.addAll(hostThreatClassifier.getClassification().getActiveThreats());
		threats.addAll(networkThreatClassifier.getClassification().getActiveThreats());
		return threats;
	}

	public List<File> getDownloadedMalware() {
		return appThreatClassifier.getClassification().getDownloadedMalware();
	}

	public List<String> getInstalledMalware() {
		return appThreatClassifier.getClassification().getInstalledMalware();
	}

	/**
	 * Returns 0 when the key has never been written, so 0 means no recorded scan.
	 */
	public long getLastScanTimestamp() {
		long scanTimestamp;
		SharedPreferences preferences = context.getSharedPreferences("zcore_stats", Context.MODE_PRIVATE);
		scanTimestamp = preferences.getLong("STAT_MALWARE_DATE", 0L);
		return scanTimestamp;
	}

	public List<String> getSideloadedApps() {
		return appThreatClassifier.getClassification().getInstalledSideLoaded();
	}

	public boolean hasMalwareThreat() {
		return appThreatClassifier.getClassification().hasActiveCriticalThreat();
	}

	public boolean isBlueBorneVulnerable() {
		return hostThreatClassifier.getClassification().isBlueBorneVulnerable();
	}

	public boolean isCompromised() {
		return hostThreatClassifier.getClassification().isCompromised();
	}

	@Deprecated
	public boolean isOsVulnerable() {
		return hostThreatClassifier.getClassification().isOSVulnerable();
	}

	public boolean isRooted() {
		return hostThreatClassifier.getClassification().isRooted();
	}

	public boolean isStageFrightVulnerable() {
		return hostThreatClassifier.getClassification().isStageFrightVulnerable();
	}

	/**
	 * Asks ThreatUtil directly rather than the three classifiers held here, and returns true when
	 * at least one active threat of that type comes back.
	 */
	public boolean isThreatActive(ThreatType threatType) {
		return ThreatUtil.getActiveThreats(threatType).size() > 0;
	}

	/**
	 * A null or empty id returns false without searching; otherwise the classifiers are checked
	 * app, host, then network, returning at the first matching id.
	 */
	public boolean isThreatActive(String threatUUID) {
		if (!TextUtils.isEmpty(threatUUID)) {
			for (final Threat threat : appThreatClassifier.getClassification().getActiveThreats()) {
				if (TextUtils.equals(threat.getThreatUUID(), threatUUID)) {
					return true;
				}
			}

			for (final Threat threat : hostThreatClassifier.getClassification().getActiveThreats()) {
				if (TextUtils.equals(threat.getThreatUUID(), threatUUID)) {
					return true;
				}
			}

			for (final Threat threat : networkThreatClassifier.getClassification().getActiveThreats()) {
				if (TextUtils.equals(threat.getThreatUUID(), threatUUID)) {
					return true;
				}
			}
		}
		return false;
	}
}
