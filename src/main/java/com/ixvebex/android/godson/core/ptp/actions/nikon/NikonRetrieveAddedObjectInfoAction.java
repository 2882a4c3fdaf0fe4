package com.ixvebex.android.godson.core.ptp.actions.nikon;

import com.ixvebex.android.godson.core.cameras.NikonCamera;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.RetrieveObjectLevel1Command;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.constants.PtpConstants;

/**
 * The Nikon event names only the handle of an added object; its storage and format are read
 * from its object info before the addition is reported. A busy camera gets the action again
 * later.
 */
public class NikonRetrieveAddedObjectInfoAction extends PtpAction {
    private static final String TAG = "NikonRetrieveAddedObjectInfoAction";
    private final NikonCamera camera;
    private final long objectHandle;

    public NikonRetrieveAddedObjectInfoAction(NikonCamera camera, long objectHandle) {
        this.camera = camera;
        this.objectHandle = objectHandle;
    }

    @Override
    public void exec(PtpIO io) {
        RetrieveObjectLevel1Command command = new RetrieveObjectLevel1Command(camera, objectHandle, this);
        io.handleCommand(command);
        PtpObjectInfoDTO objectInfo = command.getObjectInfo();
        // 8193 = PTP response OK, 8217 = DeviceBusy
        if (command.getResponseCode() == PtpConstants.Response.OK && objectInfo != null) {
            camera.onEventObjectAdded(objectInfo.getStorageId(), objectHandle, objectInfo.getObjectFormat());
        } else if (command.getResponseCode() == 8217) {
            camera.busyCallback(this, true);
        } else {
            CoreLog.w(TAG, "Failed to read info of added object " + objectHandle + ":" + command.getResponseCode());
        }
    }

    @Override
    public String getDescription() {
        return "【" + objectHandle + "】";
    }

    @Override
    public String getDisplayName() {
        return TAG;
    }
}
