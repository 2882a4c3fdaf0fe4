/*
 * Reports that the object with the given handle was tagged, ranked IMPORTANT; the handle is set
 * once in the constructor and has no setter.
 */
package com.ixvebex.android.godson.core.event;

public class ObjectTaggedEvent implements ICoreEvent {

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.OBJECT_TAGGED;
    }

    private long handle;

    public ObjectTaggedEvent(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    @Override
    public String toString() {
        return "event:" + getName() + "!!! handle:" + handle;
    }
}
