/*
 * Carries a storage label and a format, both as strings, for an object added in that storage;
 * ranked INFO under ADDED_OBJECT_IN_OTHER_STORAGE.
 */
package com.ixvebex.android.godson.core.event;

public class AddedObjectInOtherStorageEvent implements ICoreEvent {
    public EventLevel getLevel() {
        return EventLevel.INFO;
    }

    public EventName getName() {
        return EventName.ADDED_OBJECT_IN_OTHER_STORAGE;
    }
    private final String storageLabel;
    /**
     * Format is held as text here, unlike the int format codes in ObjectAddedEvent and
     * AddedObjectWasDiscardedByFormatFilterEvent, so readers compare strings rather than numbers.
     */
    private final String format;

    public AddedObjectInOtherStorageEvent(String storageLabel, String format) {
        this.storageLabel = storageLabel;
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public String getStorageLabel() {
        return storageLabel;
    }

    @Override
    public String toString() {
        return "event:" + getName() + "!!! format:" + format + " storageLabel:" + storageLabel;
    }
}
