/*
 * ThreatType works like an open enum in which each instance pairs an integer code with a display
 * name. The code is the identity that counts: a static map from code to instance backs lookup by
 * number and the values listing, and the localized text and category are fetched from the threat
 * response manager by code rather than stored here. The map is the one piece of shared, mutable
 * state. Declared constants are loaded into it during class initialization, and getThreatType adds
 * new instances for codes it has not seen before, under the class lock. Because lookup hands back
 * the stored instance, code that compares types with == works as long as every instance comes from
 * a constant or from getThreatType.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists all of the potential threats that can be detected on the device
 */

public class ThreatType {
	/**
	 * Each constant's first argument is its wire code and its second is the text that name()
	 * returns. The code must match the key that the static block below uses for the same constant.
	 */
	public static final ThreatType TCP_SCAN = new ThreatType(0, "TCP_SCAN");
	public static final ThreatType UDP_SCAN = new ThreatType(1, "UDP_SCAN");
	public static final ThreatType IP_SCAN = new ThreatType(2,"IP_SCAN");
	public static final ThreatType ARP_SCAN = new ThreatType(3,"ARP_SCAN");
	public static final ThreatType ARP_MITM = new ThreatType(4, "ARP_MITM");
	public static final ThreatType SYN_SCAN = new ThreatType(5, "SYN_SCAN");
	public static final ThreatType EMAIL_SUSPECTED = new ThreatType(6, "EMAIL_SUSPECTED");
	public static final ThreatType FILE_SUSPECTED = new ThreatType(7, "FILE_SUSPECTED");
	/**
	 * UNKNOWN is an ordinary registered code (8). Looking up an unregistered number does not
	 * return it; getThreatType creates a separate instance named after that number instead.
	 */
	public static final ThreatType UNKNOWN = new ThreatType(8, "UNKNOWN");
	public static final ThreatType MALICIOUS_WEBSITE = new ThreatType(9, "MALICIOUS_WEBSITE");
	public static final ThreatType ABNORMAL_PROCESS_ACTIVITY = new ThreatType(10, "ABNORMAL_PROCESS_ACTIVITY");
	public static final ThreatType ICMP_REDIR_MITM = new ThreatType(11, "ICMP_REDIR_MITM");
	public static final ThreatType RUNNING_AS_ROOT = new ThreatType(12, "RUNNING_AS_ROOT");
	public static final  ThreatType APK_SUSPECTED = new ThreatType(13, "APK_SUSPECTED");
	public static final ThreatType SSL_STRIP = new ThreatType(14, "SSL_STRIP");
	public static final ThreatType PROXY_CHANGE = new ThreatType(15, "PROXY_CHANGE");
	public static final ThreatType GATEWAY_CHANGE = new ThreatType(16, "GATEWAY_CHANGE");
	public static final ThreatType DNS_CHANGE = new ThreatType(17, "DNS_CHANGE");
	public static final ThreatType TCP_SCAN6 = new ThreatType(18, "TCP_SCAN6");
	public static final ThreatType UDP_SCAN6 = new ThreatType(19, "UDP_SCAN6");
	public static final ThreatType IP_SCAN6 = new ThreatType( 20, "IP_SCAN6");
	public static final ThreatType ACCESS_POINT_CHANGE = new ThreatType(21, "ACCESS_POINT_CHANGE");
	public static final ThreatType SUSPICIOUS_SMS = new ThreatType(22, "SUSPICIOUS_SMS");
	public static final ThreatType FILES_SYSTEM_CHANGED = new ThreatType(23, "FILES_SYSTEM_CHANGED");
	public static final ThreatType UNTRUSTED_PROFILE = new ThreatType(24, "UNTRUSTED_PROFILE");
	public static final ThreatType UNKNOWN_SOURCES_ON = new ThreatType(25, "UNKNOWN_SOURCES_ON");
	public static final ThreatType SUSPICIOUS_CELLULAR_TOWER_CHANGE = new ThreatType(26, "SUSPICIOUS_CELLULAR_TOWER_CHANGE");
	public static final  ThreatType TRAFFIC_TAMPERING = new ThreatType(27, "TRAFFIC_TAMPERING");
	public static final  ThreatType BENEVOLENT_PENTESTING_APP = new ThreatType(28, "BENEVOLENT_PENTESTING_APP");
	public static final ThreatType SMS_CONFIG_CHANGED = new ThreatType(29, "SMS_CONFIG_CHANGED");
	public static final  ThreatType ROGUE_CELLULAR_TOWER_MITM = new ThreatType(30, "ROGUE_CELLULAR_TOWER_MITM");
	/**
	 * DORMANT is declared out of numeric order with code 100, between 30 and 31. It is still
	 * registered under 100 in the static block, so declaration order has no effect on lookup.
	 */
	public static final ThreatType DORMANT = new ThreatType(100, "DORMANT");

