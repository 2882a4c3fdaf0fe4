/*
 * Defines the contract shared by the camera classes. It covers lifecycle and transaction-id
 * control, requests that queue work on the device, and on-prefixed hooks through which results
 * come back. A separate CameraListener interface declares the events and results a camera reports
 * outward. In EosCamera and FujiCamera, requests returning boolean report whether work was queued,
 * while their callback variants return nothing and report through a CameraOperationCallback.
 * Nested types give device kinds with display labels, lifecycle states, virtual property ids that
 * device codes are mapped onto, and drive-lens constants.
 */
package com.ixvebex.android.godson.core.cameras;

import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.dtos.PtpDeviceInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel1DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel2DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectSimpleDTO;
import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;
import com.ixvebex.android.godson.core.ptp.PtpExecutable;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;

public interface ICamera {

    /**
     * Each kind carries a fixed display label. MTP_CAMERA and PTP_CAMERA share the same label, so
     * the label alone cannot tell them apart.
     */
    enum DeviceType {
        MTP_CAMERA("相机"),
        PTP_CAMERA("相机"),
        SONY_PTP_CAMERA("Sony相机"),
        CARD_READER("存储卡"),
        FTP_CAMERA("FTP");

        private final String displayText;

        DeviceType(String text) {
            displayText = text;
        }

        public String getDisplayText() {
            return displayText;
        }
    }
    enum CameraStateEnum {
        NOT_CREATED,
        INITIALIZING,
        STARTING,
        ACTIVE,
        STOPPING,
        STOPPED,
        ERROR,
        FATAL,
        PAUSE,
    }
    /**
     * The listener's object-list callback takes an extra DeviceType argument compared with the
     * camera's own onObjectHandlesOfTypeRetrieved. Each object-result callback carries a
     * FlashCoreError next to its DTO.
     */
    interface CameraListener {

        void onCameraStarted(ICamera camera);
        void onCameraStopped(ICamera camera);
        void onCameraInfoRetrieve(PtpDeviceInfoDTO deviceInfo);
        void onError(String cacheTag, ICamera camera, UsbPtpError error);
        void onCameraStateChanged(CameraStateEnum previousState, CameraStateEnum newState);

        void onEventObjectAdded(PtpObjectSimpleDTO object);
        void onEventObjectRemoved(long objectHandle);
        void onEventObjectRating(long objectHandle);
        void executeFailed(PtpExecutable executable);
        void onAllStorageRetrieved(SimpleStorageInfoDTO[] storages, FlashCoreError error);
        void onDevicePropertyValueSet(int propertyCode, int value, int errorCode);
        void onPropertyDescChanged(int ptpPropertyCode, int[] availableValues);
        void onCheckProtectionStatus(long objectHandle, Boolean protectionStatus, long uploadBatchId, FlashCoreError error);

        void onObjectInfoRetrieved(PtpObjectInfoDTO dto, ActionPriority priority, FlashCoreError error);
        void onObjectLevel1Retrieved(PtpObjectLevel1DTO dto, ActionPriority priority, FlashCoreError error);
        void onObjectLevel2Retrieved(PtpObjectLevel2DTO dto, ActionPriority priority, FlashCoreError error);
        void onObjectLevel1RetrievedWithCallback(PtpObjectLevel1DTO dto, ActionPriority priority, FlashCoreError error, CameraOperationCallback callback);
        void onObjectLevel2RetrievedWithCallback(PtpObjectLevel2DTO dto, ActionPriority priority, FlashCoreError error, CameraOperationCallback callback);

        void onObjectDataRetrieved(PtpObjectDataDTO dto, FlashCoreError error);
        void onObjectLevel3RetrievedWithCallback(PtpObjectDataDTO dto, FlashCoreError error, CameraOperationCallback callback);
        void onObjectHandlesOfTypeRetrieved(int storageId, PtpObjectSimpleDTO[] objectHandles,
                                            FlashFileTypeMode fileType, DeviceType deviceType, ObjectListCacheMode cacheMode, FlashCoreError error);
    }

    void startup();
    void shutdown();
    void shutdownWithError(UsbPtpError errorType);
    String getCacheTag();

    void reset();
    int getProductId();
    int getVendorId();

    int nextTransactionId();
    int currentTransactionId();
    void resetTransactionId();
    void busyCallback(PtpExecutable executable, boolean isBusy);

    void setDevicePropertyValue();
    void setDevicePropertyValueCallback(int propertyCode, int value, int errorCode);

