package com.prinevia.apprisk.cache;

import com.prinevia.zdetection.api.v1.apprisk.AppRisk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-memory cache of app-risk result lists for the life of the process, keyed by a query (search
 * text) or by a request URL (trending). Empty lists are not kept, so a search that found nothing
 * (or ran without a network) is asked again next time.
 */
public class AppRiskCache {
    private static final HashMap<String, List<AppRisk>> lists = new HashMap<>();
    private final String key;

    private AppRiskCache(String key) {
        this.key = key;
    }

    public static AppRiskCache forQuery(String query) {
        return new AppRiskCache("query:" + query);
    }

    public static AppRiskCache getInstance(String url) {
        return new AppRiskCache(url);
    }

    public void save(List<AppRisk> risks) {
        synchronized (lists) {
            if (risks == null || risks.isEmpty()) {
                lists.remove(key);
            } else {
                lists.put(key, new ArrayList<>(risks));
            }
        }
    }

    /**
     * Returns a copy of the saved list, or null when nothing is saved under this key.
     */
    public List<AppRisk> load() {
        synchronized (lists) {
            List<AppRisk> risks = lists.get(key);
            return risks == null ? null : new ArrayList<>(risks);
        }
    }
}
