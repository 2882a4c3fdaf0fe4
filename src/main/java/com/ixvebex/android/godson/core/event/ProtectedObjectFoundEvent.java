/*
 * Immutable core event at NORMAL level under the PROTECTED_OBJECT_FOUND name, carrying an object
 * handle and an upload batch id as longs. Both values are fixed in the constructor and read back
 * through getters.
 */
package com.ixvebex.android.godson.core.event;

public class ProtectedObjectFoundEvent implements ICoreEvent {
    private final long objectHandle;
    private final long uploadBatchId;

    @Override
    public EventName getName() {
        return EventName.PROTECTED_OBJECT_FOUND;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.NORMAL;
    }

    public ProtectedObjectFoundEvent(long objectHandle, long uploadBatchId) {
        this.objectHandle = objectHandle;
        this.uploadBatchId = uploadBatchId;
    }

    public long getObjectHandle() {
        return objectHandle;
    }

    public long getUploadBatchId() {
        return uploadBatchId;
    }

    @Override
    public String toString() {
        // Both stored values appear in the text, so a handle of 42 in batch 7 prints as (42)
        // uploadBatchId:7 !!! after the name.
        return "event:" + getName() +
                " (" + objectHandle + ")" +
                " uploadBatchId:" + uploadBatchId +
                " !!!";
    }
}
