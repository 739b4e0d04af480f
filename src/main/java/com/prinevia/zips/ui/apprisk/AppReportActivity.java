package com.prinevia.zips.ui.apprisk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zips.ZipsApp;
import com.smartone.zips.R;

/**
 * The app risk report the reminder opens: one row per launchable app with a cached risk (label,
 * privacy and security level). Showing it marks the report as seen.
 */
public class AppReportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apprisk_report);
        ViewGroup list = findViewById(R.id.apprisk_list);
        for (String packageName : ApkUtil.getAllLaunchablePackages(this, false)) {
            AppRisk risk = ZDetectionInternal.getAppRiskManager(this).getCached(packageName);
            if (risk == null) {
                continue;
            }
            View row = getLayoutInflater().inflate(R.layout.apprisk_report_item, list, false);
            String label = risk.getAppLabel().isEmpty() ? packageName : risk.getAppLabel();
            ((TextView) row.findViewById(R.id.apprisk_item_label)).setText(label);
            ((TextView) row.findViewById(R.id.apprisk_item_privacy))
                    .setText(getString(R.string.apprisk_privacy_level, risk.getPrivacyRisk().name()));
            ((TextView) row.findViewById(R.id.apprisk_item_security))
                    .setText(getString(R.string.apprisk_security_level, risk.getSecurityRisk().name()));
            list.addView(row);
        }
        if (ZipsApp.getInstance().getAppRiskNotifier() != null) {
            ZipsApp.getInstance().getAppRiskNotifier().markShown();
        }
    }
}
