/*
 * Immutable core event at NORMAL level for a file received over FTP, carrying a long reference to
 * the received object.
 */
package com.ixvebex.android.godson.core.event.ftp;

import com.ixvebex.android.godson.core.event.ICoreEvent;

public class FtpFileDidReceivedEvent implements ICoreEvent {
    private final long objectRef;

    @Override
    public EventLevel getLevel() {
        return EventLevel.NORMAL;
    }

    @Override
    public EventName getName() {
        return EventName.FTP_FILE_RECEIVED;
    }

    public FtpFileDidReceivedEvent(long objectRef) {
        this.objectRef = objectRef;
    }

    public long getObjectRef() {
        return objectRef;
    }

    @Override
    public String toString() {
        // The text holds only the name and a fixed suffix, and the object reference is not
        // included.
        return "event:" + getName() + "!!! error:";
    }
}
