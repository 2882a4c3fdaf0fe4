/*
 * Immutable core event at IMPORTANT level raised when an FTP client disconnects. It carries the
 * number of clients still connected afterwards, mirroring the connect event under a different
 * name.
 */
package com.ixvebex.android.godson.core.event.ftp;

import com.ixvebex.android.godson.core.event.ICoreEvent;

public class OneOfTheConnectedFtpClientDisconnectedEvent implements ICoreEvent {
    private final int numberOfConnectedClientAfter;

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.FTP_CLIENT_DISCONNECTED;
    }

    public OneOfTheConnectedFtpClientDisconnectedEvent(int numberOfConnectedClientAfter) {
        this.numberOfConnectedClientAfter = numberOfConnectedClientAfter;
    }

    public int getNumberOfConnectedClientAfter() {
        return numberOfConnectedClientAfter;
    }

    @Override
    public String toString() {
        // As in the connect event, the remaining client count is left out of the text.
        return "event:" + getName() + "!!! ";
    }
}
