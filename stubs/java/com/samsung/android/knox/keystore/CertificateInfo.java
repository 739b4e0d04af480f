/*
 * Stand-in for the Samsung Knox SDK's CertificateInfo (not served by any registry): one
 * certificate of a Knox keystore.
 */
package com.samsung.android.knox.keystore;

import java.security.cert.Certificate;

public class CertificateInfo {

    private Certificate certificate;
    private boolean systemPreloaded;
    private boolean enabled;

    public Certificate getCertificate() {
        return certificate;
    }

    public boolean getSystemPreloaded() {
        return systemPreloaded;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
