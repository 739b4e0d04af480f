/*
 * Builds an AppThreatClassification from the app threats stored through the detection content
 * provider. calculate replaces the classification with a new one, queries the app threat rows,
 * skips those marked mitigated and adds the rest, and the calculated flag records whether the last
 * query finished. getClassification reruns calculate when no classification exists or the last run
 * failed, so a caller gets either the cached result or a fresh one.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;

import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zlog.ZLog;

import java.util.Arrays;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Loads app threats from the threat DB and collects the unmitigated ones.
 * 
 */
public class AppThreatClassifier {

	private static final String TAG = "AppThreatClassifier";
	private final Context context;
	private AppThreatClassification appThreatClassification;
	private boolean calculated = false;

	public AppThreatClassifier(Context context) {
		this.context = context;
	}
	
	private static void logInfo(String message, Object... args) {
		ZLog.i(TAG + ": " + message, args);
	}

	/**
	 * Classifies the stored app threats into a new classification.
	 */
	public void calculate() {
		// A new instance is made before the query, so if the database cannot be opened the
		// classification is left empty rather than holding earlier results.
		appThreatClassification = new AppThreatClassification();
		try {
			long startTime = System.currentTimeMillis();
			
			List<Threat> threats = CupboardFactory.cupboard().withContext(context).query(ZDetectionProvider.getContentUriThreatsApps(context), Threat.class).list();
			
			// Diagnostic lines are built but not emitted
			String totalLine = "\tTotal threats from log=" + threats.size();
			
			for (Threat threat : threats) {
				String packageLine = "\t* Threat: packageName=" + threat.getPackageName();
				String typeLine = "\t*         type=" + threat.getThreatType().name();
				String categoryLine = "\t*         category=" + threat.getThreatCategory().name();
				String mitigatedLine = "\t*         isMitigated=" + threat.isMitigated();
				
				// Mitigated threats are skipped, so only active ones reach the classification.
				if (threat.isMitigated()) {
					continue;
				}
				
				String classificationsLine = "\t*         classifications=" + Arrays.toString(threat.getMalwareClassifications().toArray());
				String severityLine = "\t*         severity=" + threat.getSeverity();
				String sourceLine = "\t*         source=" + threat.getMalwareSource();
				String pathLine = "\t*         malwarePath=" + threat.getMalwarePath();
				appThreatClassification.addThreat(threat);
			}
			
			String completeLine = "\tComplete. Existing app threats=" + appThreatClassification.getActiveThreats().size();
			String timeLine = "\tTime to calculate: " + (System.currentTimeMillis() - startTime) + "ms";
			calculated = true;
		} catch (SQLiteCantOpenDatabaseException sqe) {
			String errorLine = "\tException: " + sqe + " could not load the Threat DB";
			// Leaving the flag false makes the next getClassification call retry the query.
			calculated = false;
		}
	}

	public AppThreatClassification getClassification() {
		// Once a calculation succeeds, later calls return the same object without querying again,
		// even if the stored threats have changed since.
		if (appThreatClassification == null || !calculated) {
			appThreatClassification = new AppThreatClassification();
			calculate();
		}
		
		return appThreatClassification;
	}
}
