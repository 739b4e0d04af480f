package com.prinevia.zdetection;

import com.smartone.zips.R;

/**
 * String resource ids the engine reads, taken from the app's R.
 */
public final class AppStrings {
    public static final int app_name = R.string.app_name;
    public static final int release_acceptor = R.string.release_acceptor;
    public static final int staging_acceptor = R.string.staging_acceptor;
    public static final int unsecured_wifi_network = R.string.unsecured_wifi_network;
    public static final int network_sinkhole_block_all = R.string.network_sinkhole_block_all;
    public static final int network_sinkhole_block_single = R.string.network_sinkhole_block_single;
    public static final int phishingHtmlTitle = R.string.phishingHtmlTitle;
    public static final int phishingHtmlBody = R.string.phishingHtmlBody;
    public static final int phishingHtmlButtonBack = R.string.phishingHtmlButtonBack;
    public static final int phishingHtmlButtonContinue = R.string.phishingHtmlButtonContinue;
    public static final int phishingHtmlCheckbox = R.string.phishingHtmlCheckbox;
    public static final int phishingHtmlImgShield = R.string.phishingHtmlImgShield;

    private AppStrings() {
    }
}
