/*
 * Drives a PTP camera over USB or PTP/IP by queueing actions and commands through enqueueAction.
 * The constructor chooses the connection mode from the device type and switches caching off for
 * every instance. Sessions open through the compatible open-session action, operation codes are
 * ignored, and event polling uses FujiEventCheckCommand whatever the connection. Retrieval methods
 * return whether their action was queued, and the callback variants answer the callback with null
 * and CAMERA_NOT_ACTIVE at once when it was not.
 */
package com.ixvebex.android.godson.core.cameras;

import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.actions.CheckProtectionStatusAction;
import com.ixvebex.android.godson.core.ptp.actions.PtpGetAllStorageInfoAction;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel1Action;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel1ActionWithCallback;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel2Action;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel2ActionWithCallback;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel3Action;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveObjectInfoAction;
import com.ixvebex.android.godson.core.ptp.actions.compatible.CompatibleOpenSessionAction;
import com.ixvebex.android.godson.core.ptp.commands.fuji.FujiEventCheckCommand;
import com.ixvebex.android.godson.core.ptp.ip.AtPtpIpDevice;
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;

import java.util.Set;

public class FujiCamera extends PtpCamera {
    private String TAG = FujiCamera.class.getSimpleName();

    public FujiCamera(PtpDevice device, CameraListener listener) {
        super(device, listener);
        // This uses the same device-type test as EosCamera. An unrecognised device leaves
        // connectionMode at ERROR, which this class never reads afterwards.
        if (device instanceof AtPtpUsbDevice) {
            connectionMode = ConnectionMode.PTP_USB;
        } else if (device instanceof AtPtpIpDevice) {
            connectionMode = ConnectionMode.PTP_IP;
        } else {
            connectionMode = ConnectionMode.ERROR;
        }
        // enableCache is set after the parent constructor returns, so it overrides whatever value
        // the parent left there.
        enableCache = false;
    }

    @Override
    public void openSession() {
        enqueueAction(new CompatibleOpenSessionAction(this), ActionPriority.SYSTEM_TOP);
    }
    @Override
    protected void onOperationCodesReceived(Set<Integer> operationCodes) {
    }

    @Override
    public boolean retrieveStorageList() {
        // The storage action is queued directly at TOP_PRIORITY, with no application-mode
        // switching around it as EosCamera does.
        return enqueueAction(new PtpGetAllStorageInfoAction(this, listener), ActionPriority.TOP_PRIORITY);
    }

    @Override
    public boolean retrieveObjectInfo(long objectHandle, ActionPriority priority, PtpObjectDTO dto) {
        return enqueueAction(new RetrieveObjectInfoAction(this, objectHandle, priority, dto), priority);
    }

    @Override
    public boolean retrieveObjectLevel1(long id, ActionPriority priority) {
        return enqueueAction(new RetrieveLevel1Action(this, id, priority), priority);
    }

    @Override
    public boolean checkProtectionStatus(long objectHandle, long uploadBatchId, ActionPriority priority) {
        // The priority only orders the queue; the action itself is not given it.
        return enqueueAction(new CheckProtectionStatusAction(this, objectHandle, uploadBatchId), priority);
    }

    @Override
    public void retrieveObjectLevel1Callback(long id, ActionPriority priority, CameraOperationCallback callback) {
        // If enqueueAction refuses the action, the callback is answered immediately with null and
        // CAMERA_NOT_ACTIVE instead of waiting for a result.
        if (!enqueueAction(new RetrieveLevel1ActionWithCallback(this, id, priority, callback), priority)) {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }
    @Override
    public boolean retrieveObjectLevel2(long objectHandle, String cacheKey, int format, ActionPriority priority) {
        return enqueueAction(new RetrieveLevel2Action(this, objectHandle, cacheKey, format, priority), priority);
    }

    @Override
    public void retrieveObjectLevel2WithCallback(long objectHandle, String cacheKey, int format, ActionPriority priority, final CameraOperationCallback callback) {
        if (!enqueueAction(new RetrieveLevel2ActionWithCallback(this, objectHandle, cacheKey, format, priority, callback), priority)) {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    public void retrieveObjectLevel3WithCallback(long objectHandle, long contentSize, String cacheKey,
                                                 FlashFileTypeMode mode, String extensionHint, ActionPriority priority, final CameraOperationCallback callback) {
        // As in EosCamera, the priority orders only the queue, and the level-3 action receives a
        // literal true together with the callback.
        if (!enqueueAction(new RetrieveLevel3Action(this, objectHandle, contentSize, cacheKey, mode,
                extensionHint, true, callback), priority)) {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    protected void queueEventCheck() {
        // A single command serves both USB and IP, so connectionMode plays no part in polling.
        enqueueAction(new FujiEventCheckCommand(this), ActionPriority.TOP_PRIORITY);
    }

    @Override
    public boolean supportRetrieveLevel1First() {
        return true;
    }
}