	public static final ThreatType APPLICATION_CLOSED_BY_USER = new ThreatType(31, "APPLICATION_CLOSED_BY_USER");

	public static final ThreatType STAGEFRIGHT_ANOMALY = new ThreatType(32, "STAGEFRIGHT_ANOMALY");

	public static final ThreatType MEDIASERVER_ANOMALY = new ThreatType(33, "MEDIASERVER_ANOMALY");

	public static final ThreatType STAGEFRIGHT_EXPLOIT = new ThreatType(34, "STAGEFRIGHT_EXPLOIT");

	public static final ThreatType SSL_MITM = new ThreatType(35, "SSL_MITM");

	public static final ThreatType NETWORK_HANDOFF = new ThreatType(36, "NETWORK_HANDOFF");

	public static final ThreatType SYSTEM_TAMPERING = new ThreatType(37, "SYSTEM_TAMPERING");

	public static final ThreatType ROGUE_ACCESS_POINT = new ThreatType(38, "ROGUE_ACCESS_POINT");

	public static final ThreatType DEVICE_ROOTED = new ThreatType(39, "DEVICE_ROOTED");

	public static final ThreatType STAGEFRIGHT_VULNERABLE = new ThreatType(40, "STAGEFRIGHT_VULNERABLE");

	public static final ThreatType VULNERABILITY_MITIGATION = new ThreatType(41, "VULNERABILITY_MITIGATION");

	public static final ThreatType SUSPICIOUS_IPA = new ThreatType(42, "SUSPICIOUS_IPA");

	public static final ThreatType DAEMON_ANOMALY = new ThreatType(43, "DAEMON_ANOMALY");

	public static final ThreatType USB_DEBUGGING_ON = new ThreatType(44, "USB_DEBUGGING_ON");

	public static final ThreatType SUSPICIOUS_PROFILE = new ThreatType(45, "SUSPICIOUS_PROFILE");

	public static final ThreatType UNCLASSIFIED_CERTIFICATE = new ThreatType(46, "UNCLASSIFIED_CERTIFICATE");

	public static final ThreatType DEVELOPER_OPTIONS_ON = new ThreatType(47, "DEVELOPER_OPTIONS_ON");

	public static final ThreatType INTERNAL_NETWORK_ACCESS = new ThreatType(48, "INTERNAL_NETWORK_ACCESS");

	public static final ThreatType ENCRYPTION_NOT_ENABLED = new ThreatType(49, "ENCRYPTION_NOT_ENABLED");

	public static final ThreatType PASSCODE_NOT_ENABLED = new ThreatType(50, "PASSCODE_NOT_ENABLED");

	public static final ThreatType ANDROID_NOT_UPDATED = new ThreatType(51, "ANDROID_NOT_UPDATED");

	/**
	 * Codes jump from 51 to 54 here, so 52 and 53 have no constant. A lookup of either one
	 * produces a dynamic type named "52" or "53".
	 */
	public static final ThreatType KERNEL_ANOMALY = new ThreatType(54, "KERNEL_ANOMALY");

	public static final ThreatType TEST_THREAT_ROGUE_SSL = new ThreatType(55, "TEST_THREAT_ROGUE_SSL");

	public static final ThreatType TEST_THREAT_ROGUE_NETWORK = new ThreatType(56, "TEST_THREAT_ROGUE_NETWORK");

	public static final ThreatType TEST_THREAT_DEVICE_COMPROMISED = new ThreatType(57, "TEST_THREAT_DEVICE_COMPROMISED");

	public static final ThreatType TEST_THREAT_MALICIOUS_APP = new ThreatType(58, "TEST_THREAT_MALICIOUS_APP");

	public static final ThreatType DYNAMIC_LIBRARY_INJECTION = new ThreatType(59, "DYNAMIC_LIBRARY_INJECTION");

	public static final ThreatType COGITO_APK_DETECTION = new ThreatType(60, "COGITO_APK_DETECTION");

