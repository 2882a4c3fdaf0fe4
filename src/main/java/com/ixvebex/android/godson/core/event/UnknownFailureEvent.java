/*
 * Core event at IMPORTANT level for a failure described only by free text, which falls back to a
 * fixed placeholder message when the no-argument constructor is used.
 */
package com.ixvebex.android.godson.core.event;

public class UnknownFailureEvent implements ICoreEvent {
    private String message;

    public UnknownFailureEvent() {
        message = "No more message";
    }

    public UnknownFailureEvent(String message) {
        this.message = message;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.UNKNOWN_FAILURE;
    }

    @Override
    public String toString() {
        // Only the name and the message are printed, and a null message prints as null.
        return "event:" + getName() + "!!! message:" + message;
    }
}
