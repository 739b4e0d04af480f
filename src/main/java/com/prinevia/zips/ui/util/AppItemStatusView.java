package com.prinevia.zips.ui.util;

import android.view.View;

import com.smartone.zips.R;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

/**
 * The status mark of an app item (view {@code app_item_status} under the given root): its colour
 * shows the threat severity, and it is hidden for HIDDEN.
 */
public class AppItemStatusView {
    private final View statusView;

    public AppItemStatusView(View root) {
        statusView = root.findViewById(R.id.app_item_status);
    }

    public void setSeverity(ThreatSeverity severity) {
        if (statusView == null) {
            return;
        }
        int color;
        switch (severity) {
            case CRITICAL:
                color = R.color.severity_critical_color;
                break;
            case IMPORTANT:
                color = R.color.severity_important_color;
                break;
            case LOW:
                color = R.color.severity_low_color;
                break;
            default:
                statusView.setVisibility(View.GONE);
                return;
        }
        statusView.setVisibility(View.VISIBLE);
        statusView.setBackgroundColor(statusView.getContext().getResources().getColor(color));
        statusView.setTag(severity);
    }
}
