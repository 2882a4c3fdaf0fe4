/*
 * Drives a PTP camera over USB or PTP/IP by turning each request into an action or command queued
 * through enqueueAction. Branches that depend on the connection read connectionMode, which the
 * constructor sets once. After the session opens, the device's supported property codes are
 * deduplicated and checked against a fixed table of virtual property ids, and a description
 * request is queued for each code that qualifies. Object listings received over PTP/IP are
 * remembered in three fields that getters expose. Retrieval methods report whether their action
 * was queued, and the callback variants answer the callback at once when it was not.
 */
package com.ixvebex.android.godson.core.cameras;

import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectSimpleDTO;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.actions.CheckProtectionStatusAction;
import com.ixvebex.android.godson.core.ptp.actions.PtpGetAllStorageInfoAction;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel1Action;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel1ActionWithCallback;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel2Action;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel2ActionWithCallback;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel3Action;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveObjectInfoAction;
import com.ixvebex.android.godson.core.ptp.actions.eos.EosIpCheckEventAction;
import com.ixvebex.android.godson.core.ptp.actions.eos.EosOpenSessionAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDevicePropDescCommand;
import com.ixvebex.android.godson.core.ptp.commands.eos.EosCheckEventCommand;
import com.ixvebex.android.godson.core.ptp.ip.AtPtpIpDevice;
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EosCamera extends PtpCamera {

    private static final String TAG = EosCamera.class.getSimpleName();

    /**
     * The connection mode comes from the device's runtime type, and a device of neither class gets
     * ERROR. Later branches each test for only one mode, so ERROR takes the IP path in
     * queueEventCheck and the non-IP path in onObjectHandlesOfTypeRetrieved and getVendorId.
     */
    public EosCamera(PtpDevice device, CameraListener listener) {
        super(device, listener);
        if (device instanceof AtPtpUsbDevice) {
            connectionMode = ConnectionMode.PTP_USB;
        } else if (device instanceof AtPtpIpDevice) {
            connectionMode = ConnectionMode.PTP_IP;
        } else {
            connectionMode = ConnectionMode.ERROR;
        }
    }
    @Override
    public void openSession() {
        // Session opening is queued at SYSTEM_TOP, the priority this class uses only for this
        // action.
        enqueueAction(new EosOpenSessionAction(this), ActionPriority.SYSTEM_TOP);
    }
    @Override
    public void onSessionOpened() {

        // The HashSet drops duplicate codes, so each supported property gets at most one
        // description request. The set stays empty when deviceInfo or its code array is null, but
        // the mappings are still registered in that case.
        Set<Integer> deviceProperties = new HashSet<>();
        if (deviceInfo != null) {

            int [] devicePropertyCodes = deviceInfo.getDevicePropertiesSupported();
            if (devicePropertyCodes != null) {
                for (int code: devicePropertyCodes) {
                    deviceProperties.add(code);
                }
            }
        }
        // The description requests are queued before the parent's session handling runs.
        onPropertyCodesReceived(deviceProperties);
        super.onSessionOpened();
    }
    @Override
    public void queueEventCheck() {
        // USB polls with the check-event command directly and passes null as its second argument.
        // Every other mode, ERROR included, uses the IP check-event action, and both are queued at
        // TOP_PRIORITY.
        if (connectionMode == ConnectionMode.PTP_USB) {
            enqueueAction(new EosCheckEventCommand(this, null), ActionPriority.TOP_PRIORITY);
        } else {
            enqueueAction(new EosIpCheckEventAction(this), ActionPriority.TOP_PRIORITY);
        }
    }
    @Override
    protected void onOperationCodesReceived(Set<Integer> operationCodes) {
        // The received set replaces supportedOperations outright. liveViewSupported is only ever
        // switched on here, so a later set without the live-view code leaves an earlier true in
        // place.
        supportedOperations = operationCodes;
        // 0x9153: EOS live view picture operation
        if (supportedOperations.contains(37203)) {
            liveViewSupported = true;
        }
    }
    private void onPropertyCodesReceived(Set<Integer> propertyCodes) {
        // Each call pairs a virtual ICamera.Property id with a device property code. They are all
        // registered before the loop so that its lookup of the reported codes can find them.
        // BatteryLevel, FocusMeteringMode, CurrentFocusPoint, CurrentExposureIndicator and
        // FocusPoints get no mapping here.
        addPropertyMapping(ICamera.Property.ShutterSpeed, 53506);
        addPropertyMapping(ICamera.Property.ApertureValue, 53505);
        addPropertyMapping(ICamera.Property.IsoSpeed, 53507);
        addPropertyMapping(ICamera.Property.Whitebalance, 53513);
        addPropertyMapping(ICamera.Property.ShootingMode, 53509);
        addPropertyMapping(ICamera.Property.AvailableShots, 53531);
        addPropertyMapping(ICamera.Property.FocusMode, 53512);
        addPropertyMapping(ICamera.Property.PictureStyle, 53520);
        addPropertyMapping(ICamera.Property.ExposureMeteringMode, 53511);
        addPropertyMapping(ICamera.Property.ColorTemperature, 53514);
        addPropertyMapping(ICamera.Property.ExposureCompensation, 53508);

        for (int propertyCode : propertyCodes) {
            // A reported code gets a NORMAL-priority description request only if it is a key of
            // ptpToVirtualProperty or is in ptpInternalProperties. A code found in neither is
            // skipped without any request.
            if (ptpToVirtualProperty.containsKey(propertyCode) || ptpInternalProperties.contains(propertyCode)) {
                enqueueAction(new PtpGetDevicePropDescCommand(this, propertyCode), ActionPriority.NORMAL);
            }
        }
    }
    @Override
    public boolean retrieveStorageList() {
        //需要更改ApplicationMode
        setApplicationMode(false);
        // The method returns only whether the storage action was queued, not the storages
        // themselves.
        boolean result = enqueueAction(new PtpGetAllStorageInfoAction(this, listener), ActionPriority.TOP_PRIORITY);
        setApplicationMode(true);
        return result;
    }
    @Override
    public boolean retrieveObjectInfo(long objectHandle, ActionPriority priority, PtpObjectDTO dto) {
        // The priority is used twice: to order the queue and as an argument to the action itself.
        return enqueueAction(new RetrieveObjectInfoAction(this, objectHandle, priority, dto), priority);
    }
    @Override
    public boolean retrieveObjectLevel1(long id, ActionPriority priority) {
        return enqueueAction(new RetrieveLevel1Action(this, id, priority), priority);
    }
    @Override
    public void retrieveObjectLevel1Callback(long id, ActionPriority priority, CameraOperationCallback callback) {
        // If enqueueAction refuses the action, the callback is answered immediately with null and
        // CAMERA_NOT_ACTIVE, so the caller is not left waiting.
        if (!enqueueAction(new RetrieveLevel1ActionWithCallback(this, id, priority, callback), priority)) {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }
    @Override
    public boolean checkProtectionStatus(long objectHandle, long uploadBatchId, ActionPriority priority) {
        // Unlike the retrieval actions, this action is not given the priority, which only orders
        // the queue.
        return enqueueAction(new CheckProtectionStatusAction(this, objectHandle, uploadBatchId), priority);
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
        // The priority only orders the queue and is not passed to the level-3 action, which
        // receives a literal true alongside the callback. On refusal the callback is answered at
        // once with null and CAMERA_NOT_ACTIVE.
        if (!enqueueAction(new RetrieveLevel3Action(this, objectHandle, contentSize, cacheKey, mode,
                extensionHint, true, callback), priority)) {
            callback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
        }
    }
    /**
     * These three fields hold the last successful object listing over PTP/IP. All three stay null
     * until such a listing arrives and are never filled over USB.
     */
    private Integer activeStorage = null;
    private Integer activeFormat = null;
    private List<Long> lastTimeRetrievedObjectHandles = null;
    @Override
    public void onObjectHandlesOfTypeRetrieved(int storageId, PtpObjectSimpleDTO[] objectHandles,
                                               FlashFileTypeMode fileType, ObjectListCacheMode cacheMode, FlashCoreError error) {

        // The parent handles the result first. The snapshot below is replaced only on SUCCESS, so
        // a failed listing keeps the previous one.
        super.onObjectHandlesOfTypeRetrieved(storageId, objectHandles, fileType, cacheMode, error);
        if (error == FlashCoreError.SUCCESS) {
            if (connectionMode == ConnectionMode.PTP_IP) {
                activeStorage = storageId;
                // The file type is stored as the object-format code returned by
                // getObjectFormatByFileType.
                activeFormat = getObjectFormatByFileType(fileType);
                List<Long> refs = new ArrayList<>();

                // Only the handles are kept, in the listing's order, in a fresh list that replaces
                // the old one.
                for (PtpObjectSimpleDTO item: objectHandles) {
                    refs.add(item.getObjectHandle());
                }
                lastTimeRetrievedObjectHandles = refs;
            }
        }
    }
    @Override
    public void onEventObjectAdded(int storageId, long objectHandle, int format) {
        super.onEventObjectAdded(storageId, objectHandle, format);
    }
    @Override
    public void onEventObjectRating(long objectHandle) {
        super.onEventObjectRating(objectHandle);
    }
    /**
     * This calls the parent's handler directly and bypasses this class's onEventObjectAdded
     * override. Any change made to that override will therefore not apply to objects reported
     * through this path.
     */
    public void onEosIpAddObject(int storageId, long objectHandle, int format) {
        super.onEventObjectAdded(storageId, objectHandle, format);
    }
    public Integer getActiveStorage() {
        return activeStorage;
    }
    public Integer getActiveFormat() {
        return activeFormat;
    }
    /**
     * The stored list itself is returned, not a copy, so callers share it with this camera.
     */
    public List<Long> getLastTimeRetrievedObjectHandles() {
        return lastTimeRetrievedObjectHandles;
    }
    @Override
    public int getVendorId() {
        // Over PTP/IP the fixed id below is returned, while USB and ERROR defer to the parent.
        if (connectionMode == ConnectionMode.PTP_IP) {
            return 1193;// Canon vendor id (0x04A9)
        } else {
            return super.getVendorId();
        }
    }
    @Override
    public boolean supportRetrieveLevel1First() {
        return true;
    }
}
