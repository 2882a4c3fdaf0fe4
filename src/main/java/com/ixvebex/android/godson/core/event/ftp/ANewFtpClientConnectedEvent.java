/*
 * Immutable core event at IMPORTANT level raised when an FTP client connects. It carries the
 * number of connected clients after the connection, which listeners read through the getter.
 */
package com.ixvebex.android.godson.core.event.ftp;

import com.ixvebex.android.godson.core.event.ICoreEvent;

public class ANewFtpClientConnectedEvent implements ICoreEvent {
    private final int numberOfConnectedClientAfter;

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.FTP_CLIENT_CONNECTED;
    }

    public ANewFtpClientConnectedEvent(int numberOfConnectedClientAfter) {
        this.numberOfConnectedClientAfter = numberOfConnectedClientAfter;
    }

    public int getNumberOfConnectedClientAfter() {
        return numberOfConnectedClientAfter;
    }

    @Override
    public String toString() {
        // The client count is left out, so the text holds only the event name and a fixed suffix.
        return "event:" + getName() + "!!! ";
    }
}
