package com.prinevia.zdetection.api.v1.enums;

/**
 * Why the cloud connection or login is not working, or NO_ERROR.
 */
public enum ZErrorState {
    NO_ERROR,
    CONNECTION_ERROR,
    AUTH_FAILED,
    LICENSE_EXPIRED,
    LICENSE_INVALID,
    LICENSE_LIMIT_EXCEEDED,
    LOGGED_OUT,
    LOGIN_CANCELLED
}
