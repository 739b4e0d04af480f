/*
 * Reads the current Wi-Fi connection from the Android system services (SSID, BSSID, security
 * capabilities, gateway, own IP, netmask, frequency), classifies the active connection type,
 * resolves host names for local IP addresses, and keeps per-network trusted and suppressed-alert
 * flags in shared preferences. Every method is static and most take a Context, from which the
 * WifiManager or ConnectivityManager is fetched on each call. getCurrentBSSID depends on
 * getRawBssid, getCurrentGateway and convertToSafeBSSID, and getCurrentEncryption builds on that
 * BSSID. Host name lookups run on background threads and fill a shared cache that later calls
 * read. Most getters catch exceptions and return a fallback value rather than throwing.
 */
package com.prinevia.zdetection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.prinevia.zlog.ZLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless utility class; the host name cache is its only shared state, and it lives for the
 * whole process.
 */
public class WifiHelper {
    // Resolved host names, keyed by the lookup key given to getHostName
    private static Map<String, String> hostNameCache = new ConcurrentHashMap<>();

    private static void logMessage(String message) {
        ZLog.i("WifiHelper: " + message);
    }

    /**
     * Used by getCurrentSSID in place of an SSID that is empty or reported as unknown; it
     * currently yields an empty string.
     */
    private static String getDefaultSsid(Context context) {
        return "";
    }

