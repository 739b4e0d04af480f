package com.prinevia.zdetection.api.v1;

/**
 * Told which runtime permissions the engine needs and lacks.
 */
public interface PermissionRequiredCallback {

    void onPermissionsRequired(String... permissions);
}
