/*
 * Manages one connected PTP camera at a time. startCamera picks a camera implementation for the
 * given device, and that camera reports back through the CameraListener callbacks implemented
 * here, which update the in-memory DTOContainer, write camera data to ObjectCacheManager and
 * publish events onto a static CoreEventQueue that clients drain with getEvent. Objects are loaded
 * in levels: level 1 basic info, level 2 thumbnail, level 3 file data; each getter serves what
 * memory or the cache already holds and asks the camera only for what is missing. Object lists can
 * only be built after a storage is chosen with setActiveStorageWithIdSync, and the cacheIsValid
 * flag decided during that rebuild controls whether later loads may reuse cached level 1 data.
 */
package com.ixvebex.android.godson.core.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.ixvebex.android.godson.core.cameras.CardReader;
import com.ixvebex.android.godson.core.cameras.CompatibleCamera;
import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.cameras.FujiCamera;
import com.ixvebex.android.godson.core.cameras.ICamera;
import com.ixvebex.android.godson.core.cameras.NikonCamera;
import com.ixvebex.android.godson.core.cameras.PanasonicCamera;
import com.ixvebex.android.godson.core.cameras.PentaxCamera;
import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.cameras.SonyCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.BatchLoadObjectOrder;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.Nounce;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.dtos.MappableDTOList;
import com.ixvebex.android.godson.core.dtos.MappableObject;
import com.ixvebex.android.godson.core.dtos.PtpDeviceInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel1DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel2DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectSimpleDTO;
import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;
import com.ixvebex.android.godson.core.event.ActiveStorageChangedEvent;
import com.ixvebex.android.godson.core.event.ActiveStorageSetEvent;
import com.ixvebex.android.godson.core.event.AddedObjectInOtherStorageEvent;
import com.ixvebex.android.godson.core.event.AddedObjectWasDiscardedByFormatFilterEvent;
import com.ixvebex.android.godson.core.event.CameraChangedEvent;
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent;
import com.ixvebex.android.godson.core.event.CameraStatusChangedEvent;
import com.ixvebex.android.godson.core.event.FailedToExecuteCommandEvent;
import com.ixvebex.android.godson.core.event.FailedToGetObjectDataEvent;
import com.ixvebex.android.godson.core.event.FailedToGetObjectInfoEvent;
import com.ixvebex.android.godson.core.event.FailedToGetObjectThumbnailEvent;
import com.ixvebex.android.godson.core.event.ICoreEvent;
import com.ixvebex.android.godson.core.event.MtpFailedEvent;
import com.ixvebex.android.godson.core.event.NewCameraInfoAcquiredEvent;
import com.ixvebex.android.godson.core.event.ObjectAddedEvent;
import com.ixvebex.android.godson.core.event.ObjectListChangedEvent;
import com.ixvebex.android.godson.core.event.ObjectListClearedEvent;
import com.ixvebex.android.godson.core.event.ObjectRemovedEvent;
import com.ixvebex.android.godson.core.event.ObjectTaggedEvent;
import com.ixvebex.android.godson.core.event.ProtectedObjectFoundEvent;
import com.ixvebex.android.godson.core.event.StorageListChangedEvent;
import com.ixvebex.android.godson.core.event.UnknownFailureEvent;
import com.ixvebex.android.godson.core.infrastructure.CoreEventQueue;
import com.ixvebex.android.godson.core.infrastructure.CorePreferences;
import com.ixvebex.android.godson.core.infrastructure.DTOContainer;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.PtpExecutable;
import com.ixvebex.android.godson.core.ptp.ip.AtPtpIpDevice;
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ImageUtil;
import com.ixvebex.android.godson.core.utils.LogDisplayUtil;
import com.blankj.utilcode.util.FileUtils;
import com.zxy.tiny.common.FileResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the manager API and as the listener handed to every camera it constructs, so each
 * camera's results come back into this same instance and its shared fields.
 */
public class GodsonCameraManager extends BaseCoreManager implements ICamera.CameraListener, ICameraManager {
    private static final String TAG = "GodsonCameraManager";
    /**
     * Live object list for the active storage, looked up by object handle; emptied and refilled on
     * each handle listing and emptied by both cache-clearing methods.
     */
    private final DTOContainer dtoContainer = new DTOContainer();
    /**
     * Holds at most one camera. Most methods copy it into a local before use, so a concurrent
     * stopCamera setting it to null does not swap the instance halfway through a call.
     */
    private PtpCamera connectedCamera = null;
    /**
     * Reset to null by every startCamera; until a storage is chosen again, refreshObjectList
     * returns NO_ACTIVE_STORAGE and added-object events are dropped.
     */
    private SimpleStorageInfoDTO activeStorage = null;
    /**
     * Used only as a monitor between setActiveStorage and onObjectHandlesOfTypeRetrieved.
     * Boolean.TRUE is a single shared instance, so every manager instance synchronizes on the same
     * monitor.
     */
    private final Boolean storageLock = Boolean.TRUE;
    /**
     * Replaced wholesale by onAllStorageRetrieved with a fixed-size list view of the reported
     * array; setActiveStorageWithIdSync and onEventObjectAdded look storages up here by id.
     */
    private List<SimpleStorageInfoDTO> storageInfoList = new ArrayList<>();
    /**
     * PTP object format codes accepted when the list is rebuilt and when objects are added. It
     * starts empty, so every object is rejected until refreshObjectList sets it.
     */
    private List<Integer> fileFormatFilter = new ArrayList<>();
    /**
     * Log rendering of fileFormatFilter, always rebuilt together with it in setFileFormatFilter.
     */
    private String fileFormatFilterDisplayString = "[]";
    /**
     * Static, so every instance of this manager shares one queue; startCamera empties it when it
     * replaces a camera, and getEvent polls it.
     */
    private static final CoreEventQueue eventQueue = new CoreEventQueue();
    /**
     * Last device info any camera reported. Neither stopCamera nor startCamera clears it; the next
     * report is compared against it to detect a camera change, and its serial number keys every
     * cache lookup.
     */
    private PtpDeviceInfoDTO lastConnectedCameraInfo = null;
    /**
     * Busy flag behind acquireLock and releaseLock; it is only read and written inside
     * synchronized(this).
     */
    private boolean cameraBusy = false;
    /**
     * Name of the method currently holding the busy flag, kept only for log messages.
     */
    private String lockMethod = null;
    /**
     * Set false by startCamera and decided again on each object list rebuild. While false,
     * retrieveObjectInfoOrLevel1 never serves level 1 from the on-disk cache and always asks the
     * camera.
     */
    private Boolean cacheIsValid = false;

    public GodsonCameraManager(Context applicationContext) {
        // The directories are prepared and the FTP cache is cleared each time a manager is
        // constructed, before any camera exists.
        super(applicationContext);
        FilePathUtil.initializeFileDirectories();
        FilePathUtil.clearFtpCache();
    }

    @Override
    public CameraOperationResult startCamera(PtpDevice ptpDevice, String cacheTag) {
        // Non-blocking: if another locked operation is running, this returns CAMERA_BUSY at once
        // instead of waiting, and the lock is not released because it was never taken.
        if (!acquireLock()) {
            return new CameraOperationResult(null, FlashCoreError.CAMERA_BUSY);
        }
        // Every return from here on passes through the finally, so the busy flag is released on
        // success, on each error result and when a camera call throws.
        try {
            // The previous camera is shut down and the pending events are dropped before a new
            // camera is created, so events from the old session are not polled after the switch.
            if (null != connectedCamera) {
                connectedCamera.shutdown();
                connectedCamera = null;
                eventQueue.clearAll();
            }
            // The storage choice belonged to the old camera, so it is cleared even when creating
            // the new camera fails below.
            activeStorage = null;
            if (null == ptpDevice) {
                CoreLog.e(TAG, "Null ptpDevice while creating ptp camera instance");
                return new CameraOperationResult(null, FlashCoreError.CAN_NOT_CREATE_PTP_DEVICE);
            }
            CoreLog.i(TAG, "Create camera of Vendor:" + ptpDevice.getVendorName() + "(" + ptpDevice.getVendorId() + ")");
            if (ptpDevice instanceof AtPtpUsbDevice) {
                // USB vendor id decides the camera implementation
                switch (ptpDevice.getVendorId()) {
                    case 1193:
                        connectedCamera = new EosCamera(ptpDevice, this);
                        break;
                    case 1200:
                        connectedCamera = new NikonCamera(ptpDevice, this);
                        break;
                    case 1227:
                        connectedCamera = new FujiCamera(ptpDevice, this);
                        break;
                    case 1242:
                        connectedCamera = new PanasonicCamera(ptpDevice, this);
                        break;
                    case 1356:
                        connectedCamera = new SonyCamera(ptpDevice, this);
                        break;
                    case 9723:
                        connectedCamera = new PentaxCamera(ptpDevice, this);
                        break;
                    // Any vendor id not listed above: a device whose endpoint number is 2 becomes
                    // a card reader, everything else falls back to the generic compatible camera,
                    // so a USB device always gets a camera instance.
                    default:
                        CoreLog.i(TAG, " " + (ptpDevice.getVendorId() == 1242) + " ? " + ptpDevice.getVendorId() + " " + 1242);
                        if (ptpDevice.getEndpointNumber() == 2) {
                            connectedCamera = new CardReader(ptpDevice, this, getApplicationContext());
                        } else {
                            CoreLog.e(TAG, "Unknown camera vendor:" + ptpDevice.getVendorId() + ", use CompatibleCamera.");
                            connectedCamera = new CompatibleCamera(ptpDevice, this);
                        }
                }
            } else if (ptpDevice instanceof AtPtpIpDevice) {
                // Every PTP/IP device gets this one camera class whatever its vendor.
                connectedCamera = new EosCamera(ptpDevice, this);
            }
            // Only reached when the device is neither a USB nor an IP device, since the USB branch
            // assigns a camera on every path and connectedCamera was cleared above.
            if (null == connectedCamera) {
                return new CameraOperationResult(null, FlashCoreError.CAMERA_NOT_CREATED);
            }
            // Whether the cache matches this camera is unknown until its first object list is
            // rebuilt, so cached level 1 data is not reused before then.
            this.cacheIsValid = false;
            // The cache tag is set before startup, and the session is opened only after startup.
            // An exception from any of these calls propagates to the caller after the finally
            // releases the lock.
            connectedCamera.updateCacheTag(cacheTag);
            connectedCamera.startup();
            connectedCamera.openSession();
            return new CameraOperationResult(connectedCamera, FlashCoreError.SUCCESS);
        } finally {
            releaseLock();
        }
    }

