package com.google.android.gms.safetynet;

/**
 * Stand-in for Google Play services' SafetyNetApi: only the attestation response type.
 */
public interface SafetyNetApi {

    /** The result of an attestation: the signed JWS statement. */
    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
