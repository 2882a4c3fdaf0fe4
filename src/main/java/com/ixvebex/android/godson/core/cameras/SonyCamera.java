/*
 * Drives a Sony camera over USB in one of two connection modes chosen when the session starts. In
 * MTP mode the Android MtpDevice is queried synchronously for storages, handles, object info,
 * thumbnails and file data. In PTP_USB mode most retrievals report empty results or immediate
 * success, and only the event checks are queued. openSession queues a mode check whose result
 * arrives in onCheckMTPModeSuccess; that call sets connectionMode, which every later retrieval
 * switches on, so it must happen first. Results go out through inherited on...Retrieved methods or
 * a supplied CameraOperationCallback, and thumbnails and imported originals are written under
 * getCacheTag's cache paths with their sizes recorded in ObjectCacheManager.
 */
package com.ixvebex.android.godson.core.cameras;

import android.mtp.MtpDeviceInfo;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;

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
import com.ixvebex.android.godson.core.infrastructure.CorePreferences;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.actions.sony.SonyCheckEventAction;
import com.ixvebex.android.godson.core.ptp.actions.sony.SonyCheckMTPModeAction;
import com.ixvebex.android.godson.core.ptp.actions.sony.SonyOpenSessionAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDevicePropDescCommand;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CRCCodeUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ImageUtil;
import com.ixvebex.android.godson.core.utils.VideoUtil;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SonyCamera extends PtpCamera {
    /**
     * Log tag passed to every CoreLog call in this class.
     */
    String TAG ="SonyCamera";

    /**
     * Replaced as a whole by onOperationCodesReceived; hasSupportForOperation answers by
     * membership in this set.
     */
    private Set<Integer> supportedOperations;

    /**
     * Extra property codes merged with the device-reported codes in onSessionOpened; as declared
     * the array is empty, so it adds nothing.
     */
    private final int[] vendorPropCodes = new int[]{
    };

    /**
     * Receives the union of device and vendor codes from onSessionOpened. The loop runs after the
     * addPropertyMapping calls, so its ptpToVirtualProperty check sees whatever those calls
     * registered.
     */
    private void onPropertyCodesReceived(Set<Integer> propertyCodes) {

        // Code 20493 gets a descriptor request here on its own, even though it is not one of the
        // codes mapped below.
        if (propertyCodes.contains(20493)) {
            enqueueAction(new PtpGetDevicePropDescCommand(this, 20493), ActionPriority.NORMAL);
        }

        CoreLog.d(TAG, "onPropertyCodesReceived");

        // virtual property id -> PTP device property code
        addPropertyMapping(2, 20487);
        addPropertyMapping(3, 20495);
        addPropertyMapping(4, 20485);
        addPropertyMapping(5, 20494);
        addPropertyMapping(6, 20481);
        addPropertyMapping(9, 20490);
        addPropertyMapping(11, 20491);
        addPropertyMapping(12, 20508);
        addPropertyMapping(16, 20496);

        // Only codes the device offered are queried, and only if mapped or internal. Example:
        // offered {20487, 20493, 99}: 20493 is queued above, 20487 is queued here, and 99 is
        // skipped unless it is internal. A mapped code the device never offered gets no request.
        for (Integer i : propertyCodes) {
            if (ptpToVirtualProperty.containsKey(i) || ptpInternalProperties.contains(i)) {
                enqueueAction(new PtpGetDevicePropDescCommand(this, i), ActionPriority.NORMAL);
            }
        }
    }

    /**
     * Only delegates; no device traffic happens until openSession.
     */
    public SonyCamera(PtpDevice device, ICamera.CameraListener listener_) {
        super(device, listener_);
        CoreLog.v(TAG, "Sony camera constructor end");
    }

    /**
     * Does not open a session directly; it queues the mode check at SYSTEM_TOP, and setup
     * continues in onCheckMTPModeSuccess with the detected ConnectionMode.
     */
    @Override
    public void openSession() {
        enqueueAction(new SonyCheckMTPModeAction(this), ActionPriority.SYSTEM_TOP);
        CoreLog.d(TAG, "Sony 相机闪传开始启动 SonyCamera.openSession()");
    }

    /**
     * The mode is stored before the switch because every retrieval method below branches on
     * connectionMode.
     */
    public void onCheckMTPModeSuccess(ConnectionMode mode) {
        this.connectionMode = mode;

        switch (connectionMode) {
            case MTP:
                // The order matters: connect first, then read device info from mtpDevice and hand
                // it to retrieveDeviceInfoCallback, and only then call onSessionOpened, which
                // reads the deviceInfo field to collect property codes.
                connectOnMtpMode();
                MtpDeviceInfo mtpDeviceInfo = mtpDevice.getDeviceInfo();
                PtpDeviceInfoDTO deviceInfo_ = new PtpDeviceInfoDTO(mtpDeviceInfo);
                retrieveDeviceInfoCallback(deviceInfo_);
                onSessionOpened();

                // disable cache manager in mtp mode.
                enableCache = false;
                break;
            case PTP_USB:
                // In PTP_USB the session is opened by a queued action, so onSessionOpened is not
                // called from here.
                enqueueAction(new SonyOpenSessionAction(this), ActionPriority.SYSTEM_TOP);
                break;
            case ERROR:
                // On ERROR the camera enters the ERROR state and no session is opened; any other
                // mode value matches no case and does nothing.
                this.setState(ICamera.CameraStateEnum.ERROR);
                break;
        }
    }

    public ConnectionMode getMode() {
        return connectionMode;
    }

    /**
     * Builds a set from deviceInfo's supported properties (when both deviceInfo and its array are
     * non-null) plus vendorPropCodes, so duplicates collapse. With no device info, only vendor
     * codes remain. Property handling runs before super.onSessionOpened.
     */
    @Override
    public void onSessionOpened() {
        CoreLog.v(TAG, "onSessionOpened called");
        Set<Integer> propertyCodeSet = new HashSet<>();
        if (deviceInfo != null){
            int[] propertyCodes = deviceInfo.getDevicePropertiesSupported();
            if (propertyCodes != null) {
                for (int code : propertyCodes) {
                    propertyCodeSet.add(code);
                }
            }
        }

        if (vendorPropCodes != null) {
            for (int propertyCode : vendorPropCodes) {
                propertyCodeSet.add(propertyCode);
            }
        }

        onPropertyCodesReceived(propertyCodeSet);
        super.onSessionOpened();
    }


    /**
     * Event polling is queued only in PTP_USB, at TOP_PRIORITY; in MTP or any other mode nothing
     * is queued.
     */
    @Override
    public void queueEventCheck() {
        if (connectionMode == ConnectionMode.PTP_USB) {
            enqueueAction(new SonyCheckEventAction(this), ActionPriority.TOP_PRIORITY);
        }
    }

    @Override
    public boolean retrieveStorageList() {
        // PTP_USB reports one fixed storage with id 0 and zero numeric fields, without asking the
        // camera.
        if (connectionMode == ConnectionMode.PTP_USB) {
            SimpleStorageInfoDTO dummy = new SimpleStorageInfoDTO(0, "内置存储", 0, 0, "内置存储器", "内置存储");
            onStorageListRetrieved(new SimpleStorageInfoDTO[]{dummy}, FlashCoreError.SUCCESS);
            return true;
        } else if (connectionMode == ConnectionMode.MTP) {
            // One DTO per storage id, in the order the device returns them. Each label is a fixed
            // prefix plus the loop index, not the storage id: the third id gets "卡2".
            List<SimpleStorageInfoDTO> storageInfoDTOs = new ArrayList<>();
            int[] storageIds = mtpDevice.getStorageIds();
            for (int i = 0; i < storageIds.length; i++) {
                MtpStorageInfo storageInfo = mtpDevice.getStorageInfo(storageIds[i]);
                SimpleStorageInfoDTO simple = new SimpleStorageInfoDTO(storageInfo, "卡" + i);
                storageInfoDTOs.add(simple);
            }
            onStorageListRetrieved(storageInfoDTOs.toArray(new SimpleStorageInfoDTO[0]), FlashCoreError.SUCCESS);
            return true;
        } else {
            // Any other mode still reports SUCCESS, with an empty storage list.
            onStorageListRetrieved(new SimpleStorageInfoDTO[0], FlashCoreError.SUCCESS);
            return true;
        }
    }

    @Override
    public boolean retrieveObjectHandlesOfType(int storage_id, FlashFileTypeMode type, ObjectListCacheMode cacheMode) {
        if (connectionMode == ConnectionMode.MTP) {
            int mtpFileFormat = getObjectFormatByFileType(type);
            int[] objectHandles = mtpDevice.getObjectHandles(storage_id, mtpFileFormat, 0);
            // A null array is treated as a broken connection: the MTP error is raised first, then
            // an empty list is reported with a failure code.
            if (objectHandles == null) {
                onMtpError("MTP设备读取异常", UsbPtpError.MTP_CONNECTION_CRASH);
                PtpObjectSimpleDTO[] dummy = new PtpObjectSimpleDTO[0];
                onObjectHandlesOfTypeRetrieved(storage_id, dummy, type, ObjectListCacheMode.STRICTLY, FlashCoreError.FAILED_TO_GET_OBJECT_HANDLES_FROM_SONY_CAMERA);
                return true;
            }
            int l = objectHandles.length;
            PtpObjectSimpleDTO[] objects = new PtpObjectSimpleDTO[l];
            for (int i = 0; i < l; i++) {
                // Each handle is merged into a long objectRef together with 0; the MTP retrievals
                // below recover the handle by taking the lower 32 bits of objectRef.
                objects[i] = new PtpObjectSimpleDTO(storage_id, ByteUtil.mergeTwoIntToLong(0, objectHandles[i]), mtpFileFormat);
            }
            onObjectHandlesOfTypeRetrieved(storage_id, objects, type, ObjectListCacheMode.STRICTLY, FlashCoreError.SUCCESS);
            return true;

        } else if(connectionMode == ConnectionMode.PTP_USB) {
            // PTP_USB reports an empty list with SUCCESS and does not contact the camera.
            PtpObjectSimpleDTO[] dummy = new PtpObjectSimpleDTO[0];
            onObjectHandlesOfTypeRetrieved(storage_id, dummy, type, ObjectListCacheMode.STRICTLY, FlashCoreError.SUCCESS);
            return true;
        }
        return true;
    }

    @Override
    public void onEventObjectAdded(int storageId, long objectHandle, int objectFormat) {
        // Adds no Sony-specific handling; kept as an explicit delegation to the base class.
        super.onEventObjectAdded(storageId, objectHandle, objectFormat);
    }



    @Override
    public boolean hasSupportForOperation(int operationCode) {
        CoreLog.d(TAG, "hasSupportForOperation");
        // Looks the code up in the set stored by onOperationCodesReceived.
        return supportedOperations.contains(operationCode);
    }






    @Override
    public boolean retrieveObjectInfo(long objectRef, ActionPriority priority, PtpObjectDTO previous) {
        if (connectionMode == ConnectionMode.PTP_USB) {
            return true;
        } else if (connectionMode == ConnectionMode.MTP) {
            // Recovers the 32-bit MTP handle from the lower half of objectRef.
            long handleLong = ByteUtil.getLower32Bits(objectRef);
            int handle = ByteUtil.longToUint32(handleLong);
            MtpObjectInfo mtpObjectInfo = mtpDevice.getObjectInfo(handle);

            // On a failed read, a DTO carrying only objectRef is reported with the failure code,
            // so listeners still get an answer for this ref.
            if (mtpObjectInfo == null) {
                PtpObjectInfoDTO fakeObjectInfoDTO = new PtpObjectInfoDTO(objectRef, null, 0);
                onObjectInfoRetrieved(fakeObjectInfoDTO, priority, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND);
                CoreLog.e(TAG, "Failed to read object info from mtp Device.");
                return true;
            } else {
                PtpObjectInfoDTO objectInfoDTO = new PtpObjectInfoDTO(mtpObjectInfo, objectRef);
                // The cached path lets a known object skip the thumbnail transfer; setFromCache
                // marks the DTO so receivers can tell.
                if (previous != null && previous.isTheSameObjectWith(objectInfoDTO)) {
                    CoreLog.v(TAG, "Retrieving(use cached) basic info success(" + objectInfoDTO.getObjectRef() + ", " + objectInfoDTO.getFilename() + ").");
                    objectInfoDTO.setFromCache(true);
                    objectInfoDTO.setOrientation(previous.getOrientation());
                    objectInfoDTO.setThumbnailPath(previous.getThumbnailPath());
                    onObjectInfoRetrieved(objectInfoDTO, priority, FlashCoreError.SUCCESS);
                    return true;
                }
                // With skipLevel2 set, the thumbnail path becomes an empty string and the device
                // is not asked for a thumbnail.
                if(!CorePreferences.skipLevel2){
                    byte[] thumbnail = mtpDevice.getThumbnail(mtpObjectInfo.getObjectHandle());
                    if (thumbnail == null) {
                        // A null thumbnail triggers a second info read to tell a missing thumbnail
                        // from a dead connection. The crash is raised only if that read also
                        // fails, and the thumbnail error is reported either way.
                        if (mtpDevice.getObjectInfo(mtpObjectInfo.getObjectHandle()) == null) {
                            onMtpError("MTP设备崩溃", UsbPtpError.MTP_CONNECTION_CRASH);
                        }
                        onObjectInfoRetrieved(new PtpObjectInfoDTO(objectRef, null, 0), priority, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND_THUMBNAIL_ERROR);
                        CoreLog.e(TAG, "Failed to read object thumbnail from mtp Device.");
                        return true;
                    } else {
                        // The thumbnail file is named by the DTO key but keeps the extension of
                        // the object's own filename.
                        String fileExtension = FilePathUtil.getExtensionFromFilename(mtpObjectInfo.getName());
                        String thumbnailPath = writeThumbnailDataToDisk(thumbnail, objectInfoDTO.getKey(), fileExtension);
                        objectInfoDTO.setThumbnailPath(thumbnailPath);
                    }
                }else{
                    objectInfoDTO.setThumbnailPath("");
                }
                onObjectInfoRetrieved(objectInfoDTO, priority, FlashCoreError.SUCCESS);
                return true;
            }
        }
        // Reached only when connectionMode is neither PTP_USB nor MTP; false tells the caller
        // nothing was reported.
        CoreLog.w(TAG, "Calling " + getClass().getSimpleName() + ".retrieveObjectInfo() " + "with mode:" + connectionMode + " failed. ");
        return false;
    }

    /**
     * Writes the bytes to the thumbnail cache path for key, extension and cache tag, then adds the
     * byte count to the THUMBNAIL_FILE record; an 8192-byte thumbnail adds 8192. Returns whatever
     * path ImageUtil reports.
     */
    private String writeThumbnailDataToDisk(byte[] thumbnail, String key, String extension) {
        long size = thumbnail.length;
        String thumbnailPath = ImageUtil.writeByteArrayToFile(
                thumbnail,
                FilePathUtil.getPathForThumbnailCache(key, extension, getCacheTag()), true);

        ObjectCacheManager.recordStorageCache(this.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, size);
        return thumbnailPath;
    }

    @Override
    public boolean retrieveObjectLevel1(long objectRef, ActionPriority priority) {
        if (connectionMode == ConnectionMode.PTP_USB) {
            return true;
        } else if (connectionMode == ConnectionMode.MTP) {
            long handleLong = ByteUtil.getLower32Bits(objectRef);
            int handle = ByteUtil.longToUint32(handleLong);
            MtpObjectInfo mtpObjectInfo = mtpDevice.getObjectInfo(handle);

            if (mtpObjectInfo == null) {
                CoreLog.e(TAG, "Failed to read object info from mtp Device.");
                PtpObjectLevel1DTO objectInfoDTO = new PtpObjectLevel1DTO(objectRef, false);
                onObjectLevel1Retrieved(objectInfoDTO, priority, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND);
                return true;
            } else {
                PtpObjectLevel1DTO level1DTO = new PtpObjectLevel1DTO(mtpObjectInfo, objectRef);
                onObjectLevel1Retrieved(level1DTO, priority, FlashCoreError.SUCCESS);
                return true;
            }

        }
        return false;
    }

    @Override
    public void retrieveObjectLevel1Callback(long objectRef, ActionPriority priority, CameraOperationCallback callback){
        if (connectionMode == ConnectionMode.PTP_USB) {
            callback.callback(null, FlashCoreError.SUCCESS);
        } else if (connectionMode == ConnectionMode.MTP) {
            long handleLong = ByteUtil.getLower32Bits(objectRef);
            int handle = ByteUtil.longToUint32(handleLong);
            MtpObjectInfo mtpObjectInfo = mtpDevice.getObjectInfo(handle);

            if (mtpObjectInfo == null) {
                CoreLog.e(TAG, "Failed to read object info from mtp Device.");
                PtpObjectInfoDTO info = new PtpObjectInfoDTO(objectRef, null, 0);
                PtpObjectLevel1DTO objectInfoDTO = new PtpObjectLevel1DTO(info);
                onObjectLevel1RetrievedWithCallback(objectInfoDTO, priority, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND, callback);
            } else {
                PtpObjectInfoDTO info = new PtpObjectInfoDTO(mtpObjectInfo, objectRef);
                PtpObjectLevel1DTO level1DTO = new PtpObjectLevel1DTO(info);
                onObjectLevel1RetrievedWithCallback(level1DTO, priority, FlashCoreError.SUCCESS, callback);
            }
        } else {
            callback.callback(null, FlashCoreError.UNKNOWN_USB_MODE);
        }
    }

    @Override
    public boolean checkProtectionStatus(long objectRef, long uploadBatchId, ActionPriority priority) {
        if (connectionMode == ConnectionMode.PTP_USB) {
            return false;
        } else if (connectionMode == ConnectionMode.MTP) {

        }
        return false;
    }


    @Override
    public boolean retrieveObjectLevel2(long objectRef, String key, int objectFormat, ActionPriority priority) {
        if (connectionMode == ConnectionMode.PTP_USB) {
            return true;
        } else if (connectionMode == ConnectionMode.MTP) {

            if(!CorePreferences.skipLevel2){
                int handle = ByteUtil.longToUint32(ByteUtil.getLower32Bits(objectRef));
                byte[] thumbnail = mtpDevice.getThumbnail(handle);
                String thumbnailPath;

                if (thumbnail == null) {
                    CoreLog.e(TAG, "Failed to read object thumbnail from mtp Device.");
                    PtpObjectLevel2DTO objectLevel2DTO = new PtpObjectLevel2DTO(objectRef,
                            1, null);
                    // Here the failure is reported before the crash probe, the reverse of the
                    // order in retrieveObjectInfo.
                    onObjectLevel2Retrieved(objectLevel2DTO, priority, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND_THUMBNAIL_ERROR);
                    if (mtpDevice.getObjectInfo(handle) == null) {
                        onMtpError("MTP设备崩溃", UsbPtpError.MTP_CONNECTION_CRASH);
                    }
                    return true;
                } else {
                    thumbnailPath = writeThumbnailDataToDisk(thumbnail, key, FilePathUtil.DEFAULT_EXTENSION);
                    PtpObjectLevel2DTO level2DTO = new PtpObjectLevel2DTO(objectRef, 1, thumbnailPath);
                    onObjectLevel2Retrieved(level2DTO, priority, FlashCoreError.SUCCESS);
                    return true;
                }
            }else{
                // With skipLevel2 set, the thumbnail path is null rather than the empty string
                // that retrieveObjectInfo uses, and SUCCESS is still reported.
                PtpObjectLevel2DTO level2DTO = new PtpObjectLevel2DTO(objectRef, 1, null);
                onObjectLevel2Retrieved(level2DTO, priority, FlashCoreError.SUCCESS);
                return true;
            }


        }
        return false;
    }

    @Override
    public void retrieveObjectLevel2WithCallback(long objectRef, String key, int objectFormat, ActionPriority priority, CameraOperationCallback callback) {
        if (connectionMode == ConnectionMode.PTP_USB) {
            callback.callback(null,FlashCoreError.SUCCESS);
        } else if (connectionMode == ConnectionMode.MTP) {
            if(!CorePreferences.skipLevel2){
                int handle = ByteUtil.longToUint32(ByteUtil.getLower32Bits(objectRef));
                byte[] thumbnail = mtpDevice.getThumbnail(handle);
                String thumbnailPath;
                if (thumbnail == null) {
                    CoreLog.e(TAG, "Failed to read object thumbnail from mtp Device.");
                    PtpObjectLevel2DTO objectLevel2DTO = new PtpObjectLevel2DTO(objectRef,
                            1, null);
                    onObjectLevel2RetrievedWithCallback(objectLevel2DTO, priority, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND_THUMBNAIL_ERROR, callback);
                    if (mtpDevice.getObjectInfo(handle) == null) {
                        onMtpError("MTP设备崩溃", UsbPtpError.MTP_CONNECTION_CRASH);
                    }
                    return;
                } else {
                    thumbnailPath = writeThumbnailDataToDisk(thumbnail, key, FilePathUtil.DEFAULT_EXTENSION);
                    PtpObjectLevel2DTO level2DTO = new PtpObjectLevel2DTO(objectRef, 1, thumbnailPath);
                    onObjectLevel2RetrievedWithCallback(level2DTO, priority, FlashCoreError.SUCCESS, callback);
                }
            }else {
                PtpObjectLevel2DTO level2DTO = new PtpObjectLevel2DTO(objectRef, 1, null);
                onObjectLevel2RetrievedWithCallback(level2DTO, priority, FlashCoreError.SUCCESS, callback);
            }
        } else {
            callback.callback(null, FlashCoreError.UNKNOWN_USB_MODE);
        }
    }

    @Override
    public void retrieveObjectLevel3WithCallback(long objectRef, long objectSize, String key, FlashFileTypeMode fileType, String extension, ActionPriority priority, CameraOperationCallback callback) {
        if (connectionMode == ConnectionMode.PTP_USB) {
            CoreLog.w(TAG, "It is illegal and meaningless to called retrieveObjectData() with SonyCamera in PTP_USB mode.");
            callback.callback(null, FlashCoreError.IMPOSSIBLE_SITUATION);
        } else if (connectionMode == ConnectionMode.MTP) {
            String filePath = FilePathUtil.getPathForOriginalCache(key, extension, this.getCacheTag());


            // importFile writes straight to filePath, so a failed transfer may leave a file there,
            // which the failure branch checks for.
            boolean isSuccess = mtpDevice.importFile(ByteUtil.longToUint32(objectRef), filePath);
            if (isSuccess) {
                // Stays 0 when CorePreferences.checkCRC64 is off, so a 0 checksum does not mean
                // the file was verified.
                long checksum = 0;

                if (CorePreferences.checkCRC64) {
                    checksum = CRCCodeUtil.crc64(filePath);
                }

                File imported = new File(filePath);
                // The on-disk length takes precedence over the reported size: objectSize 5000000
                // with a 4999000-byte file records 4999000. A missing or empty file falls back to
                // objectSize.
                long actualSize = objectSize;
                if (imported.exists() && imported.length() > 0) {
                    actualSize = imported.length();
                }

                PtpObjectDataDTO objectDataDTO = null;

                // Only videos get a duration string, which is empty when the duration is unknown;
                // other types pass null.
                if (fileType == FlashFileTypeMode.VIDEO) {

                    VideoUtil.VideoMeta videoMeta = VideoUtil.Companion.retrieveVideoMeta(filePath);
                    String prettyDuration = "";
                    if (videoMeta.getDurationMillis() != null) {
                        prettyDuration = VideoUtil.Companion.getVideoPrettyDurationString(videoMeta.getDurationMillis());
                    }

                    objectDataDTO = new PtpObjectDataDTO(key, objectRef, filePath, checksum, this.getSerialNumber(), prettyDuration);
                } else {
                    objectDataDTO = new PtpObjectDataDTO(key, objectRef, filePath, checksum, this.getSerialNumber(), null);
                }

                // The cache size is recorded before the callback, so receivers see the accounting
                // already updated.
                ObjectCacheManager.recordStorageCache(this.getCacheTag(),
                        ObjectCacheManager.StorageCacheRecordType.ORIGINAL_FILE, actualSize);

                onObjectLevel3RetrievedWithCallback(objectDataDTO, FlashCoreError.SUCCESS, callback);

            } else {
                // Failure triage: an existing target file yields FILE_ALREADY_EXIST. Otherwise a
                // write probe separates a storage problem from an MTP transfer failure.
                if (FileUtils.isFileExists(filePath)) {
                    File target = new File(filePath);
                    CoreLog.e(TAG, "MTP import file failed. file exist, ref:" + objectRef + ", size:" + objectSize + ", path:" + filePath + ", actual size:" + target.length());
                    onObjectLevel3RetrievedWithCallback(null, FlashCoreError.FILE_ALREADY_EXIST, callback);
                } else {
                    // probe whether the target path is writable
                    boolean fileWritable = FileIOUtils.writeFileFromString(filePath, "test");
                    // The probe file is deleted whether or not the write succeeded, so the path is
                    // left empty for a retry.
                    FileUtils.delete(filePath);
                    if (!fileWritable) {
                        CoreLog.e(TAG, "MTP import file failed. Write file test failed. ref:" + objectRef + ", size:" + objectSize + ", path:" + filePath);
                        onObjectLevel3RetrievedWithCallback(null, FlashCoreError.FAILED_TO_WRITE_FILE, callback);
                    } else {
                        CoreLog.e(TAG, "MTP import file failed. MTP ERROR. ref:" + objectRef + ", path:" + filePath);
                        onObjectLevel3RetrievedWithCallback(null, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_DATA_COMMAND, callback);
                    }
                }

            }
        } else {
            // Modes other than PTP_USB and MTP are answered with UNKNOWN_USB_MODE.
            CoreLog.w(TAG, "Calling " + getClass().getSimpleName() + ".retrieveObjectInfo() " + "with mode:" + connectionMode + " failed. ");
            callback.callback(null, FlashCoreError.UNKNOWN_USB_MODE);
        }
    }

    public void onObjectDataRetrieved(PtpObjectDataDTO objectData, FlashCoreError error) {
        // The listener is called on cameraListenerHandler's thread, and it is checked for null
        // when the posted task runs, not when it is posted.
        cameraListenerHandler.post(() -> {
            if (listener != null) {
                listener.onObjectDataRetrieved(objectData, error);
            }
        });
    }

    @Override
    protected void onOperationCodesReceived(Set<Integer> supported) {
        // Keeps the caller's set itself, not a copy, so later changes to it show up in
        // hasSupportForOperation.
        this.supportedOperations = supported;
    }

    @Override
    public Map<String, Object> toMappable() {
        // Extends the base class's map with the current connection mode under the key "mode".
        Map<String, Object> mapped = super.toMappable();
        mapped.put("mode", connectionMode);
        return mapped;
    }

    @Override
    public boolean supportRetrieveLevel1First() {
        // Always true, in every connection mode.
        return true;
    }
}