    /**
     * In EosCamera and FujiCamera, this returns whether the storage action was queued, not whether
     * any storages were found.
     */
    boolean retrieveStorageList();
    void triggerCapture(int mode);
    boolean retrieveObjectHandlesOfType(int storageId, FlashFileTypeMode fileType, ObjectListCacheMode cacheMode);

    /**
     * These on-prefixed methods are the camera-side hooks for results. EosCamera extends
     * onObjectHandlesOfTypeRetrieved to remember listings received over PTP/IP.
     */
    void onStorageListRetrieved(SimpleStorageInfoDTO[] storageInfos, FlashCoreError coreError);
    void onObjectHandlesOfTypeRetrieved(int storageId, PtpObjectSimpleDTO[] objectHandles,
                                        FlashFileTypeMode fileType, ObjectListCacheMode cacheMode, FlashCoreError error);
    void onProtectionStatusChecked(long objectHandle, Boolean protectionStatus, long uploadBatchId, FlashCoreError error);

    void onObjectInfoRetrieved(PtpObjectInfoDTO dto, ActionPriority priority, FlashCoreError error);
    void onObjectLevel1Retrieved(PtpObjectLevel1DTO dto, ActionPriority priority, FlashCoreError error);
    void onObjectLevel2Retrieved(PtpObjectLevel2DTO dto, ActionPriority priority, FlashCoreError error);
    void onObjectLevel1RetrievedWithCallback(PtpObjectLevel1DTO dto, ActionPriority priority, FlashCoreError error, CameraOperationCallback callback);
    void onObjectLevel2RetrievedWithCallback(PtpObjectLevel2DTO dto, ActionPriority priority, FlashCoreError error, CameraOperationCallback callback);
    void onObjectLevel3RetrievedWithCallback(PtpObjectDataDTO dto, FlashCoreError error, CameraOperationCallback callback);
    /**
     * The boolean requests report whether their action was queued. The Callback and WithCallback
     * variants return nothing; in EosCamera and FujiCamera they answer the callback with null and
     * CAMERA_NOT_ACTIVE when queueing fails. The level-3 request takes a content size and an
     * extension hint that the level-1 and level-2 requests do not.
     */
    boolean retrieveObjectInfo(long objectHandle, ActionPriority priority, PtpObjectDTO dto);
    boolean retrieveObjectLevel1(long id, ActionPriority priority);
    void retrieveObjectLevel1Callback(long id, ActionPriority priority, CameraOperationCallback callback);
    boolean checkProtectionStatus(long objectHandle, long uploadBatchId, ActionPriority priority);
    boolean retrieveObjectLevel2(long objectHandle, String cacheKey, int format, ActionPriority priority);
    void retrieveObjectLevel2WithCallback(long objectHandle, String cacheKey, int format, ActionPriority priority, final CameraOperationCallback callback);
    void retrieveObjectLevel3WithCallback(long objectHandle, long contentSize, String cacheKey,
                                          FlashFileTypeMode mode, String extensionHint, ActionPriority priority, final CameraOperationCallback callback);
    /**
     * EosCamera and FujiCamera both return true.
     */
    boolean supportRetrieveLevel1First();
    PtpDeviceInfoDTO getDeviceInfo();

    CameraStateEnum getState();
    /**
     * These are virtual property ids numbered 1 to 16 (0x0001 to 0x0010), with no link to any
     * device's own codes. EosCamera maps eleven of them onto device property codes through
     * addPropertyMapping and leaves BatteryLevel, FocusMeteringMode, CurrentFocusPoint,
     * CurrentExposureIndicator and FocusPoints unmapped.
     */
    interface Property {
        int ShutterSpeed = 0x0001;
        int ApertureValue = 0x0002;
        int IsoSpeed = 0x0003;
        int Whitebalance = 0x0004;

        int ShootingMode = 0x0005;
        int BatteryLevel = 0x0006;
        int AvailableShots = 0x0007;
        int ColorTemperature = 0x0008;

        int FocusMode = 0x0009;
        int PictureStyle = 0x000a;
        int ExposureMeteringMode = 0x000b;
        int FocusMeteringMode = 0x000c;

        int CurrentFocusPoint = 0x000d;

        int CurrentExposureIndicator = 0x000e;
        int FocusPoints = 0x000f;
        int ExposureCompensation = 0x0010;
    }

    /**
     * The names share values in pairs: Near and Soft are both 1, Far and Medium are both 2, and
     * only Hard is 3. A value on its own cannot tell which name of a pair was meant.
     */
    class DriveLens {
        public static final int Near = 1;
        public static final int Soft = 1;

        public static final int Far = 2;
        public static final int Medium = 2;
        public static final int Hard = 3;
    }

    String getVendorName();
    String getProductName();
    String getDeviceName();
}
