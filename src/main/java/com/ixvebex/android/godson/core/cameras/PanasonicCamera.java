/*
 * Adapts the generic PTP camera base to a Panasonic body, pairing the shared compatible
 * session-open action with a Panasonic event-check command. Each request builds one action and
 * passes it to enqueueAction with a priority, and the callback variants report a refused enqueue
 * by calling the callback at once with CAMERA_NOT_ACTIVE. Caching is turned off in the
 * constructor, and reported operation codes are ignored, so supportedOperations and live view keep
 * whatever the base class holds.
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
import com.ixvebex.android.godson.core.ptp.commands.panasonic.PanasonicEventCheckCommand;
import com.ixvebex.android.godson.core.ptp.ip.AtPtpIpDevice;
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;

import java.util.Set;

public class PanasonicCamera extends PtpCamera
{
    private static String TAG = "PanasonicCamera";

    /**
     * The connection mode follows the runtime type of the device, with USB checked first; any
     * other type leaves ConnectionMode.ERROR.
     */
    public PanasonicCamera(PtpDevice device, CameraListener listener)
    {
        super(device, listener);

        if (device instanceof AtPtpUsbDevice)
        {
            connectionMode = ConnectionMode.PTP_USB;
        }
        else if (device instanceof AtPtpIpDevice)
        {
            connectionMode = ConnectionMode.PTP_IP;
        }
        else
        {
            connectionMode = ConnectionMode.ERROR;
        }

        // Set after super returns, so it overrides whatever value the base constructor left in
        // enableCache.
        enableCache = false;
    }

    @Override
    public void openSession()
    {
        // The session opens at SYSTEM_TOP and the enqueue result is dropped, so a refused open is
        // not reported here.
        enqueueAction(new CompatibleOpenSessionAction(this), ActionPriority.SYSTEM_TOP);
    }

    @Override
    public boolean retrieveStorageList()
    {
        // Storage info is queued with no application-mode switching; the result only says whether
        // the action was queued.
        return enqueueAction(new PtpGetAllStorageInfoAction(this, listener), ActionPriority.TOP_PRIORITY);
    }

    @Override
    public boolean retrieveObjectInfo(long objectHandle, ActionPriority priority, PtpObjectDTO dto)
    {
        return enqueueAction(new RetrieveObjectInfoAction(this, objectHandle, priority, dto), priority);
    }

    @Override
    public boolean retrieveObjectLevel1(long objectHandle, ActionPriority priority)
    {
        return enqueueAction(new RetrieveLevel1Action(this, objectHandle, priority), priority);
    }

    @Override
    public void retrieveObjectLevel1Callback(long objectHandle, ActionPriority priority, CameraOperationCallback callback)
    {
        // If the queue refuses the action, the callback fires at once with a null result and
        // CAMERA_NOT_ACTIVE, so the caller hears back either way.
        if (!enqueueAction(new RetrieveLevel1ActionWithCallback(this, objectHandle, priority, callback), priority))
        {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    public boolean checkProtectionStatus(long objectHandle, long uuid, ActionPriority priority)
    {
        // The uuid argument is passed to the action in the position the other cameras use for the
        // session id; priority only picks the queue slot.
        return enqueueAction(new CheckProtectionStatusAction(this, objectHandle, uuid), priority);
    }

    @Override
    public boolean retrieveObjectLevel2(long objectHandle, String destination, int protectionStatus, ActionPriority priority)
    {
        return enqueueAction(new RetrieveLevel2Action(this, objectHandle, destination, protectionStatus, priority), priority);
    }

    @Override
    public void retrieveObjectLevel2WithCallback(long objectHandle, String destination, int protectionStatus, ActionPriority priority, CameraOperationCallback callback)
    {
        // A refused enqueue is reported the same way as for level 1, with an immediate null result
        // and CAMERA_NOT_ACTIVE.
        if (!enqueueAction(new RetrieveLevel2ActionWithCallback(this, objectHandle, destination, protectionStatus, priority, callback), priority))
        {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    public void retrieveObjectLevel3WithCallback(long objectHandle, long uuid, String dateString, FlashFileTypeMode fileTypeMode, String extString, ActionPriority priority, CameraOperationCallback callback)
    {
        // The level 3 action receives no priority; the priority only chooses the queue slot, and
        // the literal true is forwarded unchanged.
        if (!enqueueAction(new RetrieveLevel3Action(this, objectHandle, uuid, dateString, fileTypeMode, extString, true, callback), priority))
        {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    protected void queueEventCheck()
    {
        enqueueAction(new PanasonicEventCheckCommand(this), ActionPriority.TOP_PRIORITY);
    }

    /**
     * Left empty, so the reported codes never reach supportedOperations and live view is never
     * flagged from them.
     */
    @Override
    protected void onOperationCodesReceived(Set<Integer> operationCodeSet)
    {
    }

    @Override
    public boolean supportRetrieveLevel1First()
    {
        return true;
    }
}
