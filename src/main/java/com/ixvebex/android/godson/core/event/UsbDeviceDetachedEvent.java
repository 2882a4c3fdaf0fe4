/*
 * Stateless core event at NORMAL level that signals a USB device detachment. It keeps the toString
 * inherited from Object.
 */
package com.ixvebex.android.godson.core.event;

public class UsbDeviceDetachedEvent implements ICoreEvent {
    @Override
    public EventLevel getLevel() {
        return EventLevel.NORMAL;
    }

    @Override
    public EventName getName() {
        return EventName.USB_DEVICE_DETACHED;
    }
}