	public static final ThreatType SELINUX_DISABLED = new ThreatType(61, "SELINUX_DISABLED");

	public static final ThreatType SUSPICIOUS_ROOT_PROCESS = new ThreatType(62, "SUSPICIOUS_ROOT_PROCESS");
	public static final ThreatType SUSPICIOUS_NETWORK_CONNECTION = new ThreatType(63, "SUSPICIOUS_NETWORK_CONNECTION");
	public static final ThreatType FINGERPRINT_MISMATCH = new ThreatType(64, "FINGERPRINT_MISMATCH");
	public static final ThreatType ROGUE_ACCESS_POINT_NEARBY = new ThreatType(65, "ROGUE_ACCESS_POINT_NEARBY");
	public static final ThreatType UNSECURED_WIFI_NETWORK = new ThreatType(66, "UNSECURED_WIFI_NETWORK");
	public static final ThreatType CAPTIVE_PORTAL = new ThreatType(67, "CAPTIVE_PORTAL");
	public static final ThreatType TRACEROUTE_MITM = new ThreatType(68, "TRACEROUTE_MITM");
	public static final ThreatType BLUEBORNE_VULNERABLE = new ThreatType(69, "BLUEBORNE_VULNERABLE");
	public static final ThreatType ANDROID_COMPATIBILITY_TESTING = new ThreatType(70, "ANDROID_COMPATIBILITY_TESTING");
	public static final ThreatType ANDROID_BASIC_INTEGRITY = new ThreatType(71, "ANDROID_BASIC_INTEGRITY");
	public static final ThreatType MALICIOUS_WEBSITE_OPENED = new ThreatType(72, "MALICIOUS_WEBSITE_OPENED");
	public static final ThreatType ACCESSED_BLOCKED_DOMAIN = new ThreatType(73, "ACCESSED_BLOCKED_DOMAIN");
	public static final ThreatType DEVICE_SERVICE_COMPROMISED = new ThreatType(74, "DEVICE_SERVICE_COMPROMISED");
	public static final ThreatType APP_TAMPERING = new ThreatType(75, "APP_TAMPERING");
	public static final ThreatType SIDELOADED_APP = new ThreatType(76, "SIDELOADED_APP");
	public static final ThreatType TLS_DOWNGRADE = new ThreatType(77, "TLS_DOWNGRADE");
	public static final ThreatType ZIPS_NOT_RUNNING_ON_CONTAINER = new ThreatType(78, "ZIPS_NOT_RUNNING_ON_CONTAINER");
	public static final ThreatType DANGERZONE_CONNECTED = new ThreatType(79, "DANGERZONE_CONNECTED");
	public static final ThreatType DANGERZONE_NEARBY = new ThreatType(80, "DANGERZONE_NEARBY");

	public static final ThreatType DYNAMIC_CODE_LOADING = new ThreatType(81, "DYNAMIC_CODE_LOADING");
	public static final ThreatType SILENT_APP_INSTALLATION = new ThreatType(82, "SILENT_APP_INSTALLATION");
	public static final ThreatType SUSPICIOUS_FILE = new ThreatType(83, "SUSPICIOUS_FILE");
	public static final ThreatType GOOGLE_PLAY_PROTECT_DISABLED = new ThreatType(84, "GOOGLE_PLAY_PROTECT_DISABLED");
	public static final ThreatType ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED = new ThreatType(85, "ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED");
	public static final ThreatType OVER_THE_AIR_UPDATES_DISABLED = new ThreatType(86, "OVER_THE_AIR_UPDATES_DISABLED");
	public static final ThreatType ALWAYS_ON_VPN_APP_SET = new ThreatType(87, "ALWAYS_ON_VPN_APP_SET");
	public static final ThreatType VULNERABLE_NON_UPGRADEABLE_IOS_VERSION = new ThreatType(88, "VULNERABLE_NON_UPGRADEABLE_IOS_VERSION");
	public static final ThreatType VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION = new ThreatType(89, "VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION");
	public static final ThreatType DYNAMIC_CODE_LOADING_NATIVE = new ThreatType(90, "DYNAMIC_CODE_LOADING_NATIVE");
	public static final ThreatType DYNAMIC_CODE_LOADING_JAVA = new ThreatType(91, "DYNAMIC_CODE_LOADING_JAVA");
	public static final ThreatType FILE_TYPE_MISMATCH = new ThreatType(92, "FILE_TYPE_MISMATCH");
	public static final ThreatType OUT_OF_COMPLIANCE_APP = new ThreatType(93, "OUT_OF_COMPLIANCE_APP");
	public static final ThreatType WIFI_SYNC_ENABLED = new ThreatType(94, "WIFI_SYNC_ENABLED");
	public static final ThreatType DEVICE_ADMIN_ENABLED_APP = new ThreatType(95, "DEVICE_ADMIN_ENABLED_APP");
	public static final ThreatType ACCESSIBILITY_ENABLED_APP = new ThreatType(96, "ACCESSIBILITY_ENABLED_APP");
	public static final ThreatType LOCAL_VPN_DISABLED_BY_USER = new ThreatType(97, "LOCAL_VPN_DISABLED_BY_USER");
	public static final ThreatType DYNAMIC_THREAT = new ThreatType(98, "DYNAMIC_THREAT");
	public static final ThreatType SUSPICIOUS_ANDROID_SERVICE = new ThreatType(99, "SUSPICIOUS_ANDROID_SERVICE");
	/**
	 * Codes jump from 99 to 103 (DORMANT holds 100), so 101 and 102 are unregistered and resolve
	 * to dynamic types.
	 */
	public static final ThreatType DEBUG_ENABLED_APK = new ThreatType(103, "DEBUG_ENABLED_APK");
	public static final ThreatType DEVICE_EMULATOR = new ThreatType(104, "DEVICE_EMULATOR");

