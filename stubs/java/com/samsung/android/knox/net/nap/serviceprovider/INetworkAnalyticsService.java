/*
 * Stand-in for the Samsung Knox SDK's INetworkAnalyticsService (not served by any registry): the
 * callbacks Knox network analytics makes into the app's bound service.
 */
package com.samsung.android.knox.net.nap.serviceprovider;

import android.os.Binder;

import java.util.List;

public interface INetworkAnalyticsService {

    int onActivateProfile(String profileId, int errorCode, String errorMessage);

    void onDataAvailable(String profileId, List<String> flowData);

    int onDeactivateProfile(String profileId, int status);

    abstract class Stub extends Binder implements INetworkAnalyticsService {
    }
}
