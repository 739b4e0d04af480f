package com.prinevia.zdd;

import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

/**
 * call back listener used to forward device event callbacks to a listener
 */
class DeviceEventsForwarder implements ZDeviceEventsCallback {

	private final RuleResult listener;
	public DeviceEventsForwarder(RuleResult listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(String json) {
		// Each event JSON string is passed unchanged to the listener given at construction.
		listener.parseJson(json);
	}
}
