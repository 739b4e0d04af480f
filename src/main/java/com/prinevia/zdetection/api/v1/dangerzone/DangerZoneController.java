package com.prinevia.zdetection.api.v1.dangerzone;

/**
 * Fetches danger-zone points.
 */
public interface DangerZoneController {

    /**
     * Fetches the points inside the rectangle with the given corners.
     */
    void getPointsByBounds(DangerZoneLocation location1, DangerZoneLocation location2, DangerZoneRequestListener listener);
}
