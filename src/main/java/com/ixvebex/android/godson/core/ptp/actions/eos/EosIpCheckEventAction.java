package com.ixvebex.android.godson.core.ptp.actions.eos;

import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.GetObjectHandlesCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.eos.EosIpCheckEventCommand;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.util.List;
import com.ixvebex.android.godson.core.constants.PtpConstants;

/**
 * Polls the EOS events over PTP/IP. When they tell of a storage info change, the handles of the
 * last listed storage and format are listed again, and each one not seen before is reported as
 * added and remembered. Nothing is listed before a first listing has been made.
 */
public class EosIpCheckEventAction extends PtpAction {
    private static final String TAG = "EosIpCheckEventAction";
    private final EosCamera camera;

    public EosIpCheckEventAction(EosCamera camera) {
        this.camera = camera;
    }

    @Override
    public void exec(PtpIO io) {
        EosIpCheckEventCommand checkEventCommand = new EosIpCheckEventCommand(camera, this);
        io.handleCommand(checkEventCommand);
        if (checkEventCommand.getResponseCode() != PtpConstants.Response.OK || !checkEventCommand.isStorageInfoChange()) {
            return;
        }
        Integer storageId = camera.getActiveStorage();
        Integer format = camera.getActiveFormat();
        List<Long> knownHandles = camera.getLastTimeRetrievedObjectHandles();
        if (storageId == null || format == null || knownHandles == null) {
            return;
        }
        GetObjectHandlesCommand listCommand = new GetObjectHandlesCommand(camera, storageId, format, this, ObjectListCacheMode.NORMAL);
        io.handleCommand(listCommand);
        if (listCommand.getResponseCode() != PtpConstants.Response.OK) {
            CoreLog.w(TAG, "Failed to list handles after storage info change:" + listCommand.getResponseCode());
            return;
        }
        for (long handle : listCommand.getObjectRefs()) {
            if (!knownHandles.contains(handle)) {
                knownHandles.add(handle);
                camera.onEosIpAddObject(storageId, handle, format);
            }
        }
    }

    @Override
    public String getDescription() {
        return "【no description】";
    }

    @Override
    public String getDisplayName() {
        return TAG;
    }
}
