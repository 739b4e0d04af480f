/*
 * Mutable holder for two IP/MAC address pairs, one for a host and one for its gateway, with no
 * validation; each field stays null until its setter runs.
 */
package com.prinevia.zdetection.api.v1;

public class ZSimulatedAttack {
	private String gatewayIP;
	private String gatewayMAC;
	private String ip;
	private String mac;
	public String getGatewayIP() {
		return gatewayIP;
	}
	public String getGatewayMAC() {
		return gatewayMAC;
	}
	public String getIp() {
		return ip;
	}
	public String getMac() {
		return mac;
	}
	public void setGatewayIP(String gatewayIP) {
		this.gatewayIP = gatewayIP;
	}
	public void setGatewayMAC(String gatewayMAC) {
		this.gatewayMAC = gatewayMAC;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
}
