package com.prinevia.zdetection.api.v1.dangerzone;

import java.util.List;

/**
 * Result of a danger-zone request.
 */
public interface DangerZoneRequestListener {

    enum DZ_REQUEST_TYPE {
        REGION,
        NEAR,
        CURRENT
    }

    void onRequestComplete(DZ_REQUEST_TYPE requestType, List<DangerZonePoint> points);

    void onRequestError(DZ_REQUEST_TYPE requestType);
}
