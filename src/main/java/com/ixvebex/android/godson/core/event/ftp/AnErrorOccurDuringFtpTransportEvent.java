/*
 * Immutable core event at IMPORTANT level that wraps the GodsonFtpError raised during an FTP
 * transport. Listeners read the error's name and description through getError.
 */
package com.ixvebex.android.godson.core.event.ftp;

import com.ixvebex.android.godson.core.event.ICoreEvent;
import com.ixvebex.android.godson.core.ftp.GodsonFtpError;

public class AnErrorOccurDuringFtpTransportEvent implements ICoreEvent {
    private final GodsonFtpError error;

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.FTP_TRANSPORT_ERROR;
    }

    public AnErrorOccurDuringFtpTransportEvent(GodsonFtpError error) {
        this.error = error;
    }

    public GodsonFtpError getError() {
        return error;
    }

    @Override
    public String toString() {
        // The error is dereferenced directly, so this method needs an event built with a non-null
        // error in order to succeed.
        return "event:" + getName() + "!!! error:" + error.getErrorName() + " message:" + error.getDescription();
    }
}
