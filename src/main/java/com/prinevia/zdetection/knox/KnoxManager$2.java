/*
 * Holds a lookup table from interface_type enum ordinals to case numbers 1 to 5 for WIFI, NFC,
 * BLUETOOTH, CELLULAR and BEAM, so a switch over that enum can branch on plain ints. The array is
 * sized from the enum's values at run time, so any constant not listed keeps the default 0. Each
 * assignment sits in its own try that swallows NoSuchFieldError, so a listed constant missing at
 * run time leaves the other entries filled.
 */
package com.prinevia.zdetection.knox;

import com.prinevia.zips.zcloud.ZipsZcloud;

class KnoxManager$2 {
    /**
     * Indexed by ordinal(). For example, the entry at NFC.ordinal() holds 2, and 0 means no mapped
     * case.
     */
    static final int[] $SwitchMap$com$prinevia$zips$zcloud$ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type;

    static {
        $SwitchMap$com$prinevia$zips$zcloud$ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type = new int[ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type.values().length];
        try {
            $SwitchMap$com$prinevia$zips$zcloud$ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type[ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type.WIFI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prinevia$zips$zcloud$ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type[ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type.NFC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prinevia$zips$zcloud$ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type[ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type.BLUETOOTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prinevia$zips$zcloud$ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type[ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type.CELLULAR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prinevia$zips$zcloud$ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type[ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type.BEAM.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
