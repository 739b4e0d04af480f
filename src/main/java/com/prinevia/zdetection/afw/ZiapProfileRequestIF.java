package com.prinevia.zdetection.afw;

/**
 * Receives the answer to {@link EnterpriseProfileManager#requestProfile}: the other profile's
 * ZiapProfile, or why there is none.
 */
public interface ZiapProfileRequestIF {
    void onResult(ZiapProfile profile);

    void onException(Exception e);
}
