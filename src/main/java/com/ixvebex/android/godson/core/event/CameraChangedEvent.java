/*
 * Records a switch from one camera to another as a pair of device-info objects, ranked IMPORTANT.
 * toString renders each side through LogDisplayUtil.getCameraInfo rather than through the object's
 * own toString.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.dtos.PtpDeviceInfoDTO;
import com.ixvebex.android.godson.core.utils.LogDisplayUtil;

public class CameraChangedEvent implements ICoreEvent {

    /**
     * Both references are final and set once; getCameraInfo receives them as stored, so how a null
     * side is shown is up to that helper.
     */
    private final PtpDeviceInfoDTO oldCamera;
    private final PtpDeviceInfoDTO newCamera;

    public CameraChangedEvent(PtpDeviceInfoDTO oldCamera, PtpDeviceInfoDTO newCamera) {
        this.oldCamera = oldCamera;
        this.newCamera = newCamera;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    public EventName getName() {
        return EventName.CAMERA_CHANGED;
    }


    public PtpDeviceInfoDTO getOldCamera() {
        return oldCamera;
    }
    public PtpDeviceInfoDTO getNewCamera() {
        return newCamera;
    }

    @Override
    public String toString() {
        return "event:" + getName()  + "!!! " + LogDisplayUtil.getCameraInfo(oldCamera) + " => " + LogDisplayUtil.getCameraInfo(newCamera);
    }
}
