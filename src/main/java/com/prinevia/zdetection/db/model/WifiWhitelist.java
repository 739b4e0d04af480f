package com.prinevia.zdetection.db.model;

/**
 * A Wi-Fi access point the user trusts, one row per bssid (unique index unique_bssid).
 */
public class WifiWhitelist {
    public Long _id;
    public String bssid;
    public String ssid;

    public WifiWhitelist() {
    }
}
