/*
 * Reports a change in IP connection status as an old and new pair of
 * GodsonIpManager.IpConnectionStatus values, ranked NORMAL under IP_STATUS_CHANGED.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.services.GodsonIpManager;

public class IpConnectivityChangeEvent implements ICoreEvent {

    /**
     * Final and set once; the constructor does not check that old and new differ, so an event with
     * equal statuses can still be built.
     */
    private final GodsonIpManager.IpConnectionStatus oldStatus;
    private final GodsonIpManager.IpConnectionStatus newStatus;

    public IpConnectivityChangeEvent(GodsonIpManager.IpConnectionStatus oldStatus, GodsonIpManager.IpConnectionStatus newStatus) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public GodsonIpManager.IpConnectionStatus getOldStatus() {
        return oldStatus;
    }

    public GodsonIpManager.IpConnectionStatus getNewStatus() {
        return newStatus;
    }
    @Override
    public EventLevel getLevel() {
        return EventLevel.NORMAL;
    }

    @Override
    public EventName getName() {
        return EventName.IP_STATUS_CHANGED;
    }

    @Override
    public String toString() {
        // Unlike most events here, this log text has no "!!!" marker after the name.
        return "event:" + getName() + " " + oldStatus + " => " + newStatus;
    }
}
