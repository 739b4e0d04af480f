package com.prinevia.zdetection.api.v1.dangerzone;

/**
 * A corner of the area to fetch danger-zone points for.
 */
public interface DangerZoneLocation {

    double getLatitude();

    double getLongitude();
}
