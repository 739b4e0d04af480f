/*
 * Handles the content-provider-settings event with Cupboard. It writes a newly constructed ZConfig
 * to the URI that ZDetectionProvider.getContentUriSettingsUpdateInternal returns for the service
 * context. Nothing in the event's payload changes what is written, so every such event leads to
 * the same put.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.internal.ZipsInternal;

import nl.qbusict.cupboard.CupboardFactory;

public class ContentProviderSettingsHandler implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_CONTENT_PROVIDER_SETTINGS;
    }

    @Override
    public void handleEvent(Context serviceContext, ZipsInternal.zIPSEvent event, String message) throws Exception {
        event.getActionContentProviderSettings();

        ZConfig zDetectionDBConfig = new ZConfig();
        CupboardFactory.cupboard().withContext(serviceContext).put(ZDetectionProvider.getContentUriSettingsUpdateInternal(serviceContext), zDetectionDBConfig);
    }
}