	/**
	 * The map goes from code to instance. It holds every declared constant plus each dynamic type
	 * that getThreatType has created, and entries are never removed. It is a HashMap, so iteration
	 * order does not follow code order.
	 */
	private static final Map<Integer, ThreatType> InternalThreatTypes;
	static {
		// The block reads the constants by simple name, so it has to stay below their
		// declarations. Java runs static initializers in textual order and rejects illegal forward
		// references.
		InternalThreatTypes = new HashMap<>();

		// Each key must equal the value passed to that constant's constructor. Otherwise
		// getThreatType(n) would return an instance whose getValue() is not n. A repeated key
		// would silently replace the earlier entry.
		InternalThreatTypes.put(0, TCP_SCAN);
		InternalThreatTypes.put(1, UDP_SCAN);
		InternalThreatTypes.put(2, IP_SCAN);
		InternalThreatTypes.put(3, ARP_SCAN);
		InternalThreatTypes.put(4, ARP_MITM);
		InternalThreatTypes.put(5, SYN_SCAN);
		InternalThreatTypes.put(6, EMAIL_SUSPECTED);
		InternalThreatTypes.put(7, FILE_SUSPECTED);
		InternalThreatTypes.put(8, UNKNOWN);
		InternalThreatTypes.put(9, MALICIOUS_WEBSITE);
		InternalThreatTypes.put(10, ABNORMAL_PROCESS_ACTIVITY);
		InternalThreatTypes.put(11, ICMP_REDIR_MITM);
		InternalThreatTypes.put(12, RUNNING_AS_ROOT);
		InternalThreatTypes.put(13, APK_SUSPECTED);
		InternalThreatTypes.put(14, SSL_STRIP);
		InternalThreatTypes.put(15, PROXY_CHANGE);
		InternalThreatTypes.put(16, GATEWAY_CHANGE);
		InternalThreatTypes.put(17, DNS_CHANGE);
		InternalThreatTypes.put(18, TCP_SCAN6);
		InternalThreatTypes.put(19, UDP_SCAN6);
		InternalThreatTypes.put(20, IP_SCAN6);
		InternalThreatTypes.put(21, ACCESS_POINT_CHANGE);
		InternalThreatTypes.put(22, SUSPICIOUS_SMS);
		InternalThreatTypes.put(23, FILES_SYSTEM_CHANGED);
		InternalThreatTypes.put(24, UNTRUSTED_PROFILE);
		InternalThreatTypes.put(25, UNKNOWN_SOURCES_ON);
		InternalThreatTypes.put(26, SUSPICIOUS_CELLULAR_TOWER_CHANGE);
		InternalThreatTypes.put(27, TRAFFIC_TAMPERING);
		InternalThreatTypes.put(28, BENEVOLENT_PENTESTING_APP);
		InternalThreatTypes.put(29, SMS_CONFIG_CHANGED);
		InternalThreatTypes.put(30, ROGUE_CELLULAR_TOWER_MITM);
		InternalThreatTypes.put(31, APPLICATION_CLOSED_BY_USER);
		InternalThreatTypes.put(32, STAGEFRIGHT_ANOMALY);
		InternalThreatTypes.put(33, MEDIASERVER_ANOMALY);
		InternalThreatTypes.put(34, STAGEFRIGHT_EXPLOIT);
		InternalThreatTypes.put(35, SSL_MITM);
		InternalThreatTypes.put(36, NETWORK_HANDOFF);
		InternalThreatTypes.put(37, SYSTEM_TAMPERING);
		InternalThreatTypes.put(38, ROGUE_ACCESS_POINT);
		InternalThreatTypes.put(39, DEVICE_ROOTED);
		InternalThreatTypes.put(40, STAGEFRIGHT_VULNERABLE);
		InternalThreatTypes.put(41, VULNERABILITY_MITIGATION);
		InternalThreatTypes.put(42, SUSPICIOUS_IPA);
		InternalThreatTypes.put(43, DAEMON_ANOMALY);
		InternalThreatTypes.put(44, USB_DEBUGGING_ON);
		InternalThreatTypes.put(45, SUSPICIOUS_PROFILE);
		InternalThreatTypes.put(46, UNCLASSIFIED_CERTIFICATE);
		InternalThreatTypes.put(47, DEVELOPER_OPTIONS_ON);
		InternalThreatTypes.put(48, INTERNAL_NETWORK_ACCESS);
		InternalThreatTypes.put(49, ENCRYPTION_NOT_ENABLED);
		InternalThreatTypes.put(50, PASSCODE_NOT_ENABLED);
		InternalThreatTypes.put(51, ANDROID_NOT_UPDATED);
		InternalThreatTypes.put(54, KERNEL_ANOMALY);
		InternalThreatTypes.put(55, TEST_THREAT_ROGUE_SSL);
		InternalThreatTypes.put(56, TEST_THREAT_ROGUE_NETWORK);
		InternalThreatTypes.put(57, TEST_THREAT_DEVICE_COMPROMISED);
		InternalThreatTypes.put(58, TEST_THREAT_MALICIOUS_APP);
		InternalThreatTypes.put(59, DYNAMIC_LIBRARY_INJECTION);
		InternalThreatTypes.put(60, COGITO_APK_DETECTION);
		InternalThreatTypes.put(61, SELINUX_DISABLED);
		InternalThreatTypes.put(62, SUSPICIOUS_ROOT_PROCESS);
		InternalThreatTypes.put(63, SUSPICIOUS_NETWORK_CONNECTION);
		InternalThreatTypes.put(64, FINGERPRINT_MISMATCH);
		InternalThreatTypes.put(65, ROGUE_ACCESS_POINT_NEARBY);
		InternalThreatTypes.put(66, UNSECURED_WIFI_NETWORK);
		InternalThreatTypes.put(67, CAPTIVE_PORTAL);
		InternalThreatTypes.put(68, TRACEROUTE_MITM);
		InternalThreatTypes.put(69, BLUEBORNE_VULNERABLE);
		InternalThreatTypes.put(70, ANDROID_COMPATIBILITY_TESTING);
		InternalThreatTypes.put(71, ANDROID_BASIC_INTEGRITY);
		InternalThreatTypes.put(72, MALICIOUS_WEBSITE_OPENED);
		InternalThreatTypes.put(73, ACCESSED_BLOCKED_DOMAIN);
		InternalThreatTypes.put(74, DEVICE_SERVICE_COMPROMISED);
		InternalThreatTypes.put(75, APP_TAMPERING);
		InternalThreatTypes.put(76, SIDELOADED_APP);
		InternalThreatTypes.put(77, TLS_DOWNGRADE);
		InternalThreatTypes.put(78, ZIPS_NOT_RUNNING_ON_CONTAINER);
		InternalThreatTypes.put(79, DANGERZONE_CONNECTED);
		InternalThreatTypes.put(80, DANGERZONE_NEARBY);
		InternalThreatTypes.put(81, DYNAMIC_CODE_LOADING);
		InternalThreatTypes.put(82, SILENT_APP_INSTALLATION);
		InternalThreatTypes.put(83, SUSPICIOUS_FILE);
		InternalThreatTypes.put(84, GOOGLE_PLAY_PROTECT_DISABLED);
		InternalThreatTypes.put(85, ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED);
		InternalThreatTypes.put(86, OVER_THE_AIR_UPDATES_DISABLED);
		InternalThreatTypes.put(87, ALWAYS_ON_VPN_APP_SET);
		InternalThreatTypes.put(88, VULNERABLE_NON_UPGRADEABLE_IOS_VERSION);
		InternalThreatTypes.put(89, VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION);
		InternalThreatTypes.put(90, DYNAMIC_CODE_LOADING_NATIVE);
		InternalThreatTypes.put(91, DYNAMIC_CODE_LOADING_JAVA);
		InternalThreatTypes.put(92, FILE_TYPE_MISMATCH);
		InternalThreatTypes.put(93, OUT_OF_COMPLIANCE_APP);
		InternalThreatTypes.put(94, WIFI_SYNC_ENABLED);
		InternalThreatTypes.put(95, DEVICE_ADMIN_ENABLED_APP);
		InternalThreatTypes.put(96, ACCESSIBILITY_ENABLED_APP);
		InternalThreatTypes.put(97, LOCAL_VPN_DISABLED_BY_USER);
		InternalThreatTypes.put(98, DYNAMIC_THREAT);
		InternalThreatTypes.put(99, SUSPICIOUS_ANDROID_SERVICE);
		// DORMANT is registered here under 100, in numeric order, even though its field is
		// declared earlier in the class.
		InternalThreatTypes.put(100, DORMANT);
		InternalThreatTypes.put(103, DEBUG_ENABLED_APK);
		InternalThreatTypes.put(104, DEVICE_EMULATOR);
	}