    @Override
    public CameraOperationResult stopCamera() {
        // Unlike startCamera, this leaves the event queue, activeStorage and
        // lastConnectedCameraInfo untouched, so already queued events can still be polled after
        // stopping.
        if (!acquireLock()) {
            return new CameraOperationResult(null, FlashCoreError.CAMERA_BUSY);
        }
        CameraOperationResult result = new CameraOperationResult(null, FlashCoreError.SUCCESS);
        try {
            if (null != connectedCamera) {
                connectedCamera.shutdown();
                connectedCamera = null;
            }
            return result;
        } finally {
            releaseLock();
        }
    }

    @Override
    public CameraOperationResult getCameraStatus() {
        // Does not take the busy lock, so it answers even while another operation holds it,
        // reporting whichever camera is assigned at that moment.
        if (connectedCamera != null) {
            return new CameraOperationResult(connectedCamera, FlashCoreError.SUCCESS);
        } else {
            return new CameraOperationResult(null, FlashCoreError.CAMERA_NOT_CREATED);
        }
    }

    @Override
    public void getObjectInfo(long objRef, ActionPriority actionPriority, CameraOperationCallback operationCallback) {
        PtpObjectDTO objectDTO = dtoContainer.getDTOByHandle(objRef);
        if (objectDTO != null) {
            // Objects below level 1 go through the cache-or-camera path; the callback then carries
            // only the immediate error with null data, and the loaded info arrives later as a
            // CameraObjectChangedEvent.
            if (objectDTO.getLevel().getLevel() < PtpObjectDTO.ObjectLevel.LEVEL_1.getLevel()) {
                FlashCoreError error = retrieveObjectInfoOrLevel1(objRef, actionPriority, false);
                operationCallback.callback(null, error);
            } else {
                // An object already at level 1 or above is only republished from memory, nothing
                // is written to the cache, and the callback reports SUCCESS at once.
                onObjectChanged(objectDTO, ObjectCacheManager.ObjectDataSource.MEMORY, ObjectCacheManager.CacheReplaceStrategy.DO_NOT_REPLACE, actionPriority);
                operationCallback.callback(null, FlashCoreError.SUCCESS);
            }
        } else {
            CoreLog.w(TAG, "No such object to be loaded. (ref:" + objRef + ")");
            operationCallback.callback(null, FlashCoreError.NO_SUCH_OBJECT);
        }
    }

    @Override
    public void getObjectThumbnail(long objectRef, String objectKey, int objectFormat, ActionPriority actionPriority,
                                   CameraOperationCallback operationCallback) {
        PtpObjectDTO objectDTO = dtoContainer.getDTOByHandle(objectRef);
        if (objectDTO != null) {
            // Below level 2 the callback is handed to the camera and fires when it answers.
            // Otherwise a fresh level 2 DTO is built from the stored orientation and thumbnail
            // path, an event is republished from memory, and the callback fires immediately.
            if (objectDTO.getLevel().getLevel() < PtpObjectDTO.ObjectLevel.LEVEL_2.getLevel()) {
                retrieveObjectLevel2Sync(objectRef, objectKey, objectFormat, actionPriority, operationCallback);
            } else {
                PtpObjectLevel2DTO DTO = new PtpObjectLevel2DTO(objectDTO.getObjectRef(), objectDTO.getOrientation(), objectDTO.getThumbnailPath());
                onObjectChanged(objectDTO, ObjectCacheManager.ObjectDataSource.MEMORY, ObjectCacheManager.CacheReplaceStrategy.DO_NOT_REPLACE, actionPriority);
                operationCallback.callback(DTO, FlashCoreError.SUCCESS);
            }
        } else {
            CoreLog.w(TAG, "No such object to be loaded. (ref:" + objectRef + ")");
            operationCallback.callback(null, FlashCoreError.NO_SUCH_OBJECT);
        }
    }

    /**
     * Checks whether the on-disk cache still matches the camera by reading level 1 of one object
     * fresh from the camera and comparing it with the cached copy of the same handle. The callback
     * receives a MappableObject wrapping true only when a cached copy exists and
     * isTheSameObjectWith agrees; no cached copy gives false, and a missing camera, missing device
     * info or failed read gives VALIDATE_CACHE_FAILED.
     */
    private void validateCacheByRetrieveObjectLevel1(final long objectRef, CameraOperationCallback operationCallback) {
        PtpCamera camera = connectedCamera;
        PtpDeviceInfoDTO cameraInfo = lastConnectedCameraInfo;
        if (camera == null || cameraInfo == null) {
            operationCallback.callback(null, FlashCoreError.VALIDATE_CACHE_FAILED);
            return;
        }
        String serialNumber = cameraInfo.getSerialNumber();
        boolean enableCache = camera.getEnableCache();
        // The cached copy is read before the camera request, so any cache write made while that
        // request is answered cannot affect the comparison.
        PtpObjectDTO lastObjectDTO = ObjectCacheManager.getCachedObject(serialNumber, enableCache, objectRef);
        // SYSTEM_TOP priority because the list rebuild in onObjectHandlesOfTypeRetrieved waits for
        // this answer before publishing ObjectListChangedEvent.
        retrieveObjectLevel1Sync(objectRef, ActionPriority.SYSTEM_TOP, (mappableObject, error) -> {
            if (error == FlashCoreError.SUCCESS && mappableObject instanceof PtpObjectDTO) {
                PtpObjectDTO object = (PtpObjectDTO) mappableObject;
                PtpObjectLevel1DTO level1DTO = new PtpObjectLevel1DTO(object);
                boolean identity = false;
                if (lastObjectDTO != null && lastObjectDTO.isTheSameObjectWith(level1DTO)) {
                    identity = true;
                }
                operationCallback.callback(new MappableObject<>(identity), FlashCoreError.SUCCESS);
            } else {
                operationCallback.callback(null, FlashCoreError.VALIDATE_CACHE_FAILED);
            }
        });
    }

    @Override
    public void getObjectLevel1OnlySync(long objectRef, ActionPriority priority, CameraOperationCallback operationCallback) {
        PtpObjectDTO ptpObjectDTO = dtoContainer.getDTOByHandle(objectRef);
        // Level 1 data held in memory and reported valid answers at once; missing or invalid data
        // sends the request to the camera with the callback passed through.
        if (null != ptpObjectDTO) {
            PtpObjectLevel1DTO level1DTO = ptpObjectDTO.getLevel1Data();
            if (null == level1DTO || !level1DTO.isValid()) {
                retrieveObjectLevel1Sync(objectRef, priority, operationCallback);
            } else {
                operationCallback.callback(level1DTO, FlashCoreError.SUCCESS);
            }
        } else {
            CoreLog.w(TAG, "No such object in dtoContainer to be loaded. (ObjectRef:" + objectRef + ") " + dtoContainer.getList().size() + " in dtoContainer.");
            operationCallback.callback(null, FlashCoreError.NO_SUCH_OBJECT);
        }
    }

    @Override
    public void getObjectLevel3OnlySync(long objectRef, FlashFileTypeMode fileTypeMode, ActionPriority priority, CameraOperationCallback operationCallback) {
        PtpObjectDTO ptpObjectDTO = dtoContainer.getDTOByHandle(objectRef);
        if (null != ptpObjectDTO) {
            PtpObjectDataDTO level3DTO = ptpObjectDTO.getLevel3Data();
            // Level 3 is the object's file data. When memory lacks it, the request carries the
            // object's size, key and the extension taken from its filename, and
            // retrieveObjectDataSync may still answer from the disk cache before the camera is
            // asked.
            if (null == level3DTO || !level3DTO.isValid()) {
                retrieveObjectDataSync(ptpObjectDTO.getObjectRef(),
                        ptpObjectDTO.getOriginalSize(),
                        ptpObjectDTO.getKey(),
                        fileTypeMode,
                        FilePathUtil.getExtensionFromFilename(ptpObjectDTO.getFilename()),
                        priority,
                        operationCallback);
            } else {
                operationCallback.callback(level3DTO, FlashCoreError.SUCCESS);
            }
        } else {
            CoreLog.w(TAG, "No such object in dtoContainer to be loaded. (ObjectRef:" + objectRef + ") " + dtoContainer.getList().size() + " in dtoContainer.");
            operationCallback.callback(null, FlashCoreError.NO_SUCH_OBJECT);
        }
    }

