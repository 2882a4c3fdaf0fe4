/*
 * Core event at IMPORTANT level that hands a list of storage info DTOs to listeners. The list
 * reference is stored as given, so it may be null, and getStorageList returns that same reference.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;

import java.util.List;

public class StorageListChangedEvent implements ICoreEvent {

    private List<SimpleStorageInfoDTO> storageList = null;

    public StorageListChangedEvent(List<SimpleStorageInfoDTO> storageList) {
        this.storageList = storageList;
    }

    public List<SimpleStorageInfoDTO> getStorageList() {
        return storageList;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.STORAGE_LIST_CHANGED;
    }

    @Override
    public String toString() {
        // A null list is reported as size 0, so the event can still be logged when no list was
        // supplied.
        return "event:" + getName() + " list size:"
                + (storageList == null ? 0 : storageList.size());
    }
}