	/**
	 * The code is passed unchanged to the threat response manager. For registered constants it is
	 * also the map key.
	 */
	private int value;
    /**
     * For declared constants this holds the literal given in the declaration. For dynamic types it
     * holds the decimal form of the code.
     */
    private String name;

	/**
	 * The constructor is private, so instances only come from the constants above or from
	 * getThreatType. That keeps one instance per code as long as the map is filled before any
	 * lookup.
	 */
	private ThreatType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	// Unregistered values get a new type named after the number and are cached for later lookups
	public static synchronized ThreatType getThreatType(int value) {

		// For example, getThreatType(39) finds and returns DEVICE_ROOTED. The method is
		// synchronized so that two callers asking for the same new code at once do not each create
		// their own instance.
		ThreatType type = InternalThreatTypes.get(value);
		// A miss creates a type for any int, including negatives and the gap codes 52 and 53. The
		// first call with 52 builds a type with value 52 and name "52" and stores it, so later
		// calls with 52 return that same object.
		if (null == type) {
			type = new ThreatType(value, String.valueOf(value));
			InternalThreatTypes.put(value, type);
		}
		return type;
	}

	/**
	 * The method puts a "ThreatType: " prefix on the message and logs it at info level through
	 * ZLog.
	 */
	private static void info(String message) {
		ZLog.i("ThreatType: " + message);
	}

