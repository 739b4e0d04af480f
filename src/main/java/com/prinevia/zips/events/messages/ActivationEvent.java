package com.prinevia.zips.events.messages;

/**
 * Posted when an activation of the subscription was asked for.
 */
public class ActivationEvent {
}
