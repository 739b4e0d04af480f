/*
 * Adapts a device-events callback to a phishing lookup. It captures the name, type and flags of
 * one request and, when a score string arrives, passes them with it to the PhishingLookupTask.
 */
package com.prinevia.zdetection.service;

import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

import org.json.JSONException;

/**
 * Forwards a device-events callback to PhishingLookupTask.
 * 
 */
class VpnApiCallbackAdapter implements ZDeviceEventsCallback {
    private final PhishingLookupTask dispatcher;
    private final String name;
    private final String type;
    private final boolean[] flags;

    public VpnApiCallbackAdapter(final PhishingLookupTask dispatcher, final String name, final String type,
            final boolean[] flags) {
        this.dispatcher = dispatcher;
        this.name = name;
        this.type = type;
        this.flags = flags;
    }

    @Override
    public void onCallback(final String score) {
        try {
            dispatcher.handleLookupResponse(name, type, flags, score);
        } catch (JSONException e) {
            ZVpnApi.trace("Error parsing response from the phishing engine for: " + score + "." + e);
        }
    }

}
