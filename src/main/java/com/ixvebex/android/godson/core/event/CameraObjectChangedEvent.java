/*
 * Reports that a camera object changed, carrying its DTO and the source its data came from. Unlike
 * most events here, its level is not fixed but derived from the action priority passed in.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;

public class CameraObjectChangedEvent implements ICoreEvent {

    private PtpObjectDTO ptpObjectDTO;

    private final EventLevel level;
    private final ObjectCacheManager.ObjectDataSource dataSource;

    @Override
    public EventLevel getLevel() {
        return level;
    }

    @Override
    public EventName getName() {
        return EventName.OBJECT_CHANGED;
    }

    public CameraObjectChangedEvent(PtpObjectDTO ptpObjectDTO, ActionPriority priority, ObjectCacheManager.ObjectDataSource dataSource) {
        this.ptpObjectDTO = ptpObjectDTO;
        // Only LOW_PRIORITY maps to INFO; every other priority, including null, maps to NORMAL, so
        // this event is never IMPORTANT.
        if (priority == ActionPriority.LOW_PRIORITY) {
            level = EventLevel.INFO;
        } else {
            level = EventLevel.NORMAL;
        }
        this.dataSource = dataSource;
    }

    public PtpObjectDTO getPtpObjectDTO() {
        return ptpObjectDTO;
    }

    public ObjectCacheManager.ObjectDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String toString() {
        // Guards against a null DTO, printing null for both key and level instead of dereferencing
        // it.
        return "event : " + getName() + " Key:" + (ptpObjectDTO == null ? null : ptpObjectDTO.getKey()) + " Level:" + (ptpObjectDTO == null ? null : ptpObjectDTO.getLevel()) + " DataSource:" + dataSource + ")";
    }
}
