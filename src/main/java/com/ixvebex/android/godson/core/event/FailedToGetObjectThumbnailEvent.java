/*
 * Reports that the thumbnail for one object handle could not be fetched, with its FlashCoreError,
 * ranked IMPORTANT. Its fields and log text follow FailedToGetObjectInfoEvent apart from the event
 * name.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.constants.FlashCoreError;

public class FailedToGetObjectThumbnailEvent implements ICoreEvent {

    private final long objectHandle;
    private final FlashCoreError error;

    public EventName getName() {
        return EventName.FAILED_TO_GET_OBJECT_THUMBNAIL;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    public FailedToGetObjectThumbnailEvent(long objectHandle, FlashCoreError error) {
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
        // For handle 42 and a null error this yields "event:FAILED_TO_GET_OBJECT_THUMBNAIL (42)
        // Error:null !!!".
        return "event:" + getName() + " (" + objectHandle + ") Error:" + error  + " !!!";
    }
}
