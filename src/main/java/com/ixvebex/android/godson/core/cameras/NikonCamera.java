/*
 * Adapts the generic PTP camera base to a Nikon body by choosing which queued action or command
 * carries each request to the device. Nearly every method builds one action object and hands it to
 * enqueueAction with a priority, so the work runs through the base class queue rather than here.
 * Sessions start with a Nikon-specific open action, and onSessionOpened switches connection and
 * application modes before the base handling runs. Property and operation code sets reported by
 * the device decide which property descriptors are read, how virtual properties map to PTP codes,
 * and whether live view is flagged.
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
import com.ixvebex.android.godson.core.ptp.actions.nikon.NikonOpenSessionAction;
import com.ixvebex.android.godson.core.ptp.actions.nikon.NikonRetrieveAddedObjectInfoAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDevicePropDescCommand;
import com.ixvebex.android.godson.core.ptp.commands.nikon.NikonEventCheckCommand;
import com.ixvebex.android.godson.core.ptp.commands.nikon.NikonTakePictureCommand;
import com.ixvebex.android.godson.core.ptp.ip.AtPtpIpDevice;
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;

import java.util.Set;

public class NikonCamera extends PtpCamera
{
    private static String TAG = "NikonCamera";
    private int[] vendorPropCodes = {};

    /**
     * The connection mode follows the runtime type of the device, with USB checked first; a device
     * of any other type leaves the camera in ConnectionMode.ERROR.
     */
    public NikonCamera(PtpDevice device, CameraListener listener)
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
    }

    @Override
    public void openSession()
    {
        // SYSTEM_TOP is used only here in this class; enqueueAction's result is dropped, so a
        // refused session open is not reported by this method.
        enqueueAction(new NikonOpenSessionAction(this), ActionPriority.SYSTEM_TOP);
    }

    @Override
    public void onSessionOpened()
    {
        // Both mode calls run before super.onSessionOpened, so whatever the base class does on
        // session open already sees MTP mode and application mode set.
        connectOnMtpMode();
        setApplicationMode(true);

        super.onSessionOpened();
    }

    @Override
    public void queueEventCheck()
    {
        // The Nikon event-check command is queued at TOP_PRIORITY and the enqueue result is
        // ignored.
        enqueueAction(new NikonEventCheckCommand(this), ActionPriority.TOP_PRIORITY);
    }

    /**
     * Queues descriptor reads for the reported property codes and registers the virtual-to-PTP
     * mapping. Two codes are read directly, each only if reported. The thirteen mappings are added
     * whether or not the device reports their codes. 53389 becomes an internal property only when
     * reported.
     */
    private void onPropertyCodesReceived(Set<Integer> propertyCodeSet)
    {
        if (propertyCodeSet.contains(53504))
        {
            enqueueAction(new PtpGetDevicePropDescCommand(this, 53504), ActionPriority.NORMAL);
        }

        if (propertyCodeSet.contains(20493))
        {
            enqueueAction(new PtpGetDevicePropDescCommand(this, 20493), ActionPriority.NORMAL);
        }

        // virtual camera property -> PTP device property code
        addPropertyMapping(2, 20487);
        addPropertyMapping(3, 20495);
        addPropertyMapping(4, 20485);
        addPropertyMapping(8, 53278);
        addPropertyMapping(5, 20494);
        addPropertyMapping(6, 20481);
        addPropertyMapping(9, 20490);
        addPropertyMapping(10, 53760);
        addPropertyMapping(11, 20491);
        addPropertyMapping(12, 20508);
        addPropertyMapping(13, 53512);
        addPropertyMapping(14, 53681);
        addPropertyMapping(16, 20496);

        if (propertyCodeSet.contains(53389))
        {
            addInternalProperty(53389);
        }

        // retrieve the rest
        for (Integer integer : propertyCodeSet)
        {
            if (ptpToVirtualProperty.containsKey(integer) || ptpInternalProperties.contains(integer))
            {
                enqueueAction(new PtpGetDevicePropDescCommand(this, integer), ActionPriority.NORMAL);
            }
        }
    }

    @Override
    protected void onOperationCodesReceived(Set<Integer> operationCodeSet)
    {
        // The reported set replaces supportedOperations outright rather than merging with it.
        supportedOperations = operationCodeSet;
        // Live view is flagged only when all three codes are present; a set missing any of them
        // leaves liveViewSupported as it was, since nothing here sets it to false.
        if (operationCodeSet.contains(37379)
                && operationCodeSet.contains(37377)
                && operationCodeSet.contains(37378))
        {
            liveViewSupported = true;
        }
    }

    public void onEventObjectAddedWithReferenceOnly(long objectHandle)
    {
        // For events that carry only an object handle, a Nikon action is queued at TOP_PRIORITY to
        // fetch that object's info by the handle.
        enqueueAction(new NikonRetrieveAddedObjectInfoAction(this, objectHandle), ActionPriority.TOP_PRIORITY);
    }

    @Override
    public void onEventObjectAdded(int storageId, long objectRef, int objectFormat)
    {
        // Adds no Nikon behaviour; storage id, reference and format go straight to the base class.
        super.onEventObjectAdded(storageId, objectRef, objectFormat);
    }

    @Override
    public boolean retrieveStorageList()
    {
        // Application mode is off only around the enqueue call and is switched back on whatever
        // enqueueAction returns. The result reports whether the action was queued, not whether
        // storage info was retrieved.
        setApplicationMode(false);
        boolean success = enqueueAction(new PtpGetAllStorageInfoAction(this, listener), ActionPriority.TOP_PRIORITY);
        setApplicationMode(true);

        return success;
    }

    @Override
    public boolean retrieveObjectInfo(long objectHandle, ActionPriority priority, PtpObjectDTO dto)
    {
        return enqueueAction(new RetrieveObjectInfoAction(this, objectHandle, priority, dto), priority);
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
    public boolean retrieveObjectLevel1(long objectHandle, ActionPriority priority)
    {
        return enqueueAction(new RetrieveLevel1Action(this, objectHandle, priority), priority);
    }

    @Override
    public boolean checkProtectionStatus(long objectHandle, long sessionId, ActionPriority priority)
    {
        // Here priority only picks the queue slot; the action itself receives just the handle and
        // session id.
        return enqueueAction(new CheckProtectionStatusAction(this, objectHandle, sessionId), priority);
    }

    @Override
    public boolean retrieveObjectLevel2(long objectHandle, String destination, int protectionStatus, ActionPriority priority)
    {
        return enqueueAction(new RetrieveLevel2Action(this, objectHandle, destination, protectionStatus, priority), priority);
    }

    @Override
    public void retrieveObjectLevel2WithCallback(long objectHandle, String destination, int protectionStatus, ActionPriority priority, CameraOperationCallback callback)
    {
        // A refused enqueue is reported the same way as for level 1: an immediate callback with
        // null and CAMERA_NOT_ACTIVE.
        if (!enqueueAction(new RetrieveLevel2ActionWithCallback(this, objectHandle, destination, protectionStatus, priority, callback), priority))
        {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    public void retrieveObjectLevel3WithCallback(long objectHandle, long sessionId, String dateString, FlashFileTypeMode fileTypeMode, String extString, ActionPriority priority, CameraOperationCallback callback)
    {
        // Unlike the level 1 and level 2 actions, this one receives no priority; the priority only
        // chooses the queue slot, and the literal true is forwarded unchanged.
        if (!enqueueAction(new RetrieveLevel3Action(this, objectHandle, sessionId, dateString, fileTypeMode, extString, true, callback), priority))
        {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }

    @Override
    public boolean supportRetrieveLevel1First()
    {
        return true;
    }

    public void setVendorPropCodes(int[] vendorPropCodes)
    {
        // Stores the array reference as given, replacing the empty-array default.
        this.vendorPropCodes = vendorPropCodes;
    }

    @Override
    public void triggerCapture(int objectHandle)
    {
        // Capture is queued at TOP_PRIORITY with the given handle; enqueueAction's result is
        // dropped, so a refused request goes unreported here.
        enqueueAction(new NikonTakePictureCommand(this, objectHandle), ActionPriority.TOP_PRIORITY);
    }
}
