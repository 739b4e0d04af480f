package com.prinevia.zdetection.api.v1.dangerzone;

import java.util.Date;

/**
 * A Wi-Fi network in the danger zone, with the attacks seen on it.
 */
public interface DangerZonePoint {

    String getBssid();

    String getCapabilities();

    int getCriticalCount();

    int getElevatedCount();

    String getId();

    Date getLastAttackDate();

    double getLat();

    double getLng();

    String getSsid();

    boolean isDangerous();

    boolean isInScanList();

    boolean isOpen();
}
