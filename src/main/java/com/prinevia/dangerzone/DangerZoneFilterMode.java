package com.prinevia.dangerzone;

/**
 * Which points the danger-zone server returns; toString() is the value of the URL's mode
 * parameter.
 */
public enum DangerZoneFilterMode {
    PARANOID("paranoid");

    private final String value;

    DangerZoneFilterMode(String value) {
        this.value = value;
    }

    /**
     * Unknown or null input gives the default, PARANOID.
     */
    public static DangerZoneFilterMode fromString(String value) {
        for (DangerZoneFilterMode mode : values()) {
            if (mode.value.equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return PARANOID;
    }

    @Override
    public String toString() {
        return value;
    }
}
