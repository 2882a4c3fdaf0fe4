/*
 * Reports that object info for a handle could not be fetched, with its FlashCoreError, ranked
 * IMPORTANT under FAILED_TO_GET_OBJECT_INFO.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.constants.FlashCoreError;

public class FailedToGetObjectInfoEvent implements ICoreEvent {

    /**
     * Not final, but with no setters both values stay as given to the constructor.
     */
    private long objectHandle;
    private FlashCoreError error;

    public EventName getName() {
        return EventName.FAILED_TO_GET_OBJECT_INFO;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    public FailedToGetObjectInfoEvent(long objectHandle, FlashCoreError error) {
        this.objectHandle = objectHandle;
        this.error = error;
    }

    public long getObjectHandle() {
        return objectHandle;
    }

    public FlashCoreError getError() {
        return error;
    }

    public String toString() {
        // String concatenation tolerates a null error and prints it as null.
        return "event:" + getName() + " (" + objectHandle + ") Error:" + error  + " !!!";
    }
}
