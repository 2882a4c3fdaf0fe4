/*
 * Signals that the object list was cleared; it carries no data beyond its fixed name and IMPORTANT
 * level.
 */
package com.ixvebex.android.godson.core.event;

public class ObjectListClearedEvent implements ICoreEvent {
    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.OBJECT_LIST_CLEARED;
    }

    @Override
    public String toString() {
        return "event:" + getName();
    }
}
