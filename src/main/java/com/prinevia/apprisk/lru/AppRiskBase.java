package com.prinevia.apprisk.lru;

/**
 * A node of LruList, keyed by the package name of the risk it carries. This class is not
 * Serializable, so a serialised subclass (AppRiskImpl in the .lookup files) does not write the
 * links; they are null again after a read.
 */
public abstract class AppRiskBase {
    // Toward the head (more recently used).
    AppRiskBase previous;
    // Toward the tail (less recently used).
    AppRiskBase next;

    public abstract String getPackageName();

    public String getKey() {
        return getPackageName();
    }
}
