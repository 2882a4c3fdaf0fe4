/*
 * Immutable core event at NORMAL level that records one USB connection status transition as an old
 * and a new GodsonUsbManager.UsbConnectionStatus. Both values are exposed through getters, so
 * listeners can compare the state before and after the change.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.services.GodsonUsbManager;

public class UsbConnectivityChangeEvent implements ICoreEvent {
    private final GodsonUsbManager.UsbConnectionStatus oldStatus;
    private final GodsonUsbManager.UsbConnectionStatus newStatus;

    public UsbConnectivityChangeEvent(GodsonUsbManager.UsbConnectionStatus oldStatus,
            GodsonUsbManager.UsbConnectionStatus newStatus) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public GodsonUsbManager.UsbConnectionStatus getOldStatus() {
        return oldStatus;
    }

    public GodsonUsbManager.UsbConnectionStatus getNewStatus() {
        return newStatus;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.NORMAL;
    }

    @Override
    public EventName getName() {
        return EventName.USB_STATUS_CHANGED;
    }

    @Override
    public String toString() {
        // Renders the transition as old => new using each status's own string form, and a null
        // status prints as null.
        return "event:" + getName() + " " + oldStatus + " => " + newStatus;
    }
}
