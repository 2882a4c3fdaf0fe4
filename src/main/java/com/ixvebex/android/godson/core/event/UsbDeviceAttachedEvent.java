/*
 * Stateless core event at NORMAL level that signals a USB device attachment. It carries no data,
 * so every instance reports the same name, level and text.
 */
package com.ixvebex.android.godson.core.event;

public class UsbDeviceAttachedEvent implements ICoreEvent {
    @Override
    public EventLevel getLevel() {
        return EventLevel.NORMAL;
    }

    @Override
    public EventName getName() {
        return EventName.USB_DEVICE_ATTACHED;
    }

    @Override
    public String toString() {
        return "UsbDeviceAttachedEvent";
    }
}
