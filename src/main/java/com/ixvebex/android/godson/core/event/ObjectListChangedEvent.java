/*
 * Reports a refreshed object list with its total size, how many entries are new, and the device
 * type it came from, ranked IMPORTANT.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.cameras.ICamera;

public class ObjectListChangedEvent implements ICoreEvent {

    /**
     * Plain counts with no checks, so nothing here enforces that the new count is at most the
     * total or that either is non-negative.
     */
    private final int numberOfObjectInList;
    private final int numberOfNewObject;
    private final ICamera.DeviceType type;

    public ObjectListChangedEvent(int numberOfObjectInList, int numberOfNewObject, ICamera.DeviceType type) {
        this.numberOfObjectInList = numberOfObjectInList;
        this.numberOfNewObject = numberOfNewObject;
        this.type = type;
    }

    public int getNumberOfObjectInList() {
        return numberOfObjectInList;
    }

    public int getNumberOfNewObject() {
        return numberOfNewObject;
    }

    public ICamera.DeviceType getType() {
        return type;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.OBJECT_LIST_CHANGED;
    }

    @Override
    public String toString() {
        // Logs only the total size; the new count and device type are left out.
        return "event:" + getName() + " size:" + numberOfObjectInList;
    }
}
