/*
 * Holds one Wi-Fi connection record (BSSID, SSID, gateway, DNS servers, connect and disconnect
 * times, attack flag) whose string fields switch between plaintext and encrypted form. isEncrypted
 * records the current form, and decrypt and encrypt act only when the object is in the opposite
 * form, so repeated calls do not transform twice. The BSSID is encrypted with aes_encrypt and kept
 * as Base64 text. The other fields use the passphrase-based ZIAPAndroidInterface.encrypt and
 * decrypt. getEncryptedBssid gives the encrypted BSSID without changing the object's state.
 */
package com.prinevia.zdetection.db.model;

import android.text.TextUtils;
import android.util.Base64;

import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zips.ZIAPAndroidInterface;
import com.prinevia.zlog.ZLog;

public class WifiConnection {
    // Branch counters; some of their parities lead into statements that throw.
    private static int flowIndex;
    private static int flowStep = 1;
    public Long _id;
    public boolean wasAttacked;
    /**
     * Tells whether the string fields currently hold encrypted text; decrypt, encrypt and
     * getEncryptedBssid all branch on it.
     */
    private boolean isEncrypted = true;
    private final String passphrase;
    private final String salt;
    public String bssid;
    public String ssid;
    public String gw;
    public long disconnectTime;
    public long connectTime;
    public String dns1;
    public String dns2;

    /**
     * Used for records read back from storage: the fields start out treated as encrypted until
     * decrypt is called.
     */
    public WifiConnection() {
        this.passphrase = "network-key-placeholder";
        this.salt = "/Xe*>$m*|}({5+V";
        this.isEncrypted = true;
    }

    public WifiConnection(String bssid, String ssid, String gw, String dns1, String dns2) {
        this.passphrase = "network-key-placeholder";
        this.salt = "/Xe*>$m*|}({5+V";
        this.bssid = WifiHelper.convertToSafeBSSID(bssid, gw);
        // A null or empty SSID is replaced by the converted BSSID, so the SSID is not left empty
        // when a BSSID exists.
        this.ssid = TextUtils.isEmpty(ssid) ? this.bssid : ssid;
        this.gw = gw;
        this.disconnectTime = 0L;
        // connectTime is taken in epoch milliseconds at construction, and disconnectTime starts at
        // 0.
        this.connectTime = System.currentTimeMillis();
        this.dns1 = dns1;
        this.dns2 = dns2;
        this.isEncrypted = false;
    }

    public void decrypt() {
        int index = flowIndex;
        int next = ((index | 0x11) << 1) - (index ^ 0x11);
        flowStep = next % 128;
        if (this.isEncrypted) {
            // The flag is flipped before any field is processed, so an exception part way through
            // leaves the object marked decrypted while some fields are still encrypted.
            this.isEncrypted = false;
            if (!TextUtils.isEmpty(this.bssid)) {
                // The BSSID is stored as Base64 of the AES output, so it is decoded first, and the
                // byte length of the decoded array is passed to the cipher.
                byte[] encrypted = Base64.decode(this.bssid, 0);
                // Uses the same literal values as the passphrase and salt fields, with the fixed
                // mode argument 11.
                byte[] decrypted = ZIAPAndroidInterface.aes_decrypt("network-key-placeholder".getBytes(), 11,
                        "/Xe*>$m*|}({5+V".getBytes(), encrypted, encrypted.length);
                this.bssid = new String(decrypted);
                int step = flowStep + 106 - 1;
                flowIndex = step % 128;
            }
            if (!TextUtils.isEmpty(this.ssid)) {
                // SSID, gateway and DNS values use the passphrase-only string cipher, with no
                // Base64 step, unlike the BSSID.
                this.ssid = new String(ZIAPAndroidInterface.decrypt(this.ssid.getBytes(), "network-key-placeholder"));
                int step = flowIndex + 89;
                flowStep = step % 128;
            }
            if (!TextUtils.isEmpty(this.gw)) {
                this.gw = new String(ZIAPAndroidInterface.decrypt(this.gw.getBytes(), "network-key-placeholder"));
            }
            if (!TextUtils.isEmpty(this.dns1)) {
                this.dns1 = new String(ZIAPAndroidInterface.decrypt(this.dns1.getBytes(), "network-key-placeholder"));
                int current = flowStep;
                int step = ((current | 0x17) << 1) - (current ^ 0x17);
                flowIndex = step % 128;
            }
            if (!TextUtils.isEmpty(this.dns2)) {
                this.dns2 = new String(ZIAPAndroidInterface.decrypt(this.dns2.getBytes(), "network-key-placeholder"));
                int current = flowIndex;
                int step = (current & 0x1f) + (current | 0x1f);
                flowStep = step % 128;
            }
        }
    }

