/*
 * Runs a generic PTP camera over USB or IP by turning each request into a PTP action queued with
 * enqueueAction. The connection mode follows the concrete device class, and caching is turned off
 * in the constructor. Methods that return boolean pass back enqueueAction's result. The callback
 * methods instead call the callback with null and CAMERA_NOT_ACTIVE when the action is not
 * accepted. Opening a session and checking events are also queued actions, the first at SYSTEM_TOP
 * priority.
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
import com.ixvebex.android.godson.core.ptp.commands.CompatibleEventCheckCommand;
import com.ixvebex.android.godson.core.ptp.ip.AtPtpIpDevice;
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;

import java.util.Set;

public class CompatibleCamera extends PtpCamera {

    private static String TAG = "CompatibleCamera";

    public CompatibleCamera(PtpDevice ptpDevice, CameraListener listener) {
        super(ptpDevice, listener);
        // Any PtpDevice that is neither the USB nor the IP type gets ConnectionMode.ERROR.
        if (ptpDevice instanceof AtPtpUsbDevice) {
            this.connectionMode = ConnectionMode.PTP_USB;
        } else if (ptpDevice instanceof AtPtpIpDevice) {
            this.connectionMode = ConnectionMode.PTP_IP;
        } else {
            this.connectionMode = ConnectionMode.ERROR;
        }
        this.enableCache = false;
    }

    @Override
    public void openSession() {
        CompatibleOpenSessionAction action = new CompatibleOpenSessionAction(this);
        // The enqueue result is not used, so openSession gives no sign if the action was rejected.
        enqueueAction(action, ActionPriority.SYSTEM_TOP);
    }

    @Override
    protected void queueEventCheck() {
        CompatibleEventCheckCommand cmd = new CompatibleEventCheckCommand(this);
        // Each call queues a new CompatibleEventCheckCommand.
        enqueueAction(cmd, ActionPriority.TOP_PRIORITY);
    }

    @Override
    protected void onOperationCodesReceived(Set<Integer> operationCodes){
    }

    @Override
    public boolean retrieveStorageList() {
        // Unlike CardReader, storage info comes from a queued PTP action, which is given the base
        // class listener.
        PtpGetAllStorageInfoAction action = new PtpGetAllStorageInfoAction(this, listener);
        return enqueueAction(action, ActionPriority.TOP_PRIORITY);
    }

    @Override
    public boolean retrieveObjectInfo(long objectRef, ActionPriority priority, PtpObjectDTO cachedObject) {
        // cachedObject is handed to the action unchanged.
        return enqueueAction(new RetrieveObjectInfoAction(this, objectRef, priority, cachedObject), priority);
    }

    @Override
    public boolean retrieveObjectLevel1(long objectRef, ActionPriority priority) {
        return enqueueAction(new RetrieveLevel1Action(this, objectRef, priority), priority);
    }

    @Override
    public void retrieveObjectLevel1Callback(long objectRef, ActionPriority priority, CameraOperationCallback callback) {
        boolean result = enqueueAction(new RetrieveLevel1ActionWithCallback(this, objectRef, priority, callback), priority);
        // Reporting a rejection right away means the callback is still called when no action will
        // run.
        if(!result){
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    public boolean checkProtectionStatus(long objectRef, long uploadBatchId, ActionPriority priority) {
        return enqueueAction(new CheckProtectionStatusAction(this, objectRef, uploadBatchId), priority);
    }

    @Override
    public boolean retrieveObjectLevel2(long objectRef, String objectKey, int objectFormat, ActionPriority priority) {
        return enqueueAction(new RetrieveLevel2Action(this, objectRef, objectKey, objectFormat, priority), priority);
    }

    @Override
    public void retrieveObjectLevel2WithCallback(long objectRef, String objectKey, int objectFormat, ActionPriority priority, CameraOperationCallback callback) {
        boolean result = enqueueAction(new RetrieveLevel2ActionWithCallback(this, objectRef, objectKey, objectFormat, priority, callback), priority);
        if(!result){
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    public void retrieveObjectLevel3WithCallback(long objectRef, long size, String key, FlashFileTypeMode fileTypeMode, String extension, ActionPriority priority, CameraOperationCallback callback) {
        // Unlike CardReader, size, key, fileTypeMode and extension all go to the action, together
        // with a fixed true flag.
        boolean result = enqueueAction(new RetrieveLevel3Action(this, objectRef, size, key,fileTypeMode,extension, true, callback), priority);
        if(!result){
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    public boolean supportRetrieveLevel1First() {
        return true;
    }

}
