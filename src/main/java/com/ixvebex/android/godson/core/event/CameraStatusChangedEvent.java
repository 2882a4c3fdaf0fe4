/*
 * Carries the old and new camera state when that state changes, always ranked NORMAL under
 * CAMERA_STATUS_CHANGED.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.cameras.ICamera;

public class CameraStatusChangedEvent implements ICoreEvent {


    /**
     * Both values come from ICamera.CameraStateEnum and are set only by the constructor, with no
     * check that they differ; toString prints them as old => new after the name.
     */
    private ICamera.CameraStateEnum oldStatus;
    private ICamera.CameraStateEnum newStatus;

    public EventLevel getLevel() {
        return EventLevel.NORMAL;
    }

    public EventName getName() {
        return EventName.CAMERA_STATUS_CHANGED;
    }

    public CameraStatusChangedEvent(ICamera.CameraStateEnum oldStatus, ICamera.CameraStateEnum newStatus) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public ICamera.CameraStateEnum getOldStatus() {
        return oldStatus;
    }
    public ICamera.CameraStateEnum getNewStatus() {
        return newStatus;
    }

    @Override
    public String toString() {
        return "event:" + getName() + "!!! " + oldStatus + " => " + newStatus;
    }
}
