/*
 * Reports a failed data fetch for one object, identified by its handle, together with the
 * FlashCoreError behind it; ranked IMPORTANT.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.constants.FlashCoreError;

public class FailedToGetObjectDataEvent implements ICoreEvent {

    private final long handle;
    private final FlashCoreError error;

    @Override
    public EventName getName() {
        return EventName.FAILED_TO_GET_OBJECT_DATA;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    public FailedToGetObjectDataEvent(long handle, FlashCoreError error) {
        this.handle = handle;
        this.error = error;
    }

    public long getHandle() {
        return handle;
    }

    public FlashCoreError getError() {
        return error;
    }

    @Override
    public String toString() {
        // Calls error.toString() directly, so error must be non-null when this event is logged, or
        // a NullPointerException follows.
        return "event:" + getName() + "!!! Handle:" + handle + "  Error:" + error.toString();
    }
}
