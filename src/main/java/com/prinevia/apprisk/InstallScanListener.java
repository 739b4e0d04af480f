/*
 * Receives the lookup result that AppRisksImpl.packageInstalled requests for a new or updated
 * package and logs it. It raises the owner's overall risk level to the result's privacy or
 * security level whenever that ordinal is higher. Failures are only logged.
 */
package com.prinevia.apprisk;

import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLookupResult;

class InstallScanListener implements AppRiskLookupResult {

	private static int eventCounter = 0;
	private static int eventIndex = 1;
	/**
	 * The owner whose overall level this listener reads and raises.
	 */
	final AppRisksImpl owner;

	InstallScanListener(AppRisksImpl owner) {
		this.owner = owner;
	}

	@Override
	public void onException(Exception e) {
		AppRisksImpl.log("\tonException: " + e, new Object[0]);
		int i = eventIndex + 89;
		eventCounter = i % 128;
		int i1 = i % 2;
	}

	@Override
	public void onResult(AppRisk info) {
		AppRisksImpl.log("\tonResult: " + info, new Object[0]);
		// Expects a non-null result. Privacy is applied first; for example, an overall ordinal of
		// 1 and a privacy ordinal of 2 raise the level to 2.
		if ((info.getPrivacyRisk().ordinal() > this.owner.getOverallRiskLevel().ordinal() ? 30 : 41) != 41) {
			int index = eventIndex;
			int i = ((index | 3) << 1) - (index ^ 3);
			eventCounter = i % 128;
			if ((i % 2 != 0 ? 49 : 34) != 34) {
				this.owner.setOverallRiskLevel(info.getPrivacyRisk());
				int length = ((Object[]) null).length;
			} else {
				this.owner.setOverallRiskLevel(info.getPrivacyRisk());
			}
			int counter = eventCounter;
			int i1 = (counter ^ 0x11) + ((counter & 0x11) << 1);
			eventIndex = i1 % 128;
			int i2 = i1 % 2;
		}
		// Compared against the possibly raised level, so a security ordinal of 2 then changes
		// nothing, while 3 would.
		if ((info.getSecurityRisk().ordinal() > this.owner.getOverallRiskLevel().ordinal() ? 16 : 97) != 97) {
			int counter = eventCounter;
			int i = (counter & 0x17) + (counter | 0x17);
			eventIndex = i % 128;
			if ((i % 2 == 0 ? 46 : 4) != 46) {
				this.owner.setOverallRiskLevel(info.getSecurityRisk());
			} else {
				this.owner.setOverallRiskLevel(info.getSecurityRisk());
				((InstallScanListener) null).hashCode();
			}
		}
		int index = eventIndex;
		int i = (index ^ 0x21) + ((index & 0x21) << 1);
		eventCounter = i % 128;
		int i1 = i % 2;
	}
}