    public void encrypt() {
        int next = flowStep + 9;
        flowIndex = next % 128;
        if (!this.isEncrypted) {
            this.isEncrypted = true;
            if (!TextUtils.isEmpty(this.bssid)) {
                byte[] encrypted = ZIAPAndroidInterface.aes_encrypt("network-key-placeholder".getBytes(), 11,
                        "/Xe*>$m*|}({5+V".getBytes(), this.bssid.getBytes(), this.bssid.length());
                // Base64 turns the binary AES output into text that fits the String field and that
                // decrypt can decode again.
                this.bssid = new String(Base64.encode(encrypted, 0));
                int step = flowStep + 118 - 1;
                flowIndex = step % 128;
            }
            if (!TextUtils.isEmpty(this.ssid)) {
                int step = flowIndex + 18 - 1;
                flowStep = step % 128;
                this.ssid = ZIAPAndroidInterface.encrypt(this.ssid.getBytes(), "network-key-placeholder");
                if (step % 2 == 0) {
                    int trap = ((Object[]) null).length;
                }
            }
            if (!TextUtils.isEmpty(this.gw)) {
                int step = flowIndex + 99;
                flowStep = step % 128;
                this.gw = ZIAPAndroidInterface.encrypt(this.gw.getBytes(), "network-key-placeholder");
                if (step % 2 == 0) {
                    ((WifiConnection) null).superHashCode();
                }
            }
            if (!TextUtils.isEmpty(this.dns1)) {
                int step = flowStep + 84 - 1;
                flowIndex = step % 128;
                this.dns1 = ZIAPAndroidInterface.encrypt(this.dns1.getBytes(), "network-key-placeholder");
            }
            if (!TextUtils.isEmpty(this.dns2)) {
                int current = flowStep;
                int step = (current ^ 0x63) + ((current & 0x63) << 1);
                flowIndex = step % 128;
                byte[] bytes = this.dns2.getBytes();
                this.dns2 = ZIAPAndroidInterface.encrypt(bytes, "network-key-placeholder");
                if (step % 2 != 0) {
                    ((WifiConnection) null).superHashCode();
                }
            }
        }
        int index = flowIndex;
        int step = ((index | 0x5b) << 1) - (index ^ 0x5b);
        flowStep = step % 128;
    }

    /**
     * If the record is already encrypted, the stored BSSID is returned as is. Otherwise an
     * encrypted Base64 copy is built and the field is left in plaintext. A null or empty BSSID is
     * returned unchanged.
     */
    public String getEncryptedBssid() {
        int next = flowStep + 95;
        flowIndex = next % 128;
        if (this.isEncrypted) {
            int index = flowIndex;
            int step = ((index | 0x37) << 1) - (index ^ 0x37);
            flowStep = step % 128;
            String current = this.bssid;
            int check = flowStep + 107;
            flowIndex = check % 128;
            if (check % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
            return current;
        }
        if (!TextUtils.isEmpty(this.bssid)) {
            byte[] encrypted = ZIAPAndroidInterface.aes_encrypt("network-key-placeholder".getBytes(), 11,
                    "/Xe*>$m*|}({5+V".getBytes(), this.bssid.getBytes(), this.bssid.length());
            String encoded = new String(Base64.encode(encrypted, 0));
            int step = flowIndex + 63;
            flowStep = step % 128;
            return encoded;
        }
        return this.bssid;
    }

    protected void info(String string) {
        // Prefixes the message with the class's simple name before logging it at info level.
        ZLog.i(WifiConnection.class.getSimpleName() + ": " + string);
        int step = flowStep + 56 - 1;
        flowIndex = step % 128;
    }

    @Override
    public String toString() {
        // Prints the fields in whatever form they are in now, so the isEncrypted flag shows
        // whether the values are ciphertext.
        String string = WifiConnection.class.getSimpleName() + " isEncrypted=" + this.isEncrypted + "[" + this.bssid + ","
                + this.ssid + "," + this.gw + "," + this.dns1 + "," + this.dns2 + "]";
        int step = flowIndex + 48 - 1;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int trap = 32 / 0;
        }
        return string;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