    @Override
    public CameraOperationResult refreshStorageList() {
        if (!acquireLock()) {
            return new CameraOperationResult(null, FlashCoreError.CAMERA_BUSY);
        }
        try {
            PtpCamera camera = connectedCamera;
            if (null == camera) {
                return new CameraOperationResult(null, FlashCoreError.CAMERA_NOT_CREATED);
            }
            // The list returned is storageInfoList as it stands now; onAllStorageRetrieved
            // replaces it whenever the camera reports storages, and each new list is also
            // published as StorageListChangedEvent.
            boolean active = camera.retrieveStorageList();
            if (active) {
                return new CameraOperationResult(new MappableDTOList(storageInfoList), FlashCoreError.SUCCESS);
            } else {
                return new CameraOperationResult(null, FlashCoreError.CAMERA_NOT_ACTIVE);
            }
        } finally {
            releaseLock();
        }
    }

    @Override
    public CameraOperationResult refreshObjectList(FlashFileTypeMode fileTypeMode, ObjectListCacheMode objectListCacheMode) {
        if (!acquireLock()) {
            return new CameraOperationResult(null, FlashCoreError.CAMERA_BUSY);
        }
        // Captured before the try, so the null check and the request both use the same camera even
        // if another thread changes connectedCamera.
        PtpCamera currentCamera = connectedCamera;
        try {
            if (null == currentCamera) {
                return new CameraOperationResult(null, FlashCoreError.CAMERA_NOT_CREATED);
            }
            if (null == activeStorage) {
                return new CameraOperationResult(null, FlashCoreError.NO_ACTIVE_STORAGE);
            }
            // The filter is replaced before the request, so the handles delivered to
            // onObjectHandlesOfTypeRetrieved are filtered by this call's file type mode.
            setFileFormatFilter(fileTypeMode);
            // This only starts the listing; SUCCESS reflects the camera's true return, and the
            // list itself is rebuilt in onObjectHandlesOfTypeRetrieved and announced by
            // ObjectListChangedEvent.
            boolean active = currentCamera.retrieveObjectHandlesOfType(activeStorage.getMStorageId(), fileTypeMode, objectListCacheMode);
            if (active) {
                return new CameraOperationResult(null, FlashCoreError.SUCCESS);
            } else {
                return new CameraOperationResult(null, FlashCoreError.CAMERA_NOT_ACTIVE);
            }
        } finally {
            releaseLock();
        }
    }

    @Override
    public void initialLoadAll(BatchLoadObjectOrder objOrder) {
        // Loads every object currently in the container, using the container's reference order as
        // the list that initialBatchLoad walks forwards or backwards.
        List<Long> objRefs = dtoContainer.getAllReferences();
        initialBatchLoad(objRefs, objOrder);
    }

    @Override
    public void initialBatchLoad(List<Long> objList, BatchLoadObjectOrder loadOrder) {
        // NEW_TO_OLD walks objList front to back and every other order walks it back to front, so
        // which end is newest depends on how the caller built the list. Each failure is logged and
        // skipped, so one bad handle does not stop the batch; loaded data arrives as events, not
        // return values.
        if (loadOrder == BatchLoadObjectOrder.NEW_TO_OLD) {
            for (int i = 0; i < objList.size(); i++) {
                FlashCoreError error = retrieveObjectInfoOrLevel1(objList.get(i), ActionPriority.NORMAL, CorePreferences.retrieveLevel1First);
                if (error != FlashCoreError.SUCCESS) {
                    CoreLog.w(TAG, "Failed to retrieve object Level1 or L1+L2: " + objList.get(i) + " . Error:" + error);
                }
            }
        } else {
            for (int i = objList.size() - 1; i >= 0; i--) {
                FlashCoreError error = retrieveObjectInfoOrLevel1(objList.get(i), ActionPriority.NORMAL, CorePreferences.retrieveLevel1First);
                if (error != FlashCoreError.SUCCESS) {
                    CoreLog.w(TAG, "Failed to retrieve object Level1 or L1+L2: " + objList.get(i) + " . Error:" + error);
                }
            }
        }
    }

    @Override
    public void checkProtectionStatus(List<Long> objList, long uploadBatchId) {
        PtpCamera currentCamera = connectedCamera;
        PtpDeviceInfoDTO cameraInfo = lastConnectedCameraInfo;
        // Without a camera or its device info nothing is checked and no event is published, only a
        // warning is logged.
        if (cameraInfo == null || currentCamera == null) {
            CoreLog.w(TAG, "Failed to check protection status: Error: " + FlashCoreError.CAMERA_NOT_CREATED.getMessage());
            return;
        }
        for (int i = 0; i < objList.size(); i++) {
            // Each object is requested at HIGH_PRIORITY; protected objects come back through
            // onCheckProtectionStatus carrying the same uploadBatchId, and a false return is
            // logged before the loop moves on.
            boolean active = currentCamera.checkProtectionStatus(objList.get(i), uploadBatchId, ActionPriority.HIGH_PRIORITY);
            if (!active) {
                CoreLog.w(TAG, "Failed to check protection status: " + objList.get(i) + " . Error:" + FlashCoreError.CAMERA_NOT_ACTIVE);
            }
        }
    }

    @Override
    public CameraOperationResult clearCacheByTag(String cameraCacheTag) {
        PtpCamera currentCamera = connectedCamera;
        FlashCoreError error = FlashCoreError.SUCCESS;
        try {
            if (null != currentCamera) {
                // The camera is paused around the clearing and resumed in finally, also when
                // clearing throws; any exception is turned into FAILED_TO_CLEAR_CACHE_BY_TAG
                // instead of propagating.
                currentCamera.pause();
            }
            CoreLog.i(TAG, "Start to clear all cached data.");
            // Clears only this tag's cached data, then empties the in-memory list, so
            // getObjectList returns nothing until the next rebuild.
            ObjectCacheManager.clearCacheByTag(cameraCacheTag, true);
            dtoContainer.empty();
        } catch (Exception err) {
            CoreLog.e(TAG, "Failed to clear cache, try to resume camera.", err);
            error = FlashCoreError.FAILED_TO_CLEAR_CACHE_BY_TAG;
        } finally {
            if (null != currentCamera) {
                currentCamera.resume();
            }
        }
        return new CameraOperationResult(null, error);
    }

    @Override
    public CameraOperationResult clearAllCachedData(String reason) {
        // Stays false if clearAllCache throws or is never reached; the returned error code is
        // always SUCCESS, so callers must read this boolean from the wrapped result.
        boolean result = false;

        PtpCamera currentCamera = connectedCamera;
        try {
            if (null != currentCamera) {
                // A NullPointerException from pause is logged and does not stop the clearing, and
                // the resume below is still attempted.
                try {
                    currentCamera.pause();
                } catch (NullPointerException e) {
                    CoreLog.e(TAG, "Failed to pause camera.", e);
                }
            }
            CoreLog.i(TAG, "Start to clear all cached data.");
            result = ObjectCacheManager.clearAllCache();
            if (null != currentCamera) {
                // Directories for the running camera's cache tag are recreated after the wipe, so
                // that camera's cache paths exist again.
                FilePathUtil.prepareDirectoriesForCacheTag(currentCamera.getCacheTag());
            }
            dtoContainer.empty();
        } catch (Exception e) {
            CoreLog.e(TAG, "Failed to clear cache, try to resume camera.", e);
        } finally {
            if (null != currentCamera) {
                try {
                    currentCamera.resume();
                } catch (NullPointerException e) {
                    CoreLog.e(TAG, "Failed to resume camera.", e);
                }
            }
        }
        return new CameraOperationResult(new MappableObject<>(result), FlashCoreError.SUCCESS);
    }

    private void setFileFormatFilter(FlashFileTypeMode fileTypeMode) {
        List<Integer> list = new ArrayList<>();
        // Maps the file type mode to the accepted PTP object format codes: RAW and VIDEO have
        // their own lists and every other mode, JPEG included, gets a single code.
        switch (fileTypeMode) {
            case RAW:
                list.add(45315);
                list.add(45320);
                list.add(12288);
                list.add(45313);
                break;
            case VIDEO:
                list.add(47490);
                list.add(45317);
                list.add(45316);
                list.add(12301);
                list.add(0);
                break;
            default:
                list.add(14337);
                break;
        }
        // A new list is assigned rather than clearing the old one, so code already holding the
        // previous filter keeps an unchanged list.
        fileFormatFilter = new ArrayList<>();
        fileFormatFilter.addAll(list);
        StringBuilder builder = new StringBuilder("[");
        for (int format : fileFormatFilter) {
            // Each code is rendered through PtpConstants.constantToString for the log string.
            builder.append(PtpConstants.constantToString(PtpConstants.ObjectFormat.class, format)).append(" ");
        }
        fileFormatFilterDisplayString = builder.append("]").toString();
        CoreLog.i(TAG, "已将过滤器设置为:" + fileFormatFilterDisplayString);
    }

    @Override
    public CameraOperationResult getObjectList() {
        // Returns the container's current content without touching the camera; after
        // refreshObjectList, call it once ObjectListChangedEvent arrives to see the rebuilt list.
        List<PtpObjectDTO> list = dtoContainer.getList();
        MappableDTOList dtoList = new MappableDTOList(list);
        CoreLog.i(TAG, "\uD83C\uDF8F Got a list with [" + dtoList.size() + "]" + Nounce.OBJECT.emoji());
        return new CameraOperationResult(dtoList, FlashCoreError.SUCCESS);
    }

