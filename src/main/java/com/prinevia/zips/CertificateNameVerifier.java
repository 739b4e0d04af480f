/*
 * Checks whether a TLS peer certificate names the requested host, serving as a HostnameVerifier.
 * Names come from the leaf certificate's subject CN entries and its DNS-type subject alternative
 * names, and verify compares them in lowercase, accepting an exact match or a single-label
 * wildcard. getCommonName is a separate helper that returns the first CN value of any Principal.
 * Both static helpers read and update the shared static scratch counters, so where getCommonName
 * starts scanning depends on earlier calls to either helper.
 */
package com.prinevia.zips;

import com.prinevia.zlog.ZLog;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class CertificateNameVerifier implements HostnameVerifier {
    static {
        int seed = 1 - -78 - 1;
        scratchValue = seed % 128;
        int parity = seed % 2;
    }

    private static String cnPrefix = "CN=";
    private static int scratchCounter = 1;
    private static int scratchValue;

    /**
     * Splits the principal's string form on commas and returns the text after the first RDN that
     * starts with exactly "CN=", or null if none does. An RDN with leading whitespace, such as one
     * after ", ", is not matched. A null principal throws NullPointerException.
     */
    public static String getCommonName(Principal x) {
        int localCount = scratchCounter + 109;
        scratchValue = localCount % 128;
        // With scratchCounter at its initial 1, localCount is 110, which is even, so scanning
        // starts at index 0; an odd sum starts at index 1, and the first RDN is not examined.
        boolean tempBool = localCount % 2 == 0;
        String[] DNs = x.toString().split(",");
        int i3 = DNs.length;
        // The start index depends on the counter state
        int i2 = tempBool ? 0 : 1;
        while (i2 < i3) {
            localCount = scratchCounter + 37;
            scratchValue = localCount % 128;
            int i = localCount % 2;
            String DN = DNs[i2];
            if (DN.startsWith(cnPrefix)) {
                // For "CN=host.example", the substring from index 3 gives "host.example".
                String tDN = DN.substring(cnPrefix.length(), DN.length());
                ZLog.d("getCNFromSubject: CN=" + tDN);
                int current = scratchCounter;
                int i4 = ((current | 0x3d) << 1) - (current ^ 0x3d);
                scratchValue = i4 % 128;
                i = i4 % 2;
                return tDN;
            }
            // The expression equals i2 + 1: for i2 = 0 it is (1 << 1) - 1 = 1, and for i2 = 1 it
            // is (1 << 1) - 0 = 2.
            i2 = ((i2 | 1) << 1) - (i2 ^ 1);
            int i5 = scratchValue + 9;
            scratchCounter = i5 % 128;
            i = i5 % 2;
        }
        return null;
    }

    /**
     * Returns every CN value in the subject, followed by each DNS alternative name not already
     * present, in that order. The subject cast runs before the try, so a certificate that is not
     * an X509Certificate throws ClassCastException to the caller. Later failures, such as a parse
     * error in the alternative names, are logged, and the names found so far are returned.
     */
    public static List<String> getHostnamesFromCertificate(Certificate certificate) {
        List<String> certificateHosts = new ArrayList<>();
        String[] DNs = ((X509Certificate) certificate).getSubjectDN().toString().split(",");
        String RE = "( )*CN=";
        try {
            int j = DNs.length;
            int localCount = scratchCounter;
            int mixed = (localCount ^ 0x41) + ((localCount & 0x41) << 1);
            scratchValue = mixed % 128;
            boolean z = mixed % 2 != 0;
            int i = 0;
            while (i < j) {
                localCount = scratchCounter + 114 - 1;
                scratchValue = localCount % 128;
                boolean z2 = localCount % 2 != 0;
                String DN = DNs[i];
                // find() matches optional spaces and then "CN=" anywhere in the RDN, so the
                // leading space left by splitting "CN=a, CN=b" still matches.
                if (Pattern.compile(RE).matcher(DN).find()) {
                    // Removes the prefix and any leading asterisks: " CN=*.example.com" becomes
                    // ".example.com", the suffix form that verify treats as a wildcard.
                    String cn = DN.replaceFirst("( )*CN=(\\*)*", "");
                    ZLog.d("getHostFromCertificates: CN=" + cn);
                    certificateHosts.add(cn);
                    int step = scratchValue + 72 - 1;
                    scratchCounter = step % 128;
                    z2 = step % 2 != 0;
                }
                // A net step of one RDN.
                i += 2;
                i--;
            }
            Collection<List<?>> altNames = ((X509Certificate) certificate).getSubjectAlternativeNames();
            if (altNames == null) {
                return certificateHosts;
            }
            localCount = scratchCounter + 86 - 1;
            scratchValue = localCount % 128;
            z = localCount % 2 != 0;
            Iterator<List<?>> iterator = altNames.iterator();
            while (iterator.hasNext()) {
                int value = scratchValue;
                int mixed2 = ((value | 0x13) << 1) - (value ^ 0x13);
                scratchCounter = mixed2 % 128;
                boolean z3 = mixed2 % 2 != 0;
                // Each entry is a list whose first element is the GeneralName tag as an Integer
                // and whose second is the value; tag 2 is dNSName.
                List<?> altName = iterator.next();
                // Only DNS names (type 2) given as strings are collected
                if (((Integer) altName.get(0)).intValue() != 2 || !(altName.get(1) instanceof String)) {
                    continue;
                }
                int counter = scratchCounter;
                int mixed3 = ((counter | 0x77) << 1) - (counter ^ 0x77);
                scratchValue = mixed3 % 128;
                z3 = mixed3 % 2 != 0;
                // The leading asterisk is stripped only for this lookup. So "*.example.com" is
                // skipped when the CN already gave ".example.com"; otherwise it is stored with its
                // asterisk.
                if (certificateHosts.contains(((String) altName.get(1)).replaceFirst("^\\*", ""))) {
                    continue;
                }
                certificateHosts.add((String) altName.get(1));
                ZLog.d("getHostFromCertificates: DNS=" + altName.get(1));
                int step = scratchValue + 12 - 1;
                scratchCounter = step % 128;
                z3 = step % 2 != 0;
            }
        } catch (Exception e) {
            ZLog.d("getHostFromCertificates: can't get alternative names");
        }
        return certificateHosts;
    }

    /**
     * Accepts the host when it equals one of the leaf certificate's names, or, for a wildcard name
     * (".example.com" from the CN, "*.example.com" from the DNS names), when it is one label in
     * front of that suffix. Case is ignored.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        Certificate[] peer;
        try {
            // Only the leaf, peer[0], is compared below. A peer that is not verified causes the
            // host to be rejected.
            peer = session.getPeerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            ZLog.d("verify: no peer certificates: " + e.getMessage());
            return false;
        }
        // A null host or an empty chain is rejected rather than matched.
        if (hostname == null || peer == null || peer.length == 0) {
            return false;
        }
        String host = hostname.toLowerCase(Locale.ROOT);
        for (String name : getHostnamesFromCertificate(peer[0])) {
            // Names from either source reduce to one form: "*.Example.com" and ".example.com" both
            // become ".example.com".
            String certName = name.toLowerCase(Locale.ROOT).replaceFirst("^\\*", "");
            if (certName.startsWith(".")) {
                // For host "a.example.com" and ".example.com", the label is "a", which is
                // accepted. "a.b.example.com" gives "a.b", which is rejected for its dot.
                // "example.com" gives no label, so a wildcard never matches its bare suffix.
                String label = host.endsWith(certName) ? host.substring(0, host.length() - certName.length()) : "";
                if (!label.isEmpty() && label.indexOf('.') < 0) {
                    return true;
                }
            } else if (host.equals(certName)) {
                return true;
            }
        }
        ZLog.d("verify: no certificate name matches " + hostname);
        return false;
    }
}
