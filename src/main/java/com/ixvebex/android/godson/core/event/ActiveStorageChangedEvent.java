/*
 * Reports a switch of the active storage by holding the storage before and after the switch; it is
 * always ranked IMPORTANT and named ACTIVE_STORAGE_CHANGED.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;

public class ActiveStorageChangedEvent implements ICoreEvent {

    /**
     * Both storage fields are set only by the constructor and have no setters. Either may be null,
     * and toString then prints it as null on that side of the arrow.
     */
    private SimpleStorageInfoDTO oldStorage;
    private SimpleStorageInfoDTO newStorage;

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    public EventName getName() {
        return EventName.ACTIVE_STORAGE_CHANGED;
    }

    public ActiveStorageChangedEvent(SimpleStorageInfoDTO oldStorage, SimpleStorageInfoDTO newStorage) {
        this.oldStorage = oldStorage;
        this.newStorage = newStorage;
    }

    public SimpleStorageInfoDTO getOldStorage() {
        return oldStorage;
    }
    public SimpleStorageInfoDTO getNewStorage() {
        return newStorage;
    }

    @Override
    public String toString() {
        return "event:" + getName() + "!!! " + oldStorage + " => " + newStorage;
    }
}