    @Override
    public CameraOperationResult setActiveStorageWithIdSync(int storageId) {
        // Only storages from the last reported list can be chosen; an unknown id, or any id before
        // a list has arrived, yields NO_SUCH_STORAGE.
        if (storageInfoList != null) {
            for (SimpleStorageInfoDTO storageInfoDTO : storageInfoList) {
                if (storageInfoDTO.getMStorageId() == storageId) {
                    setActiveStorage(storageInfoDTO);
                    return new CameraOperationResult(null, FlashCoreError.SUCCESS);
                }
            }
        }
        return new CameraOperationResult(null, FlashCoreError.NO_SUCH_STORAGE);
    }

    @Override
    public void triggerCapture() {
        // Captures into the active storage; requires both a connected camera and a chosen storage,
        // since neither is checked here.
        connectedCamera.triggerCapture(activeStorage.getMStorageId());
    }

    @Override
    public void onCameraInfoRetrieve(PtpDeviceInfoDTO deviceInfoDTO) {
        // Publishes CameraChangedEvent for the first camera seen or when the serial number differs
        // from the last one, and NewCameraInfoAcquiredEvent whenever either happens or the device
        // version changed. Example: same serial and same version publish nothing, yet the stored
        // info is still replaced by the new object.
        if (deviceInfoDTO == null) {
            return;
        }
        boolean report = false;
        if (lastConnectedCameraInfo == null) {
            report = true;
            eventQueue.publishEvent(new CameraChangedEvent(null, deviceInfoDTO));
        } else if (!deviceInfoDTO.getSerialNumber().equals(lastConnectedCameraInfo.getSerialNumber())) {
            report = true;
            eventQueue.publishEvent(new CameraChangedEvent(lastConnectedCameraInfo, deviceInfoDTO));
        } else if (!deviceInfoDTO.getDeviceVersion().equals(lastConnectedCameraInfo.getDeviceVersion())) {
            report = true;
        }
        // Stored before reporting, so the rest of the manager uses the new serial number for cache
        // lookups even if the reporting below throws.
        lastConnectedCameraInfo = deviceInfoDTO;
        if (report) {
            // Reporting failures are only logged, so a device info with unexpected content cannot
            // break this callback.
            try {
                PtpCamera currentCamera = connectedCamera;
                // Product id as four lowercase hex digits, for example 2587 becomes 0x0a1b;
                // UNKNOWN when no camera is assigned.
                String product = currentCamera != null ? String.format("0x%04x", currentCamera.getProductId()) : "UNKNOWN";
                CoreLog.i(TAG, "DeviceInfo:" + deviceInfoDTO.toString());
                String manufacturer = deviceInfoDTO.getManufacture() != null ? deviceInfoDTO.getManufacture() : "UNKNOWN_MANUFACTURE";
                String model = deviceInfoDTO.getModel() != null ? deviceInfoDTO.getModel() : "UNKNOWN_MODEL";
                String version = deviceInfoDTO.getDeviceVersion();
                eventQueue.publishEvent(new NewCameraInfoAcquiredEvent(manufacturer, model, product, version, deviceInfoDTO.toJSON()));
            } catch (Exception e) {
                CoreLog.e(TAG, "Failed to report device info", e);
            }
        }
    }

    @Override
    public void onCameraStarted(ICamera newCamera) {
        CoreLog.i(TAG, "Camera start successfully : " + LogDisplayUtil.getCameraInfo(newCamera != null ? newCamera.getDeviceInfo() : null) + " ");
        PtpCamera currentCamera = connectedCamera;
        if (null == currentCamera) {
            CoreLog.e(TAG, "null camera.");
            return;
        }
        // When resetIfCameraChange returns true, clients are told with ObjectListClearedEvent to
        // drop the objects they hold; otherwise the container keeps its objects.
        boolean active = dtoContainer.resetIfCameraChange(currentCamera.getSerialNumber());
        if (active) {
            eventQueue.publishEvent(new ObjectListClearedEvent());
        }
    }

    @Override
    public void onCameraStopped(ICamera camera) {

    }

    @Override
    public void onCameraStateChanged(ICamera.CameraStateEnum oldState, ICamera.CameraStateEnum newState) {
        // Camera state transitions are forwarded unchanged for clients to poll.
        eventQueue.publishEvent(new CameraStatusChangedEvent(oldState, newState));
    }

    @Override
    public void onError(String message, ICamera camera, UsbPtpError error) {
        // Command failures are forwarded as events; the camera and the manager's state are left as
        // they are.
        eventQueue.publishEvent(new FailedToExecuteCommandEvent(message, error));
    }

    @Override
    public void onAllStorageRetrieved(SimpleStorageInfoDTO[] dtoArray, FlashCoreError error) {
        // The reported array replaces the list whatever the error argument holds, and the new list
        // is published at once.
        storageInfoList = Arrays.asList(dtoArray);
        eventQueue.publishEvent(new StorageListChangedEvent(storageInfoList));
    }

    @Override
    public void onObjectHandlesOfTypeRetrieved(int storageId, PtpObjectSimpleDTO[] dtoArray,
                                               FlashFileTypeMode fileTypeMode, ICamera.DeviceType deviceType, ObjectListCacheMode objectListCacheMode, FlashCoreError error) {
        // Holding storageLock keeps setActiveStorage from switching storage while the container is
        // rebuilt; the asynchronous validation callback below runs outside this guarantee.
        synchronized (storageLock) {
            // This specific listing error is surfaced as MtpFailedEvent and leaves the container
            // untouched.
            if (error == FlashCoreError.FAILED_TO_GET_OBJECT_HANDLES_FROM_SONY_CAMERA) {
                eventQueue.publishEvent(new MtpFailedEvent(error));
                return;
            }
            // activeStorage must be set here; a listing for another storage id is stale because
            // the storage changed after the request, and it is dropped without an event.
            if (storageId != activeStorage.getMStorageId()) {
                CoreLog.w(TAG, "object handles of type retrieved, but active storage changed, all handles has been discarded.");
                return;
            }
            // A null array is treated as an empty listing, which leads to the empty-list branch
            // below.
            if (dtoArray == null) {
                dtoArray = new PtpObjectSimpleDTO[0];
                CoreLog.i(TAG, "Retrieved [ NOTHING ] object of type:" + fileTypeMode.getDisplayText() + ".");
            } else {
                CoreLog.i(TAG, "Retrieved [ " + dtoArray.length + " ]\uFE0F object of type:" + fileTypeMode.getDisplayText() + ".");
            }
            // For this device type the handles are not put into the container: the cache is
            // declared valid and the event reports the container's existing size with zero new
            // objects.
            if (deviceType == ICamera.DeviceType.SONY_PTP_CAMERA) {
                this.cacheIsValid = true;
                eventQueue.publishEvent(new ObjectListChangedEvent(dtoContainer.getList().size(), 0, deviceType));
                return;
            }
            // The highest previous ref becomes the watermark for counting new objects, and
            // oldObjects keeps the previous DTOs so their loaded data can be restored if the cache
            // proves valid. Example: old refs 3 and 7, new listing 3, 7, 9, 12 all passing the
            // filter give referenceRef 7 and newObjectCount 2.
            List<PtpObjectDTO> oldList = dtoContainer.getList();
            Map<Long, PtpObjectDTO> oldObjects = new HashMap<>();
            long referenceRef = 0;
            for (PtpObjectDTO dto : oldList) {
                if (dto.getObjectRef() > referenceRef) {
                    referenceRef = dto.getObjectRef();
                }
                oldObjects.put(dto.getObjectRef(), dto);
            }
            CoreLog.i(TAG, "maxObjectRef:" + referenceRef);
            int newObjectCount = 0;
            // Emptying before refilling means objects absent from the new listing disappear from
            // the container.
            dtoContainer.empty();
            // The array is walked from its last element to its first, so the container receives
            // objects in reverse listing order, and its last element is taken below as the newest
            // object.
            for (int i = dtoArray.length - 1; i >= 0; i--) {
                PtpObjectSimpleDTO dto = dtoArray[i];
                // Rejected formats are only logged here; no event is published, unlike
                // onEventObjectAdded.
                if (fileFormatFilter.contains(dto.getObjectFormat())) {
                    PtpObjectDTO ptpObject = dtoContainer.createNewObjectDTO(dto);
                    if (ptpObject.getObjectRef() > referenceRef) {
                        newObjectCount++;
                    }
                } else {
                    CoreLog.v(TAG, "new object was discard by the fileTypeFilter:" + fileFormatFilterDisplayString);
                }
            }
            List<PtpObjectDTO> newObjectList = dtoContainer.getList();
            int listSize = newObjectList.size();
            // Copied into an effectively final local because the lambda below captures it.
            int finalNewObjectCount = newObjectCount;
            try {
                // An empty listing has no object to validate against, so the cache is marked
                // invalid and cleared before the event reports zero objects.
                if (listSize == 0) {
                    this.cacheIsValid = false;
                    clearCacheWhenCacheIsNotValid(connectedCamera, false);
                    eventQueue.publishEvent(new ObjectListChangedEvent(0, 0, deviceType));
                } else {
                    PtpObjectDTO newestObjectDTO = newObjectList.get(newObjectList.size() - 1);
                    // Validation reads level 1 of the newest object from the camera and compares
                    // it with its cached copy; ObjectListChangedEvent is published only from
                    // inside this callback.
                    validateCacheByRetrieveObjectLevel1(newestObjectDTO.getObjectRef(), (mappableObject, error1) -> {
                        // Anything other than SUCCESS with a Boolean payload counts as an invalid
                        // cache, so doubtful results lead to clearing.
                        if (error1 == FlashCoreError.SUCCESS && mappableObject instanceof MappableObject) {
                            Object object = ((MappableObject) mappableObject).getObject();
                            if (object instanceof Boolean) {
                                this.cacheIsValid = (Boolean) object;
                                if (this.cacheIsValid) {
                                    CoreLog.i(TAG, "\uD83D\uDCBE " + "✅ 缓存有效");
                                } else {
                                    CoreLog.i(TAG, "\uD83D\uDCBE ❌ 检测到缓存失效。");
                                }
                            } else {
                                this.cacheIsValid = false;
                                CoreLog.w(TAG, "\uD83D\uDCBE \uD83D\uDCA5 检测缓存结果异常(非Boolean)，缓存失效。");
                            }
                        } else {
                            this.cacheIsValid = false;
                            CoreLog.w(TAG, "\uD83D\uDCBE \uD83D\uDCA5 检测缓存结果异常(非MappableObject)，缓存失效。");
                        }
                        // Clears this camera's cache tag only when the result above was invalid.
                        clearCacheWhenCacheIsNotValid(connectedCamera, this.cacheIsValid);
                        // With a valid cache and NORMAL list mode, each object also present in the
                        // old container is put back through updateDTO with its old DTO, so data
                        // loaded before the refresh survives; other modes keep the bare new
                        // objects.
                        if (this.cacheIsValid && objectListCacheMode == ObjectListCacheMode.NORMAL) {
                            for (PtpObjectDTO object : newObjectList) {
                                PtpObjectDTO old = oldObjects.get(object.getObjectRef());
                                if (old != null) {
                                    dtoContainer.updateDTO(old);
                                }
                            }
                        }

                        // The event below is published right after this request is made and does
                        // not wait for its answer.
                        retrieveObjectLevel1Sync(newestObjectDTO.getObjectRef(), ActionPriority.SYSTEM_TOP, (mappableObject1, error2) -> {
                            // level 1 is read only as the cache-valid marker; the result is not used.
                            CoreLog.i(TAG, "\uD83D\uDCBE \uD83D\uDD2D 已读取 " + newestObjectDTO.getBrief() + " L1 作为缓存有效标志");
                        });
                        // Reports the new size and the count of refs above the old watermark
                        // computed before the rebuild.
                        eventQueue.publishEvent(new ObjectListChangedEvent(listSize, finalNewObjectCount, deviceType));
                    });
                }
            } catch (Exception e) {
                // If starting validation throws, the cache is declared invalid and cleared, and
                // every listed object is reported as new.
                this.cacheIsValid = false;
                clearCacheWhenCacheIsNotValid(connectedCamera, this.cacheIsValid);
                CoreLog.w(TAG, "\uD83D\uDCBE \uD83D\uDCA5 Failed to validate cache at onObjectHandlesOfTypeRetrieved().", e);
                eventQueue.publishEvent(new ObjectListChangedEvent(listSize, listSize, deviceType));
            }
        }
    }

