/*
 * Copies one stored configuration entry into the matching field of an application settings
 * protobuf builder, choosing the field by comparing the entry's key with the text keys of the
 * ZConfigs constants.
 */
package com.prinevia.zdetection.events;

import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zips.zcloud.ZipsZcloud;

/**
 * Helper class to copy ZConfig values into a protobuf
 * zEventSendApplicationSettings builder
 */
public class SettingsConfigApplier {

    /**
     * Copies content of config into provided protobuf zEventSendApplicationSettings builder
     */
    public static void applyConfig(ZipsZcloud.zEventSendApplicationSettings.Builder settings, ZConfig config) {
        // The checks are separate ifs, so a key matching none leaves the builder unchanged; config
        // and its key must be non-null because equals is called on the key.
        if (config.key.equals(ZConfigs.DETECTION_ENGINE_STATE.getTextKey()))
            settings.setDetectionState(ZipsZcloud.zEventSendApplicationSettings.engine_state.valueOf(config.getValueAsInt()));
        if (config.key.equals(ZConfigs.DETECTION_MODIFIED_FROM.getTextKey()))
            settings.setDetectionSource(ZipsZcloud.zEventSendApplicationSettings.engine_modification_source.valueOf(config.getValueAsInt()));
        if (config.key.equals(ZConfigs.LOCAL_EVENT_DETAIL.getTextKey()))
            settings.setLocalEventDetail(ZipsZcloud.zEventSendApplicationSettings.event_detail.valueOf(config.getValueAsInt()));
        if (config.key.equals(ZConfigs.LOCAL_EVENT_SEVERITY.getTextKey()))
            settings.setLocalEventSeverity(ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(config.getValueAsInt()));
        if (config.key.equals(ZConfigs.POLLING_INTERVAL.getTextKey()))
            settings.setPollingInterval(config.getValueAsInt());
        if (config.key.equals(ZConfigs.REMOTE_EVENT_SEVERITY.getTextKey()))
            settings.setRemoteEventSeverity(ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(config.getValueAsInt()));
    }
}
