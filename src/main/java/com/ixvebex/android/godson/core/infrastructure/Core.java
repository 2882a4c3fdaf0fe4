/*
 * Connects four managers (camera, USB, FTP and IP) to one event bus and to the core API methods.
 * The constructor creates the bus and the managers, then registers a checker through
 * scheduleChecker. On each check, the checker takes one pending event from the managers or the
 * global dispatcher and pushes it onto the bus, which observers join through
 * addCameraEventObserver. Most API methods forward to a manager and wrap its data and error, or a
 * fixed error code, through handleResult. Camera work is tied to a concrete transport only in
 * startCamera, which builds a USB or IP PtpDevice and hands it to the camera manager.
 */
package com.ixvebex.android.godson.core.infrastructure;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.ixvebex.android.godson.core.CoreAPICallback;
import com.ixvebex.android.godson.core.CoreAPIResult;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.BatchLoadObjectOrder;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.event.ICoreEvent;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice;
import com.ixvebex.android.godson.core.ptp.usb.driver.AtPtpUsbDeviceV2;
import com.ixvebex.android.godson.core.services.CameraOperationResult;
import com.ixvebex.android.godson.core.services.GodsonCameraManager;
import com.ixvebex.android.godson.core.services.GodsonFtpManager;
import com.ixvebex.android.godson.core.services.GodsonIpManager;
import com.ixvebex.android.godson.core.services.GodsonUsbManager;
import com.ixvebex.android.godson.core.utils.CoreLog;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Core extends BaseCore implements ICore {
    private static final String TAG = Core.class.getSimpleName();
    /**
     * A PublishSubject does not replay, so an observer gets only events pushed after it
     * subscribes. Events pushed while no observer is attached are dropped.
     */
    private final Subject<ICoreEvent> coreEventBus;

    private final GodsonCameraManager cameraManager;
    private final GodsonUsbManager usbManager;
    private final GodsonFtpManager ftpManager;
    private final GodsonIpManager ipManager;

    public Core(Context context) {
        super(context);
        coreEventBus = PublishSubject.create();
        cameraManager = new GodsonCameraManager(context);
        usbManager = new GodsonUsbManager(context);
        ftpManager = new GodsonFtpManager(context);
        ipManager = new GodsonIpManager(context);
        // Add core event checker to check events and publish it in the bus.
        CoreScheduledChecker coreEventChecker = new CoreEventChecker();
        // The checker is registered only after every field is assigned, so a check that runs at
        // once still finds the bus and all managers set.
        scheduleChecker(coreEventChecker);
    }

    /**
     * Each check publishes at most one event. Sources are asked in a fixed order: USB, camera,
     * FTP, IP, then the global dispatcher. A later source is asked only when every earlier one had
     * nothing, so a busy early source delays the later ones.
     */
    private class CoreEventChecker implements CoreScheduledChecker {
        @Override
        public void check() {
            // Only the first source that has an event is used. Its event is the one published for
            // this check.
            ICoreEvent coreEvent;
            if (usbManager != null) {
                coreEvent = usbManager.getEvent();
            } else {
                coreEvent = null;
            }

            if (coreEvent == null && cameraManager != null) {
                coreEvent = cameraManager.getEvent();
            }

            if (coreEvent == null && ftpManager != null) {
                coreEvent = ftpManager.getEvent();
            }

            if (coreEvent == null && ipManager != null) {
                coreEvent = ipManager.getEvent();
            }

            if (coreEvent == null) {
                coreEvent = GlobalEventDispatcher.getNext();
            }

            // The log call depends on the event level: IMPORTANT and NORMAL are logged at info
            // level, and any other level at verbose. Publishing is the same in every case.
            if (coreEvent != null) {
                if (coreEvent.getLevel() == ICoreEvent.EventLevel.IMPORTANT) {
                    CoreLog.i(TAG, "Publishing(important) :" + coreEvent.toString());
                } else if (coreEvent.getLevel() == ICoreEvent.EventLevel.NORMAL) {
                    CoreLog.i(TAG, "Publishing(normal) :" + coreEvent.toString());
                } else {
                    CoreLog.v(TAG, "Publishing :" + coreEvent.toString());
                }
                // PublishSubject.onNext calls each subscriber directly on the checking thread, so
                // a slow observer holds up the next check.
                coreEventBus.onNext(coreEvent);
            } else {
                // A check that finds nothing waits CORE_EVENT_IDLE_WAIT_TIME (100 ms) so an idle
                // bus does not spin. A check that publishes returns at once, so queued events
                // drain one per check with no wait between them. An interrupt only cuts the wait
                // short and is logged.
                try {
                    Thread.sleep(CorePreferences.CORE_EVENT_IDLE_WAIT_TIME);
                } catch (InterruptedException exception) {
                    CoreLog.w(TAG, "CoreEventChecker sleep interrupted.", exception);
                }
            }
        }
    }

    @Override
    public void addCameraEventObserver(Observer<ICoreEvent> observer) {
        // Each call adds a separate subscription. The same observer passed twice receives every
        // event twice.
        coreEventBus.subscribe(observer);
    }

    @Override
    public CoreAPIResult getUsbStatus() {
        // getActiveDevice is called before getStatus and its return value is dropped. The map
        // returned to handleResult has the single key "status".
        return handleResult(() -> {
            usbManager.getActiveDevice();

            Map<String, Object> dataMap = new HashMap();
            dataMap.put("status", usbManager.getStatus());

            return dataMap;
        }, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult getIpStatus(String ip) {
        return handleResult(() -> {
            // The same pattern as the USB status: the device lookup for the given ip runs before
            // the status is read, and the lookup's result is not used.
            ipManager.getActiveDevice(ip);

            Map<String, Object> dataMap = new HashMap();
            dataMap.put("status", ipManager.getStatus());

            return dataMap;
        }, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult requestPermission() {
        // A false result from the USB manager is reported as NO_USB_DEVICE_DETECTED. A true result
        // is reported as SUCCESS with no data.
        boolean requested = usbManager.requestPermission();
        if (requested) {
            return handleResult(null, FlashCoreError.SUCCESS);
        }
        return handleResult(null, FlashCoreError.NO_USB_DEVICE_DETECTED);
    }

    @Override
    public CoreAPIResult getCameraStatus() {
        CameraOperationResult operationResult = cameraManager.getCameraStatus();
        return handleResult(operationResult.getData(), operationResult.getError());
    }

    @Override
    public CoreAPIResult startCamera(String cacheTag, CorePtpType ptpType, String destination) {
        // A null ptpType throws NullPointerException at this switch. Any constant other than the
        // two cases falls through to NO_AVAILABLE_DEVICE_FOR_PTP_TYPE.
        switch (ptpType) {
            case PTP_OVER_USB: {
                UsbDevice usbDevice = usbManager.getActiveDevice();
                // connect is called even when no active device was found. Only after that are both
                // values checked, so a missing device or a failed connection each end in
                // USB_NOT_CONNECTED.
                UsbDeviceConnection connection = usbManager.connect(usbDevice);
                if (usbDevice != null && connection != null) {
                    PtpDevice device;
                    // The static flag is read on every start, so changing it affects only cameras
                    // started afterwards. With the default of false, AtPtpUsbDevice is used.
                    if (CorePreferences.useIxvebexUsbDriver) {
                        device = new AtPtpUsbDeviceV2(usbDevice, connection);
                    } else {
                        device = new AtPtpUsbDevice(usbDevice, connection);
                    }
                    CameraOperationResult operationResult = cameraManager.startCamera(device, cacheTag);
                    return handleResult(operationResult.getData(), operationResult.getError());
                }
                return handleResult(null, FlashCoreError.USB_NOT_CONNECTED);
            }
            case PTP_OVER_IP: {
                // destination is used only on this IP path; the USB path ignores it. cacheTag is
                // passed to the camera manager on both paths.
                PtpDevice ipDevice = ipManager.getActiveDevice(destination);
                if (ipDevice != null) {
                    CameraOperationResult operationResult = cameraManager.startCamera(ipDevice, cacheTag);
                    return handleResult(operationResult.getData(), operationResult.getError());
                }
                return handleResult(null, FlashCoreError.WIRELESS_NETWORK_NOT_CONNECTED);
            }
        }

        // Reached only when ptpType is neither PTP_OVER_USB nor PTP_OVER_IP.
        return handleResult(null, FlashCoreError.NO_AVAILABLE_DEVICE_FOR_PTP_TYPE);
    }

    @Override
    public CoreAPIResult getStorageList() {
        CameraOperationResult result = cameraManager.refreshStorageList();
        return handleResult(result.getData(), result.getError());
    }

    @Override
    public CoreAPIResult setActiveStorage(int storageId) {
        // The storage id is passed through unchanged. The result's data and error come from the
        // camera manager's own call.
        CameraOperationResult result = cameraManager.setActiveStorageWithIdSync(storageId);
        return handleResult(result.getData(), result.getError());
    }

    @Override
    public CoreAPIResult refreshObjectList(FlashFileTypeMode fileTypeMode, ObjectListCacheMode cacheMode) {
        CameraOperationResult result = cameraManager.refreshObjectList(fileTypeMode, cacheMode);
        return handleResult(result.getData(), result.getError());
    }

    @Override
    public void prepare() {
    }

    @Override
    public CoreAPIResult initialLoadAll(BatchLoadObjectOrder order) {
        // SUCCESS is returned without looking at anything from the manager call. This method and
        // the other fixed-SUCCESS methods below report only that the request was handed over.
        cameraManager.initialLoadAll(order);
        return handleResult(null, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult initialBatchLoad(List<Long> objectRefList, BatchLoadObjectOrder order) {
        cameraManager.initialBatchLoad(objectRefList, order);
        return handleResult(null, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult checkProtectionStatus(List<Long> objectRefList, long uploadBatchId) {
        // uploadBatchId is forwarded together with the list. This method reports SUCCESS whatever
        // the manager does with them.
        cameraManager.checkProtectionStatus(objectRefList, uploadBatchId);
        return handleResult(null, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult getObjectList() {
        CameraOperationResult result = cameraManager.getObjectList();
        return handleResult(result.getData(), result.getError());
    }

    @Override
    @Deprecated
    public void getObjectInfo(long objectRef, ActionPriority priority, CoreAPICallback callback) {
        // Each callback-based method adapts the manager's (data, error) callback to the caller's
        // CoreAPICallback through handleCallback. None of them returns a result directly.
        cameraManager.getObjectInfo(objectRef, priority, (data, error) -> {
            handleCallback(callback, data, error);
        });
    }

    @Override
    public void getObjectThumbnail(long objectRef, String objectKey, int objectFormat, ActionPriority priority, CoreAPICallback callback) {
        cameraManager.getObjectThumbnail(objectRef, objectKey, objectFormat, priority, (data, error) -> {
            handleCallback(callback, data, error);
        });
    }

    @Override
    public void getObjectLevel3OnlySync(long objectRef, FlashFileTypeMode fileTypeMode, ActionPriority priority, CoreAPICallback callback) {
        cameraManager.getObjectLevel3OnlySync(objectRef, fileTypeMode, priority, (data, error) -> {
            handleCallback(callback, data, error);
        });
    }

    @Override
    public CoreAPIResult clearAllCache() {
        // The fixed reason string is passed to the camera manager with the request.
        CameraOperationResult result = cameraManager.clearAllCachedData("User initiate a clear all cache operation.");
        return handleResult(result.getData(), result.getError());
    }


    @Override
    public CoreAPIResult clearCacheByTag(String tag) {
        CameraOperationResult result = cameraManager.clearCacheByTag(tag);
        return handleResult(result.getData(), result.getError());
    }

    @Override
    public CoreAPIResult stopCamera() {
        CameraOperationResult result = cameraManager.stopCamera();
        return handleResult(result.getData(), result.getError());
    }

    @Override
    public CoreAPIResult triggerCapture() {
        cameraManager.triggerCapture();
        return handleResult(null, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult startFtpServer() {
        // Like the other FTP calls below, this one returns SUCCESS and leaves any failure to the
        // FTP manager.
        ftpManager.startServer();
        return handleResult(null, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult getAllCachedFtpFile() {
        // The cached file data from the FTP manager goes straight into the result as its data,
        // always with SUCCESS.
        return handleResult(ftpManager.getAllCachedFtpFile(), FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult setFtpFileTypeMode(FlashFileTypeMode fileTypeMode) {
        ftpManager.changeFileTypeMode(fileTypeMode);
        return handleResult(null, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult stopFtpServer() {
        ftpManager.stopServer();
        return handleResult(null, FlashCoreError.SUCCESS);
    }

    @Override
    public CoreAPIResult setFtpCacheTag(String tag) {
        ftpManager.updateCacheTag(tag);
        return handleResult(null, FlashCoreError.SUCCESS);
    }
}
