package com.prinevia.config;

/**
 * Thrown when a licence key is refused.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
