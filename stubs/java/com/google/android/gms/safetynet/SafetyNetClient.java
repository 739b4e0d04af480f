package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play services' SafetyNetClient. Without Google's service no attestation can
 * be made: every request fails, and no attestation result is ever produced.
 */
public class SafetyNetClient {

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return Tasks.forException(new IllegalStateException("SafetyNet attestation is not available"));
    }
}
