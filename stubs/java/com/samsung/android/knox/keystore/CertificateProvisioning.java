/*
 * Stand-in for the Samsung Knox SDK's CertificateProvisioning (not served by any registry). Knox
 * refuses it with SecurityException while no licence is active, which with the licence stand-in
 * is always.
 */
package com.samsung.android.knox.keystore;

import java.util.List;

public class CertificateProvisioning {

    public List<CertificateInfo> getCertificatesFromKeystore(int keystore) {
        throw new SecurityException("No active Knox licence");
    }
}