    private void clearCacheWhenCacheIsNotValid(PtpCamera camera, boolean cacheIsValid) {
        // The parameter, not the field, decides. When it is false, only the camera's cache tag is
        // cleared, or every cache when no camera is given; true does nothing.
        if (!cacheIsValid) {
            if (camera != null) {
                ObjectCacheManager.clearCacheByTag(camera.getCacheTag(), false);
                CoreLog.i(TAG, "\uD83D\uDCBE \u267B\uFE0F 缓存[cacheTag: " + camera.getCacheTag() + "] 数据已清理");
            } else {
                ObjectCacheManager.clearAllCache();
                CoreLog.i(TAG, "\uD83D\uDCBE \u267B\uFE0F 已清理所有缓存数据");
            }
        }
    }

    @Override
    public void onEventObjectAdded(PtpObjectSimpleDTO simpleDTO) {
        // Checks run in order: camera present, storage chosen, format accepted, storage matches.
        // Only an object passing all four is added to the container, announced, and its info
        // requested at TOP_PRIORITY with no cache candidate.
        PtpCamera currentCamera = connectedCamera;
        if (null == currentCamera) {
            CoreLog.w(TAG, "no connected camera.");
            return;
        }
        if (null == activeStorage) {
            CoreLog.w(TAG, "ObjectAdd event discard because of no active storage selected.");
            return;
        }
        if (!fileFormatFilter.contains(simpleDTO.getObjectFormat())) {
            CoreLog.v(TAG, "new added object was discard by the fileTypeFilter:" + fileFormatFilterDisplayString);
            eventQueue.publishEvent(new AddedObjectWasDiscardedByFormatFilterEvent(simpleDTO.getObjectFormat()));
            return;
        }
        if (activeStorage.getMStorageId() != simpleDTO.getStorageId()) {
            CoreLog.d(TAG, "ObjectAdd event happen in Non-active storage.");
            // Fallback label for a storage id missing from storageInfoList; a matching entry
            // overrides it.
            String storageName = "其他存储卡";
            for (SimpleStorageInfoDTO dto : storageInfoList) {
                if (dto.getMStorageId() == simpleDTO.getStorageId()) {
                    storageName = dto.getMStorageName();
                }
            }
            eventQueue.publishEvent(new AddedObjectInOtherStorageEvent(storageName, PtpConstants.objectFormatToString(simpleDTO.getObjectFormat())));
            return;
        }
        PtpObjectDTO ptpObjectDTO = dtoContainer.createNewObjectDTO(simpleDTO);
        eventQueue.publishEvent(new ObjectAddedEvent(ptpObjectDTO.getObjectRef(), ptpObjectDTO.getObjectFormat(), ptpObjectDTO.getDeviceSerialNumber()));
        // The info request starts after ObjectAddedEvent, so clients first see the object without
        // info and receive the info later as CameraObjectChangedEvent.
        FlashCoreError error = retrieveObjectInfo(currentCamera, ptpObjectDTO.getObjectRef(), ActionPriority.TOP_PRIORITY, null);
        if (error != FlashCoreError.SUCCESS) {
            CoreLog.w(TAG, "onEventObjectAdded() failed to retrieve object info, " + LogDisplayUtil.getSimpleObjectInfo(ptpObjectDTO) + " . Error:" + error);
        }
    }

    @Override
    public void onEventObjectRating(long handle) {
        if (null == connectedCamera) {
            CoreLog.w(TAG, "no connected camera.");
            return;
        }
        // Only forwarded as ObjectTaggedEvent; the container is not updated.
        eventQueue.publishEvent(new ObjectTaggedEvent(handle));
    }

    @Override
    public void onEventObjectRemoved(long handle) {
        CoreLog.v(TAG, "Object removed " + handle);
        // The DTO stays in the container; only an ObjectRemovedEvent with its ref and filename is
        // published, and unknown handles are logged and ignored.
        PtpObjectDTO remove = dtoContainer.getDTOByHandle(handle);
        if (remove != null) {
            eventQueue.publishEvent(new ObjectRemovedEvent(remove.getObjectRef(), remove.getFilename()));
        } else {
            CoreLog.w(TAG, "object remove event discard, handle:" + handle);
        }
    }

    @Override
    public void onObjectInfoRetrieved(PtpObjectInfoDTO dto, ActionPriority priority, FlashCoreError error) {
        // A thumbnail read failure is reported as FailedToGetObjectThumbnailEvent before validity
        // is checked; invalid info becomes FailedToGetObjectInfoEvent.
        if (error == FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND_THUMBNAIL_ERROR) {
            CoreLog.w(TAG, "Failed to Read Object Thumbnail. error:" + error);
            eventQueue.publishEvent(new FailedToGetObjectThumbnailEvent(dto.getObjectRef(), error));
            return;
        }
        if (!dto.isValid()) {
            CoreLog.w(TAG, "Failed to Retrieve object info. error:" + error);
            eventQueue.publishEvent(new FailedToGetObjectInfoEvent(dto.getObjectRef(), error));
            return;
        }
        // A null result from updateDTO is reported as NO_SUCH_OBJECT. Info restored from the cache
        // is republished without being written back, while camera info replaces any cached copy.
        PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(dto);
        if (ptpObjectDTO != null) {
            if (dto.isFromCache()) {
                onObjectChanged(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CACHE, ObjectCacheManager.CacheReplaceStrategy.DO_NOT_REPLACE, priority);
            } else {
                onObjectChanged(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, priority);
            }
        } else {
            CoreLog.w(TAG, "Retrieved object info for " +
                    LogDisplayUtil.getSimpleObjectInfo(ptpObjectDTO) +
                    " BUT, update nothing in DTOContainer.");
            eventQueue.publishEvent(new FailedToGetObjectInfoEvent(dto.getObjectRef(), FlashCoreError.NO_SUCH_OBJECT));
        }
    }