	public static ThreatType[] values() {
		// The method returns a new array holding every entry in the map at the moment of the call,
		// including dynamic types created so far. Elements come in HashMap iteration order, not
		// code order. Changing the returned array does not change the map.
		ThreatType[] list = InternalThreatTypes.values().toArray(new ThreatType[0]);
		return list;
	}

	/**
	 * The text comes entirely from the threat response manager, keyed by this type's code and
	 * resolved against the given Context. A dynamic type receives whatever the manager returns for
	 * its number.
	 */
	public String getLocalizedString(Context ctx) {
		return ZDetectionInternal.getThreatResponseManager().getLocalizedString(ctx, value);
    }

	public ThreatCategory getThreatCategory() {
		// The category is looked up by code on every call rather than stored on the instance, so
		// the result follows the manager's current data for that code.
		return ZDetectionInternal.getThreatResponseManager().getThreatCategory(value);
	}

    public int getValue() {
        // For any instance obtained from the map, getThreatType(t.getValue()) returns t itself.
        // For example, SSL_MITM has value 35, and looking up 35 gives SSL_MITM back.
        return this.value;
    }

    public String name() {
    	// The method returns the stored name, not the Java field name. For declared constants the
    	// two happen to be spelled the same, while a dynamic type created for 52 returns "52".
    	return this.name;
    }
}
