package com.ixvebex.android.godson.core.services;

import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.BatchLoadObjectOrder;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.event.ICoreEvent;
import com.ixvebex.android.godson.core.ptp.PtpDevice;

import java.util.List;

/**
 * Interface of camera manager.
 */
public interface ICameraManager {
    /**
     * Gets an event from the event queue.
     */
    public ICoreEvent getEvent();

    /**
     * Starts a new camera and get basic information.
     *
     * @param ptpDevice The newly connected camera device.
     * @param userName   The user name to be assigned to this camera device.
     */
    public CameraOperationResult startCamera(PtpDevice ptpDevice, String userName);

    /**
     * Stops active camera and saves the cache data into database.
     */
    public CameraOperationResult stopCamera();

    /**
     * Gets currently active camera status. It returns CAMERA_ACTIVE if camera is active.
     * The property cameraBasicInfo is abandoned and will be null.
     */
    public CameraOperationResult getCameraStatus();

    /**
     * Clear cached data. It will be refreshed from camera.
     */
    public CameraOperationResult clearAllCachedData(String reason);

    /**
     * Clears cached data by tag.
     */
    public CameraOperationResult clearCacheByTag(String tagName);

    /**
     * Gets storage list from camera. The storage is refreshed from camera.
     */
    public CameraOperationResult refreshStorageList();

    /**
     * Sets active storage by id.
     */
    public CameraOperationResult setActiveStorageWithIdSync(int storageId);

    /**
     * Gets object list. It returns list in database including some files normally.
     * The files are not all in database. If such a list called at first time, all
     * files will be loaded from camera into database. After that, list appearing
     * in database is only a part of files. If you want to fetch all files, you should
     * force refresh them.
     *
     * @return Returns non-displayed list in CameraOperationResult.data.
     */
    public CameraOperationResult getObjectList();

    /**
     * Refresh objects in camera and merge into cache. Only basic information for these
     * objects will be refreshed. So after refresh, the object list in getObjectList() will
     * be different from cache previously.
     *
     * @param fileTypeMode The type of file in flash, image or video.
     * @param mode         Cache mode.
     * @return Returns non-displayed list in CameraOperationResult.data.
     */
    public CameraOperationResult refreshObjectList(FlashFileTypeMode fileTypeMode, ObjectListCacheMode mode);

    /**
     * Trigger a capture immediately.
     */
    public void triggerCapture();

    /**
     * Begins batched loading.
     */
    public void initialBatchLoad(List<Long> objectHandles, BatchLoadObjectOrder order);

    /**
     * Load all objects, in current list.
     */
    public void initialLoadAll(BatchLoadObjectOrder order);

    /**
     * Gets data of an object.
     */
    public void getObjectInfo(long objectHandle, ActionPriority actionPriority, CameraOperationCallback callback);

    /**
     * Gets full data of an object.
     */
    public void getObjectLevel1OnlySync(long objectHandle, ActionPriority priority, CameraOperationCallback internalCallback);

    /**
     * Same shape as getObjectLevel1OnlySync. It returns nothing and reports through
     * internalCallback, and handle names an object the same way objectHandle does elsewhere in
     * this interface.
     */
    public void getObjectLevel3OnlySync(long handle, FlashFileTypeMode fileTypeMode, ActionPriority priority, CameraOperationCallback internalCallback);

    /**
     * Returns nothing; the outcome is reported only through callback. The meaning of type is not
     * fixed by this interface.
     */
    public void getObjectThumbnail(long objectHandle, String destinationPath, int type, ActionPriority priority, CameraOperationCallback callback);

    /**
     * Returns nothing and takes no callback, so the caller gets no result from this call itself.
     */
    public void checkProtectionStatus(List<Long> handles, long lastUpdateTime);
}
