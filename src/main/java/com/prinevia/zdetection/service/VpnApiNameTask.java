package com.prinevia.zdetection.service;

/**
 * Runnable that forwards a name to ZVpnApi.forwardNotifyPhishingLambda.
 * 
 */
class VpnApiNameTask implements Runnable {
	private final String name;

	public VpnApiNameTask(final String name) {
		this.name = name;
	}

	/**
	 * Only the name is carried; the notify call is static, so no API instance is held.
	 */
	@Override
	public void run() {
		ZVpnApi.forwardNotifyPhishingLambda(name);
	}
}
