/*
 * Stand-in for the Samsung Knox SDK's CertificateProvisioning (not served by any registry). No
 * certificate has been provisioned on this stand-in device, so every keystore lists none.
 */
package com.samsung.android.knox.keystore;

import java.util.ArrayList;
import java.util.List;

public class CertificateProvisioning {

    public List<CertificateInfo> getCertificatesFromKeystore(int keystore) {
        return new ArrayList<>();
    }
}
