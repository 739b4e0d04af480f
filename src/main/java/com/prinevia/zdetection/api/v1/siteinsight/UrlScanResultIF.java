package com.prinevia.zdetection.api.v1.siteinsight;

import java.util.List;

/**
 * Result of a URL scan: an error for each URL that could not be checked, then the safe and unsafe
 * lists.
 */
public interface UrlScanResultIF {

    void onResult(List<String> safeList, List<String> unsafeList);

    void onError(Exception e);
}
