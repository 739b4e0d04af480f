package com.prinevia.zdd;

/**
 * The log callback a ZDD user hands to the ZDD constructor; the same as {@link LogCallback}.
 */
public interface ZddCallback extends LogCallback {
}
