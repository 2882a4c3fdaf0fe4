/*
 * Reports a new object on a device, carrying its reference, numeric format code, the device serial
 * number and when it was added, ranked IMPORTANT.
 */
package com.ixvebex.android.godson.core.event;

public class ObjectAddedEvent implements ICoreEvent {

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.OBJECT_ADDED;
    }

    private final long objectRef;
    private final int format;
    private final String deviceSerialNumber;
    /**
     * Boxed Long, so the four-argument constructor may store null; code reading
     * getObjectAddedTimestamp must handle that before unboxing.
     */
    private final Long objectAddedTimestamp;

    public ObjectAddedEvent(long objectRef, int format, String deviceSerialNumber) {
        // Stamps the event with the current wall-clock time in milliseconds at construction, which
        // is the moment this event was built rather than any time reported by the device.
        this(objectRef, format, deviceSerialNumber, System.currentTimeMillis());
    }

    public ObjectAddedEvent(long objectRef, int format, String deviceSerialNumber, Long objectAddedTimestamp) {
        this.objectRef = objectRef;
        this.format = format;
        this.deviceSerialNumber = deviceSerialNumber;
        this.objectAddedTimestamp = objectAddedTimestamp;
    }

    public long getObjectRef() {
        return objectRef;
    }

    public int getFormat() {
        return format;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public Long getObjectAddedTimestamp() {
        return objectAddedTimestamp;
    }

    @Override
    public String toString() {
        return "event:" + getName() + "!!! " + objectRef + " format:" + format;
    }
}