    /**
     * Connected means Wi-Fi is switched on and the connection info carries a network id other than
     * -1, which Android uses when no configured network is joined.
     */
    public static boolean isWifiEnabledAndConnected(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return false;
        }
        if (!wifi.isWifiEnabled()) {
            return false;
        }
        WifiInfo wi = wifi.getConnectionInfo();
        return wi != null && wi.getNetworkId() != -1;
    }

    public static String getCurrentSSID(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            // A null connection info throws here, and the catch below turns that into an empty
            // result.
            String ssid = wifi.getConnectionInfo().getSSID();
            // The check ignores case, so any SSID containing "unknown" in any casing falls back to
            // getDefaultSsid.
            if (TextUtils.isEmpty(ssid) || ssid.toLowerCase().contains("unknown")) {
                return getDefaultSsid(context);
            }
            if (!TextUtils.isEmpty(ssid)) {
                // Android wraps UTF-8 SSIDs in double quotes; removing every quote turns
                // "\"HomeNet\"" into "HomeNet".
                ssid = ssid.replace("\"", "");
            }
            logMessage("\tssid: " + ssid);
            return ssid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the system's BSSID unchanged, which can be null; "00:00" is returned only when there
     * is no WifiManager or the lookup throws.
     */
    private static String getRawBssid(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                return wifi.getConnectionInfo().getBSSID();
            }
        } catch (Exception e) {
        }
        return "00:00";
    }

    /**
     * Reports the capabilities string of the access point currently joined, or "Unknown" when
     * Wi-Fi is not connected, there are no scan results, or no scan result carries a matching
     * BSSID.
     */
    public static String getCurrentEncryption(Context context) {
        try {
            if (!isWifiEnabledAndConnected(context)) {
                return "Unknown";
            }
            // The value compared is the one from getCurrentBSSID, so when its trailing octets were
            // rewritten from the gateway address it is matched in that rewritten form.
            String bssid = getCurrentBSSID(context);
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "Unknown";
            }
            List<ScanResult> scanResults = wifi.getScanResults();
            if (scanResults == null) {
                return "Unknown";
            }
            Iterator<ScanResult> it = scanResults.iterator();
            while (it.hasNext()) {
                ScanResult result = it.next();
                if (bssid.equals(result.BSSID)) {
                    return result.capabilities;
                }
            }
            return "Unknown";
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * A BSSID ending in four zero octets is rewritten from the gateway address; any other value,
     * including null or "00:00", is passed through unchanged.
     */
    public static String getCurrentBSSID(Context context) {
        try {
            String rawBssid = getRawBssid(context);
            if (!TextUtils.isEmpty(rawBssid) && rawBssid.endsWith("00:00:00:00")) {
                return convertToSafeBSSID(rawBssid, getCurrentGateway(context));
            }
            return rawBssid;
        } catch (Exception e) {
            return "00:00";
        }
    }

    /**
     * Returns at once with whatever the cache holds for cacheKey; on a miss it returns an empty
     * string and starts a thread that resolves the name and caches it, so a later call with the
     * same key sees the result. Calls that miss before that thread finishes each start their own
     * thread, and a null argument returns an empty string without any lookup.
     */
    public static String getHostName(final String ipAddress, final String cacheKey) {
        if (ipAddress != null && cacheKey != null) {
            if (hostNameCache.containsKey(cacheKey)) {
                return hostNameCache.get(cacheKey);
            }
            new Thread() {
                @Override
                public void run() {
                    String hostName = "";
                    String resolved = "";
                    try {
                        resolved = resolveNetbiosName(ipAddress);
                    } catch (Exception e) {
                        String message = "Exception resolving netbios for " + ipAddress;
                    }
                    // Fall back to a DNS reverse lookup when NetBIOS gave nothing
                    if (resolved == null || resolved.trim().equals("")) {
                        try {
                            resolved = InetAddress.getByName(ipAddress).getHostName();
                        } catch (Exception e) {
                        }
                    }
                    // Nothing is cached when neither lookup produced a value, so the next call for
                    // this key tries again.
                    if (resolved == null) {
                        return;
                    }
                    // Matches only a dotted IPv4 address whose four parts are each 0 to 255.
                    Matcher matcher = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")
                            .matcher(resolved);
                    // An answer that is just an IPv4 address is not a host name
                    if (!resolved.equals(ipAddress) && !matcher.matches()) {
                        hostName = resolved;
                    }
                    // An empty string is cached when the answer was only an address, so repeated
                    // calls stop resolving that key.
                    hostNameCache.put(cacheKey, hostName);
                }
            }.start();
        }
        return "";
    }

    // Sends a NetBIOS node status query (UDP port 137) and reads the first name from the reply
    private static String resolveNetbiosName(String ipAddress) throws SocketException, UnknownHostException {
        byte[] query = {-126, 40, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 32, 67, 75, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65,
                65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 0, 0, 33, 0, 1};
        InetAddress address = InetAddress.getByName(ipAddress);
        // The socket is closed in the finally block on every path, including when a name is
        // returned from inside the loop.
        DatagramSocket socket = new DatagramSocket();
        // Each receive waits at most 200 ms, so three attempts bound the lookup at roughly 600 ms
        // of waiting plus send time.
        socket.setSoTimeout(200);
        try {
            byte[] buffer = new byte[128];
            // Replies are read into a 128-byte buffer; only the part needed for the name is
            // decoded.
            DatagramPacket response = new DatagramPacket(buffer, 128, address, 137);
            DatagramPacket request = new DatagramPacket(query, 50, address, 137);
            for (int attempt = 0; attempt < 3; attempt++) {
                try {
                    socket.send(request);
                    socket.receive(response);
                    byte[] data = response.getData();
                    if (data != null && data.length >= 74) {
                        // The name is taken from the 16 characters at offsets 57 to 72 of the
                        // reply, with surrounding spaces trimmed.
                        return new String(data, "ASCII").substring(57, 73).trim();
                    }
                } catch (SocketTimeoutException e) {
                    // try again
                } catch (IOException e) {
                    String message = "Exception resolving netbios for " + ipAddress;
                }
            }
            return null;
        } finally {
            socket.close();
        }
    }

    public static String getCurrentSubnet(Context context) {
        try {
            // On API 23 and later the mask comes from the active network's link properties; older
            // versions read the DHCP netmask from WifiManager.
            if (Build.VERSION.SDK_INT >= 23) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager == null) {
                    return "";
                }
                LinkProperties linkProperties = connManager.getLinkProperties(connManager.getActiveNetwork());
                if (linkProperties == null) {
                    return "";
                }
                for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                    // First IPv4 address with a prefix decides the netmask
                    if (linkAddress.getAddress().getAddress().length == 4 && linkAddress.getPrefixLength() != 0) {
                        // For a /24 prefix this gives hostMask 255, and its complement widened to
                        // long has the low 32 bits 0xFFFFFF00, printed below as 255.255.255.0.
                        int hostMask = (1 << (32 - linkAddress.getPrefixLength())) - 1;
                        long mask = ~hostMask;
                        return String.format("%d.%d.%d.%d", Long.valueOf((0xff000000L & mask) >> 24),
                                Long.valueOf((0xff0000L & mask) >> 16), Long.valueOf((0xff00L & mask) >> 8),
                                Long.valueOf(0xffL & mask));
                    }
                }
                return "";
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            return intToIp(wifi.getDhcpInfo().netmask);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the connection frequency in MHz, or -1 when Wi-Fi is not connected, the API level is
     * below 21, or reading it throws.
     */
    public static int getCurrentWifiFrequency(Context context) {
        int frequency = -1;
        if (isWifiEnabledAndConnected(context)) {
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    frequency = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getFrequency();
                } catch (Exception e) {
                }
            }
            return frequency;
        }
        return -1;
    }

    public static String getCurrentGateway(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            // The DHCP gateway field is an int holding the address with its first octet in the
            // lowest byte, decoded by intToIp.
            return intToIp(wifi.getDhcpInfo().gateway);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOwnIP(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        // Unlike the other getters, nothing here catches exceptions, so a null connection info
        // makes this call throw.
        return intToIp(wifi.getConnectionInfo().getIpAddress());
    }

    public static String intToIp(int ip) {
        return ((ip & 255) + "." + ((ip >> 8) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 24) & 255));
    }

    // Replaces zeroed trailing BSSID octets with the matching octets of the gateway address
    public static String convertToSafeBSSID(String bssid, String gatewayIP) {
        // Values that do not end in four zero octets are returned unchanged, so calling this again
        // on a rewritten BSSID does nothing.
        if (TextUtils.isEmpty(bssid) || !bssid.endsWith("00:00:00:00")) {
            return bssid;
        }
        if (!TextUtils.isEmpty(gatewayIP)) {
            try {
                String[] split = TextUtils.split(bssid, "[:]");
                String[] split2 = TextUtils.split(gatewayIP, "[.]");
                boolean changed = false;
                if (split.length > 4 && split2.length >= 4) {
                    for (int i = 1; i <= 4; i++) {
                        if (split[split.length - i].equals("00")) {
                            // The gateway octet is parsed as decimal and written as two lowercase
                            // hex digits; a non-numeric octet throws, is logged, and the original
                            // BSSID is returned.
                            split[split.length - i] = String.format("%02x", new Object[]{Integer.parseInt(split2[split2.length - i])});
                            changed = true;
                        }
                    }
                }
                if (!changed) {
                    return bssid;
                }
                return TextUtils.join(":", split);
            } catch (Exception e) {
                ZLog.i("getSafeBSSID: exception occurred=" + e.getMessage());
            }
        }
        return bssid;
    }

    public static boolean getNetworkTrusted(Context context, String networkKey) {
        // Trusted flags live in the "networks" preferences file as one JSON object under
        // "trusted", keyed by network key; a missing preference reads as an empty object.
        String string = context.getSharedPreferences("networks", Context.MODE_PRIVATE).getString("trusted", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            logMessage(jSONObject.toString());
            // A key that is absent or not a boolean makes getBoolean throw here, inside the log
            // call, so the catch below answers false.
            logMessage("getNetworkTrusted(" + networkKey + "): " + jSONObject.getBoolean(networkKey));
            return jSONObject.getBoolean(networkKey);
        } catch (JSONException e) {
            logMessage("getNetworkTrusted(" + networkKey + "): false");
            logMessage("\tJSONException: " + e);
            return false;
        }
    }

    public static void setNetworkTrusted(Context context, String networkKey, boolean trusted) {
        logMessage("setNetworkTrusted(" + networkKey + "): " + trusted);
        SharedPreferences shared = context.getSharedPreferences("networks", Context.MODE_PRIVATE);
        String string = shared.getString("trusted", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            // Only true is ever stored; clearing the flag removes the key, so an absent key and
            // false mean the same thing to getNetworkTrusted.
            if (trusted) {
                jSONObject.put(networkKey, true);
            } else if (jSONObject.has(networkKey)) {
                jSONObject.remove(networkKey);
            }
            logMessage(jSONObject.toString());
            // Writes the whole JSON object back under "trusted"; apply() persists it
            // asynchronously, but later reads through the same preferences object already see the
            // new value.
            shared.edit().putString("trusted", jSONObject.toString()).apply();
        } catch (JSONException e) {
            logMessage("\tJSONException: " + e);
        }
    }

    public static boolean getNetworkSuppressedAlerts(Context context, String networkKey) {
        // Same layout as the trusted flags, kept under the "suppressed" key of the same
        // preferences file.
        String string = context.getSharedPreferences("networks", Context.MODE_PRIVATE).getString("suppressed", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            logMessage(jSONObject.toString());
            // As with getNetworkTrusted, a missing key throws inside this log call and the catch
            // returns false.
            logMessage("getNetworkSuppressedAlerts(" + networkKey + "): " + jSONObject.getBoolean(networkKey));
            return jSONObject.getBoolean(networkKey);
        } catch (JSONException e) {
            logMessage("getNetworkSuppressedAlerts(" + networkKey + "): false");
            logMessage("\tJSONException: " + e);
            return false;
        }
    }

    public static void setNetworkSuppressAlerts(Context context, String networkKey, boolean suppress) {
        logMessage("setNetworkSuppressAlerts(" + networkKey + "): " + suppress);
        SharedPreferences shared = context.getSharedPreferences("networks", Context.MODE_PRIVATE);
        String string = shared.getString("suppressed", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            // Clearing removes the key rather than storing false, so the stored object only ever
            // holds true entries.
            if (suppress) {
                jSONObject.put(networkKey, true);
            } else if (jSONObject.has(networkKey)) {
                jSONObject.remove(networkKey);
            }
            logMessage(jSONObject.toString());
            shared.edit().putString("suppressed", jSONObject.toString()).apply();
        } catch (JSONException e) {
            logMessage("\tJSONException: " + e);
        }
    }

    // 0: Wi-Fi or Ethernet, 1: mobile, 2: none
    public static int getConnectionStateType(Context context) {
        // Types 1, 9 and 0 are the ConnectivityManager constants for Wi-Fi, Ethernet and mobile,
        // checked in that order, so a device with both Wi-Fi and mobile connected reports 0.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(1);
        NetworkInfo eth = connMgr.getNetworkInfo(9);
        NetworkInfo cell = connMgr.getNetworkInfo(0);
        if (wifi != null && wifi.isConnected()) {
            return 0;
        }
        if (eth != null && eth.isConnected()) {
            return 0;
        }
        if (cell != null && cell.isConnected()) {
            return 1;
        }
        return 2;
    }

    public static boolean isWifiEnabled(Context context) {
        // There is no null check on the WifiManager here, so a device without Wi-Fi support makes
        // this throw instead of returning false.
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when the active network is connected and of type 1, the Wi-Fi type, so a
        // connected mobile or Ethernet network returns false.
        return active != null && active.isConnected() && active.getType() == 1;
    }
}
