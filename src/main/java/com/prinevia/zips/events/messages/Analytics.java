package com.prinevia.zips.events.messages;

/**
 * An analytics note posted on the event bus.
 */
public class Analytics {
    private final String message;

    private Analytics(String message) {
        this.message = message;
    }

    public static Analytics create(String message) {
        return new Analytics(message);
    }

    @Override
    public String toString() {
        return "Analytics{" + message + "}";
    }
}
