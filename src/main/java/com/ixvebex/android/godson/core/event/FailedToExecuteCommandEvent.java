/*
 * Reports a command that failed, pairing a free-text message with a UsbPtpError, ranked IMPORTANT.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;

public class FailedToExecuteCommandEvent implements ICoreEvent {

    public FailedToExecuteCommandEvent(String message, UsbPtpError error) {
        this.message = message;
        this.error = error;
    }

    private final String message;
    private final UsbPtpError error;


    public String getMessage() {
        return message;
    }

    public UsbPtpError getError() {
        return error;
    }

    public EventName getName() {
        return EventName.FAILED_TO_EXECUTE_COMMAND;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public String toString() {
        // Only the message appears in the log text; the error is left out, so read getError when
        // the cause matters.
        return "event:" + getName() + "!!! message:" + message;
    }
}
