/*
 * Announces which storage is now active, with no previous value to compare against, ranked INFO
 * under ACTIVE_STORAGE_SET.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;

public class ActiveStorageSetEvent implements ICoreEvent {

    /**
     * Assigned once in the constructor with no setter; a null value prints as null in toString.
     */
    private SimpleStorageInfoDTO currentStorage;

    @Override
    public EventLevel getLevel() {
        return EventLevel.INFO;
    }

    public EventName getName() {
        return EventName.ACTIVE_STORAGE_SET;
    }

    public ActiveStorageSetEvent(SimpleStorageInfoDTO currentStorage) {
        this.currentStorage = currentStorage;
    }

    public SimpleStorageInfoDTO getCurrentStorage() {
        return currentStorage;
    }

    @Override
    public String toString() {
        return "event:" + getName() + "!!! active storage:" + currentStorage;
    }
}
