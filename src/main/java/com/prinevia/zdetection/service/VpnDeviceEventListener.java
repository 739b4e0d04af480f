/*
 * Device event listener that passes each event's source, type and callback, together with the
 * ZVpnApi it was built with, to the static forwardOnCreateLambda helper.
 */
package com.prinevia.zdetection.service;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

/**
 * Forwards device events to ZVpnApi.
 * 
 */
class VpnDeviceEventListener implements DeviceEventListener {
	private final ZVpnApi vpnApi;

	public VpnDeviceEventListener(final ZVpnApi vpnApi) {
	    this.vpnApi = vpnApi;
	}

	@Override
	public void onEvent(final String source, final String eventType, final ZDeviceEventsCallback callback) {
	    ZVpnApi.forwardOnCreateLambda(vpnApi, source, eventType, callback);
	}
}
