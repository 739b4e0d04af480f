package com.prinevia.zips.events.messages;

/**
 * Posted when a subscription request failed.
 */
public class ErrorEvent {
}