    @Override
    public void onObjectLevel1Retrieved(PtpObjectLevel1DTO objectLevel1DTO, ActionPriority priority,
                                        FlashCoreError error) {
        PtpCamera currentCamera = connectedCamera;
        // Invalid data or any error only publishes FailedToGetObjectInfoEvent and changes nothing
        // in the container.
        if (!objectLevel1DTO.isValid() || error != FlashCoreError.SUCCESS) {
            CoreLog.w(TAG, "Failed to Retrieve object info. error:" + error);
            eventQueue.publishEvent(new FailedToGetObjectInfoEvent(objectLevel1DTO.getObjectRef(), error));
            return;
        }

        // Both lastConnectedCameraInfo and connectedCamera are dereferenced without checks, so
        // this callback expects a camera that has already reported its device info.
        String cameraSerialNumber = lastConnectedCameraInfo.getSerialNumber();
        PtpObjectDTO cachedPtpObjectDTO = ObjectCacheManager.getCachedObject(cameraSerialNumber, currentCamera.getEnableCache(), objectLevel1DTO.getObjectRef());
        // Even with fresh level 1 data, a cached copy is preferred when isTheSameObjectWith
        // matches and it reaches level 1 or higher, so a cached copy at a higher level brings its
        // extra data back into the container without rewriting the cache.
        if (cachedPtpObjectDTO != null && cachedPtpObjectDTO.isTheSameObjectWith(objectLevel1DTO) && cachedPtpObjectDTO.getLevel().isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_1)) {
            CoreLog.v(TAG, "Retrieving(use cached) basic info success(" + objectLevel1DTO.getObjectRef() + ", " + objectLevel1DTO.getFilename() + ").");
            PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(cachedPtpObjectDTO);
            onObjectChanged(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CACHE, ObjectCacheManager.CacheReplaceStrategy.DO_NOT_REPLACE, priority);
        } else {
            PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(objectLevel1DTO);
            onObjectChanged(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, priority);
        }
    }

    @Override
    public void onObjectLevel1RetrievedWithCallback(PtpObjectLevel1DTO objectLevel1DTO, ActionPriority priority, FlashCoreError error, CameraOperationCallback callback) {
        PtpCamera currentCamera = connectedCamera;
        if (!objectLevel1DTO.isValid() || error != FlashCoreError.SUCCESS) {
            CoreLog.w(TAG, "Failed to Retrieve object info. error:" + error);
            eventQueue.publishEvent(new FailedToGetObjectInfoEvent(objectLevel1DTO.getObjectRef(), error));
            return;
        }

        String cameraSerialNumber = lastConnectedCameraInfo.getSerialNumber();
        PtpObjectDTO cachedPtpObjectDTO = ObjectCacheManager.getCachedObject(cameraSerialNumber, currentCamera.getEnableCache(), objectLevel1DTO.getObjectRef());
        // Same cache decision as onObjectLevel1Retrieved, but the chosen DTO is delivered to the
        // callback through onObjectChangedCallback instead of an event.
        if (cachedPtpObjectDTO != null && cachedPtpObjectDTO.isTheSameObjectWith(objectLevel1DTO) && cachedPtpObjectDTO.getLevel().isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_1)) {
            CoreLog.v(TAG, "Retrieving(use cached) level1 data success(" + objectLevel1DTO.getObjectRef() + ", " + objectLevel1DTO.getFilename() + ").");
            PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(cachedPtpObjectDTO);
            onObjectChangedCallback(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CACHE, ObjectCacheManager.CacheReplaceStrategy.DO_NOT_REPLACE, priority, callback);
        } else {
            PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(objectLevel1DTO);
            onObjectChangedCallback(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, priority, callback);
        }
    }

    @Override
    public void onCheckProtectionStatus(long objRef, Boolean isProtected, long uploadBatchId, FlashCoreError error) {
        // Acts only on a confirmed true; null and false change nothing and publish nothing.
        if (isProtected != null) {
            if (isProtected) {
                // The object is expected to be in the container; it is marked with protection
                // status 1, and a cached copy, when present, gets the same mark and is written
                // back with REPLACE_IF_EXIST.
                dtoContainer.getDTOByHandle(objRef).updateProtectionStatus(1);

                final PtpCamera currentCamera = connectedCamera;
                PtpDeviceInfoDTO cameraInfo = lastConnectedCameraInfo;
                if (cameraInfo != null && currentCamera != null) {
                    PtpObjectDTO cachedPtpObjectDTO = ObjectCacheManager.getCachedObject(cameraInfo.getSerialNumber(), currentCamera.getEnableCache(), objRef);
                    if (cachedPtpObjectDTO != null) {
                        cachedPtpObjectDTO.updateProtectionStatus(1);
                        ObjectCacheManager.cacheObject(cachedPtpObjectDTO, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST);
                    }
                }
                eventQueue.publishEvent(new ProtectedObjectFoundEvent(objRef, uploadBatchId));
            }
        }
    }

    @Override
    public void onObjectLevel2Retrieved(PtpObjectLevel2DTO dto, ActionPriority priority, FlashCoreError error) {
        if (error == FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND_THUMBNAIL_ERROR) {
            CoreLog.w(TAG, "Failed to Read Object Thumbnail. error:" + error);
            eventQueue.publishEvent(new FailedToGetObjectThumbnailEvent(dto.getObjectRef(), error));
            return;
        }
        // Unlike level 1, a successful level 2 result is always treated as camera data and
        // replaces any cached copy.
        if (error != FlashCoreError.SUCCESS) {
            CoreLog.w(TAG, "Failed to Retrieve object info. error:" + error);
            eventQueue.publishEvent(new FailedToGetObjectInfoEvent(dto.getObjectRef(), error));
            return;
        }
        PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(dto);
        if (ptpObjectDTO != null) {
            onObjectChanged(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, priority);
        } else {
            CoreLog.w(TAG, "Retrieved object info for " +
                    LogDisplayUtil.getSimpleObjectInfo(ptpObjectDTO) +
                    " BUT, update nothing in DTOContainer.");
            eventQueue.publishEvent(new FailedToGetObjectInfoEvent(dto.getObjectRef(), FlashCoreError.NO_SUCH_OBJECT));
        }
    }

    @Override
    public void onObjectLevel2RetrievedWithCallback(PtpObjectLevel2DTO objectLevel2DTO, ActionPriority priority, FlashCoreError error, CameraOperationCallback callback) {
        // Every path here invokes the callback: null with the error on failure, or the updated DTO
        // through onObjectChangedCallback on success.
        if (error == FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND_THUMBNAIL_ERROR) {
            CoreLog.w(TAG, "Failed to Read Object Thumbnail. error:" + error);
            eventQueue.publishEvent(new FailedToGetObjectThumbnailEvent(objectLevel2DTO.getObjectRef(), error));
            callback.callback(null, error);
            return;
        }
        if (error != FlashCoreError.SUCCESS) {
            CoreLog.w(TAG, "Failed to Retrieve object info. error:" + error);
            eventQueue.publishEvent(new FailedToGetObjectInfoEvent(objectLevel2DTO.getObjectRef(), error));
            callback.callback(null, error);
            return;
        }
        PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(objectLevel2DTO);
        if (ptpObjectDTO != null) {
            onObjectChangedCallback(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, priority, callback);
        } else {
            CoreLog.w(TAG, "Retrieved object info for " +
                    LogDisplayUtil.getSimpleObjectInfo(ptpObjectDTO) +
                    " BUT, update nothing in DTOContainer.");
            eventQueue.publishEvent(new FailedToGetObjectInfoEvent(objectLevel2DTO.getObjectRef(), FlashCoreError.NO_SUCH_OBJECT));
            callback.callback(null, FlashCoreError.NO_SUCH_OBJECT);
        }
    }

    @Override
    public void onObjectLevel3RetrievedWithCallback(PtpObjectDataDTO dto, FlashCoreError error, CameraOperationCallback callback) {
        // After file data arrives, an object whose thumbnail file still exists is cached with
        // REPLACE_IF_LEVEL_HIGHER_OR_EQUAL, types other than RAW and JPEG get a null thumbnail
        // path, and all others get a generated thumbnail, with the callback invoked at the end of
        // createThumbnailAndUpdateDTO.
        if (dto == null || error != FlashCoreError.SUCCESS) {
            CoreLog.w(TAG, "Failed to update dto on data retrieved : " + dto + " PtpObjectDataDTO, error:" + error);
            callback.callback(null, error);
            return;
        }
        PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(dto);
        if (ptpObjectDTO == null) {
            CoreLog.w(TAG, "Failed to update dto on data retrieved, no such objectDTO with Ref:" + dto.getObjectRef() + ".");
            callback.callback(null, FlashCoreError.NO_SUCH_OBJECT);
            return;
        }
        if (ptpObjectDTO.getThumbnailPath() != null && FileUtils.isFileExists(ptpObjectDTO.getThumbnailPath())) {
            // already has cached thumbnail
            onObjectChangedCallback(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_LEVEL_HIGHER_OR_EQUAL, ActionPriority.NORMAL, callback);
            return;
        }
        if (ptpObjectDTO.getObjectType() != FlashFileTypeMode.RAW.getType() &&
                ptpObjectDTO.getObjectType() != FlashFileTypeMode.JPEG.getType()) {
            CoreLog.w(TAG, "Unsupported object type:" + ptpObjectDTO);
            ptpObjectDTO.updateThumbnailPath(null);
            onObjectChangedCallback(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, ActionPriority.NORMAL, callback);
            return;
        }
        // Size comes from the downloaded file; a null size keeps the previous values, and the EXIF
        // fallback may overwrite them again.
        ImageUtil.ImageSize imageSize = ImageUtil.getImageSize(dto.getFilePath());
        if (imageSize != null) {
            ptpObjectDTO.updateSize(imageSize.getWidth(), imageSize.getHeight());
        }
        PtpCamera currentCamera = connectedCamera;
        createThumbnailAndUpdateDTO(ptpObjectDTO, currentCamera != null ? currentCamera.getCacheTag() : null, callback);
    }

    //-----------------------------------------DTO change & Sync to local cache-----------------------
    private void onObjectChanged(PtpObjectDTO ptpObjectDTO, ObjectCacheManager.ObjectDataSource source, ObjectCacheManager.CacheReplaceStrategy replaceStrategy, ActionPriority priority) {
        // Only data that came from the camera is written to the cache with the given strategy;
        // every change, whatever its source, becomes a CameraObjectChangedEvent.
        CoreLog.v(TAG, LogDisplayUtil.getSimpleObjectInfo(ptpObjectDTO) + " changed from " + source);
        if (source == ObjectCacheManager.ObjectDataSource.CAMERA) {
            ObjectCacheManager.cacheObject(ptpObjectDTO, replaceStrategy);
        }
        eventQueue.publishEvent(new CameraObjectChangedEvent(ptpObjectDTO, priority, source));
    }

    private void onObjectChangedCallback(PtpObjectDTO ptpObjectDTO, ObjectCacheManager.ObjectDataSource source, ObjectCacheManager.CacheReplaceStrategy replaceStrategy, ActionPriority priority, CameraOperationCallback callback) {
        // Callback twin of onObjectChanged: no event is published, the DTO is stamped CAMERA after
        // caching or CACHE for any other source, MEMORY included, and the callback always receives
        // SUCCESS.
        CoreLog.v(TAG, LogDisplayUtil.getSimpleObjectInfo(ptpObjectDTO) + " changed from " + source);
        if (source == ObjectCacheManager.ObjectDataSource.CAMERA) {
            ObjectCacheManager.cacheObject(ptpObjectDTO, replaceStrategy);
            ptpObjectDTO.updateSource(ObjectCacheManager.ObjectDataSource.CAMERA);
        } else {
            ptpObjectDTO.updateSource(ObjectCacheManager.ObjectDataSource.CACHE);
        }
        callback.callback(ptpObjectDTO, FlashCoreError.SUCCESS);
    }

    @Override
    public void onObjectDataRetrieved(PtpObjectDataDTO dto, FlashCoreError error) {
        // Event-based twin of onObjectLevel3RetrievedWithCallback with the same thumbnail
        // branches; a failure with a DTO becomes FailedToGetObjectDataEvent, a null DTO becomes
        // UnknownFailureEvent.
        if (dto == null || error != FlashCoreError.SUCCESS) {
            if (dto != null) {
                eventQueue.publishEvent(new FailedToGetObjectDataEvent(dto.getObjectRef(), error));
            } else {
                CoreLog.w(TAG, "Failed to update dto on data retrieved : " + "null PtpObjectDataDTO, error:" + error);
                eventQueue.publishEvent(new UnknownFailureEvent(error == null ? "unknown null Core error!" : error.toString()));
            }
            return;
        }
        PtpObjectDTO ptpObjectDTO = dtoContainer.updateDTO(dto);
        if (ptpObjectDTO == null) {
            CoreLog.w(TAG, "Failed to update dto on data retrieved, no such objectDTO with Ref:" + dto.getObjectRef() + ".");
            eventQueue.publishEvent(new FailedToGetObjectDataEvent(dto.getObjectRef(), FlashCoreError.NO_SUCH_OBJECT));
            return;
        }
        if (ptpObjectDTO.getThumbnailPath() != null && FileUtils.isFileExists(ptpObjectDTO.getThumbnailPath())) {
            // already has cached thumbnail
            onObjectChanged(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_LEVEL_HIGHER_OR_EQUAL, ActionPriority.NORMAL);
            return;
        }
        if (ptpObjectDTO.getObjectType() != FlashFileTypeMode.RAW.getType() &&
                ptpObjectDTO.getObjectType() != FlashFileTypeMode.JPEG.getType()) {
            CoreLog.w(TAG, "Unsupported object type:" + ptpObjectDTO);
            ptpObjectDTO.updateThumbnailPath(null);
            onObjectChanged(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, ActionPriority.NORMAL);
            return;
        }
        ImageUtil.ImageSize imageSize = ImageUtil.getImageSize(dto.getFilePath());
        if (imageSize != null) {
            ptpObjectDTO.updateSize(imageSize.getWidth(), imageSize.getHeight());
        }
        PtpCamera currentCamera = connectedCamera;
        createThumbnailAndUpdateDTO(ptpObjectDTO, currentCamera != null ? currentCamera.getCacheTag() : null, null);
    }

    /**
     * These listener callbacks are empty here, so execution failures, property descriptions and
     * property values reported by the camera have no effect in this manager.
     */
    @Override
    public void executeFailed(PtpExecutable executable) {

    }

    @Override
    public void onPropertyDescChanged(int property, int[] values) {

    }

    @Override
    public void onDevicePropertyValueSet(int property, int value, int type) {

    }

    /**
     * Fallback thumbnail source: copies the EXIF size into the DTO, 0 for missing tags, takes the
     * embedded EXIF thumbnail, rotates it by the EXIF orientation and writes it at its own size.
     * Returns the written path, or null when there is no usable thumbnail or anything throws.
     */
    private String extractThumbnailFromExif(PtpObjectDTO ptpObjectDTO, String outputThumbnailPath) {
        String filePath;
        try {
            ExifInterface exifInterface = new ExifInterface(ptpObjectDTO.getOriginalPath());
            int width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            ptpObjectDTO.updateSize(width, height);

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Bitmap thumbnailBitmap = exifInterface.getThumbnailBitmap();
            thumbnailBitmap = ImageUtil.rotateBitmapByOrientation(orientation, thumbnailBitmap);
            if (null != thumbnailBitmap && thumbnailBitmap.getWidth() > 0 && thumbnailBitmap.getHeight() > 0) {
                FileResult result = ImageUtil.compressAndWriteToFileSync(thumbnailBitmap, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(),
                        80, outputThumbnailPath);
                if (result != null && result.success && result.outfile != null) {
                    try {
                        // A failed EXIF copy is only logged; the thumbnail file is still returned.
                        ImageUtil.copyImageExif(ptpObjectDTO.getOriginalPath(), result.outfile);
                    } catch (Exception e) {
                        CoreLog.w(TAG, "Failed to copy exif from original file to thumbnail file");
                    }
                    filePath = result.outfile;
                    return filePath;
                }
            }
        } catch (Exception e) {
            CoreLog.e(TAG, "Failed to extractThumbnailFromExif object:" + ptpObjectDTO.getKey(), e);
        }
        return null;
    }

    /**
     * Primary thumbnail source: decodes the whole original file, rotates it by the EXIF
     * orientation, using 0 degrees when EXIF cannot be read, and scales it through getResizedSize
     * with 360 as its size argument. Returns null when decoding or writing fails.
     */
    private String generateThumbnailFromOriginalImage(PtpObjectDTO ptpObjectDTO, String outputThumbnailPath) {
        String filePath;
        Bitmap originalBitmap = BitmapFactory.decodeFile(ptpObjectDTO.getOriginalPath());
        if (null != originalBitmap) {
            int rotateDegree = 0;
            try {
                ExifInterface exifInterface = new ExifInterface(ptpObjectDTO.getOriginalPath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                rotateDegree = ImageUtil.orientationToRotateDegree(orientation);
            } catch (Exception e) {
                CoreLog.w(TAG, "Failed to get orientation when generateThumbnailFromOriginalImage");
            }
            ImageUtil.ImageSize size = ImageUtil.getResizedSize(rotateDegree, originalBitmap.getWidth(), originalBitmap.getHeight(), 360);
            FileResult result = ImageUtil.compressAndWriteToFileSync(originalBitmap, rotateDegree, size.getWidth(), size.getHeight(),
                    80, outputThumbnailPath);
            if (result != null && result.success) {
                try {
                    ImageUtil.copyImageExif(ptpObjectDTO.getOriginalPath(), result.outfile);
                } catch (Exception e) {
                    CoreLog.w(TAG, "Failed to copy exif from original file to thumbnail file");
                }
                filePath = result.outfile;
                return filePath;
            }
        }
        return null;
    }

    private void createThumbnailAndUpdateDTO(PtpObjectDTO ptpObjectDTO, String cacheTag, CameraOperationCallback operationCallback) {
        String outputThumbnailPath = null;
        try {
            // Both thumbnail paths write to the same cache file for the object's key under
            // cacheTag, and EXIF extraction runs only when full decoding returned null.
            String pathForThumbnailCache = FilePathUtil.getPathForThumbnailCache(ptpObjectDTO.getKey(), FilePathUtil.FileExtension.JPG.getExtension(), cacheTag);
            outputThumbnailPath = generateThumbnailFromOriginalImage(ptpObjectDTO, pathForThumbnailCache);
            if (outputThumbnailPath == null) {
                outputThumbnailPath = extractThumbnailFromExif(ptpObjectDTO, pathForThumbnailCache);
            }
        } catch (Exception e) {
            CoreLog.w(TAG, "Failed to create thumbnail from original file.", new RuntimeException("Failed to create thumbnail."));
        }
        // Only a written thumbnail updates the DTO's path and adds the file's byte length to the
        // cache size recorded for cacheTag.
        if (outputThumbnailPath != null) {
            long currentThumbSize = new File(outputThumbnailPath).length();
            ptpObjectDTO.updateThumbnailPath(outputThumbnailPath);
            ObjectCacheManager.recordStorageCache(cacheTag, ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, currentThumbSize);
        }
        // With or without a thumbnail the DTO is cached and announced, through the callback when
        // one is given, otherwise as an event; exceptions from either are logged and do not
        // propagate to the caller.
        try {
            if (operationCallback != null) {
                onObjectChangedCallback(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, ActionPriority.NORMAL, operationCallback);
            } else {
                onObjectChanged(ptpObjectDTO, ObjectCacheManager.ObjectDataSource.CAMERA, ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST, ActionPriority.NORMAL);
            }
        } catch (Exception e) {
            CoreLog.e(TAG, "onObjectChange call back or publish event failed.", e);
        }
    }

    @Override
    public ICoreEvent getEvent() {
        // Returns the next queued event, whatever pollNextEvent gives on an empty queue; locking
        // the static queue serializes pollers across all instances.
        synchronized (eventQueue) {
            return eventQueue.pollNextEvent();
        }
    }

    private void setActiveStorage(SimpleStorageInfoDTO storageInfoDTO) {
        // Null clears the selection. ActiveStorageChangedEvent is published only when the id
        // actually changes, while the camera is always told the current id, 0 when none, and
        // ActiveStorageSetEvent is always published. Example: choosing the already active id 5
        // publishes only ActiveStorageSetEvent.
        synchronized (storageLock) {
            PtpCamera camera = connectedCamera;
            boolean changed = false;
            SimpleStorageInfoDTO oldStorage = null;
            if (storageInfoDTO != null) {
                if (null == activeStorage || storageInfoDTO.getMStorageId() != activeStorage.getMStorageId()) {
                    oldStorage = activeStorage;
                    activeStorage = storageInfoDTO;
                    changed = true;
                }
            } else {
                if (null != activeStorage) {
                    oldStorage = activeStorage;
                    activeStorage = null;
                    changed = true;
                }
            }
            if (changed) {
                eventQueue.publishEvent(new ActiveStorageChangedEvent(oldStorage, activeStorage));
            }
            if (null != camera) {
                camera.setActiveStorageId(activeStorage != null ? activeStorage.getMStorageId() : 0);
            }
            eventQueue.publishEvent(new ActiveStorageSetEvent(activeStorage));
        }
    }

    private FlashCoreError retrieveObjectInfoOrLevel1(long handle, ActionPriority priority, boolean preferRetrieveLevel1First) {
        PtpCamera currentCamera = connectedCamera;
        PtpDeviceInfoDTO cameraInfo = lastConnectedCameraInfo;
        if (cameraInfo == null || currentCamera == null) {
            return FlashCoreError.CAMERA_NOT_CREATED;
        }
        PtpObjectDTO cacheObjectDTO = ObjectCacheManager.getCachedObject(cameraInfo.getSerialNumber(), currentCamera.getEnableCache(), handle);
        // The cache is used only when cacheIsValid is true and the cached copy reaches level 1;
        // its data is then applied at once from the cache and SUCCESS is returned.
        if (cacheIsValid && cacheObjectDTO != null && cacheObjectDTO.getLevel().isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_1)) {
            PtpObjectDTO retrievedDTO = dtoContainer.updateDTO(cacheObjectDTO);
            onObjectChanged(retrievedDTO, ObjectCacheManager.ObjectDataSource.CACHE, ObjectCacheManager.CacheReplaceStrategy.DO_NOT_REPLACE, priority);
        } else {
            // Level 1 alone is requested only when both the caller prefers it and the camera
            // supports it; otherwise full object info is requested with the cached copy, possibly
            // null, as a candidate.
            if (preferRetrieveLevel1First && currentCamera.supportRetrieveLevel1First()) {
                return retrieveObjectLevel1(currentCamera, handle, priority);
            } else {
                return retrieveObjectInfo(currentCamera, handle, priority, cacheObjectDTO);
            }
        }
        return FlashCoreError.SUCCESS;
    }

    private FlashCoreError retrieveObjectInfo(PtpCamera camera, long objRef, ActionPriority priority, PtpObjectDTO cacheCandidate) {
        CoreLog.v(TAG, "Retrieving object info from CAMERA objectRef:" + objRef + " priority:" + priority);
        try {
            // A false return maps to CAMERA_NOT_ACTIVE, and a NullPointerException during the
            // request maps to CAMERA_NOT_CREATED.
            boolean result = camera.retrieveObjectInfo(objRef, priority, cacheCandidate);
            if (!result) {
                return FlashCoreError.CAMERA_NOT_ACTIVE;
            }
        } catch (NullPointerException e) {
            CoreLog.w(TAG, "NPE when retrieve object info objectRef:" + objRef + " priority:" + priority);
            return FlashCoreError.CAMERA_NOT_CREATED;
        }
        return FlashCoreError.SUCCESS;
    }

    private FlashCoreError retrieveObjectLevel1(PtpCamera camera, long objectRef, ActionPriority priority) {
        // Maps the camera's boolean to SUCCESS or CAMERA_NOT_ACTIVE; the data itself arrives later
        // through onObjectLevel1Retrieved.
        boolean result = camera.retrieveObjectLevel1(objectRef, priority);
        if (!result) {
            return FlashCoreError.CAMERA_NOT_ACTIVE;
        }
        return FlashCoreError.SUCCESS;
    }

    private void retrieveObjectLevel1Sync(long objectRef, ActionPriority priority, CameraOperationCallback operationCallback) {
        PtpCamera currentCamera = connectedCamera;
        PtpDeviceInfoDTO cameraInfo = lastConnectedCameraInfo;
        // Without a camera or device info the callback is answered at once with CAMERA_NOT_ACTIVE;
        // otherwise it is handed to the camera, which answers it later.
        if (cameraInfo == null || currentCamera == null) {
            operationCallback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
            return;
        }
        currentCamera.retrieveObjectLevel1Callback(objectRef, priority, operationCallback);
    }

    private FlashCoreError retrieveObjectLevel2(long objectRef, String objectHandle, int objectFormat, ActionPriority priority) {
        PtpCamera currentCamera = connectedCamera;
        PtpDeviceInfoDTO cameraInfo = lastConnectedCameraInfo;
        if (cameraInfo == null || currentCamera == null) {
            return FlashCoreError.CAMERA_NOT_CREATED;
        }
        boolean result = currentCamera.retrieveObjectLevel2(objectRef, objectHandle, objectFormat, priority);
        if (!result) {
            return FlashCoreError.CAMERA_NOT_ACTIVE;
        }
        return FlashCoreError.SUCCESS;
    }

    private void retrieveObjectLevel2Sync(long objectRef, String objectHandle, int objectFormat, ActionPriority priority, CameraOperationCallback operationCallback) {
        PtpCamera currentCamera = connectedCamera;
        PtpDeviceInfoDTO cameraInfo = lastConnectedCameraInfo;
        // Same guard as retrieveObjectLevel1Sync: the callback fires immediately with
        // CAMERA_NOT_ACTIVE, or is passed to the camera with the key and format.
        if (cameraInfo == null || currentCamera == null) {
            operationCallback.callback(null, FlashCoreError.CAMERA_NOT_ACTIVE);
            return;
        }
        currentCamera.retrieveObjectLevel2WithCallback(objectRef, objectHandle, objectFormat, priority, operationCallback);
    }

    private void retrieveObjectDataSync(long objectRef, long objectSize, String objectHandle,
                                        FlashFileTypeMode fileTypeMode, String extension, ActionPriority priority,
                                        CameraOperationCallback operationCallback) {
        PtpCamera currentCamera = connectedCamera;
        PtpDeviceInfoDTO cameraInfo = lastConnectedCameraInfo;
        if (cameraInfo == null || currentCamera == null) {
            operationCallback.callback(null, FlashCoreError.CAMERA_NOT_CREATED);
            return;
        }
        // A cached copy at level 3 or higher answers the callback immediately without publishing
        // an event; serving from the cache here depends only on the cached level. Otherwise the
        // camera downloads the data and answers the callback.
        PtpObjectDTO cacheObjectDTO = ObjectCacheManager.getCachedObject(cameraInfo.getSerialNumber(), currentCamera.getEnableCache(), objectRef);
        if (cacheObjectDTO != null && cacheObjectDTO.getLevel().getLevel() >= PtpObjectDTO.ObjectLevel.LEVEL_3.getLevel()) {
            CoreLog.v(TAG, "Retrieving data from cache. objectRef:" + objectRef);
            dtoContainer.updateDTO(cacheObjectDTO);
            CoreLog.v(TAG, LogDisplayUtil.getSimpleObjectInfo(cacheObjectDTO) + " changed from " + ObjectCacheManager.ObjectDataSource.CACHE);
            operationCallback.callback(cacheObjectDTO, FlashCoreError.SUCCESS);
        } else {
            CoreLog.v(TAG, "Retrieving data from CAMERA. objectRef:" + objectRef + " key:" + objectHandle);
            currentCamera.retrieveObjectLevel3WithCallback(objectRef, objectSize, objectHandle, fileTypeMode, extension, priority, operationCallback);
        }
    }

    private void setCameraBusy(boolean busy) {
        this.cameraBusy = busy;
    }

    private void setLockMethod(String methodName) {
        this.lockMethod = methodName;
    }

    private boolean acquireLock() {
        // Non-blocking try-lock that returns false at once when busy. It is not reentrant, so a
        // locked method that calls another locked method gets CAMERA_BUSY. The holder's name is
        // taken from a fixed frame of the current thread's stack trace, only for logs.
        synchronized (this) {
            if (!cameraBusy) {
                setLockMethod(Thread.currentThread().getStackTrace()[3].getMethodName());
                CoreLog.d(TAG, lockMethod + " is acquiring lock ");
                setCameraBusy(true);
                return true;
            }
            CoreLog.i(TAG, "Camera lock is acquired by method:" + lockMethod);
            return false;
        }
    }

    private void releaseLock() {
        // Clears the flag unconditionally, so it must only be called by the holder, as the
        // try/finally blocks above do after a successful acquireLock.
        synchronized (this) {
            CoreLog.d(TAG, lockMethod + " is releasing lock ");
            setLockMethod(null);
            setCameraBusy(false);
        }
    }
}
