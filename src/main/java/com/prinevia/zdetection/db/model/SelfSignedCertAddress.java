package com.prinevia.zdetection.db.model;

/**
 * An address whose self-signed certificate is accepted.
 */
public class SelfSignedCertAddress {
    public Long _id;
    public String address;

    public SelfSignedCertAddress() {
    }
}
