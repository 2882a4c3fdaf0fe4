/*
 * Makes a USB mass-storage card reader act as a PtpCamera, reporting fixed model, serial and
 * version values instead of real device info. Requests are queued as card-reader actions on a
 * MassiveStorageWorker. onDeviceInitialized, onPartitionFound and onObjectFound fill three maps:
 * opened devices, storage id to partition, and pseudo object handle to file plus storage id. Later
 * requests look up these maps, so a handle resolves only after onObjectFound has recorded it.
 * Level 1, 2 and 3 reads go through their own actions, several other object operations throw
 * RuntimeException, and closeSession closes every recorded device.
 */
package com.ixvebex.android.godson.core.cameras;

import android.content.Context;

import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.dtos.PtpDeviceInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel1DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel2DTO;
import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.actions.cardreader.GetCardPartitionAsStorageAction;
import com.ixvebex.android.godson.core.ptp.actions.cardreader.RetrieveLevel1ForCardReaderAction;
import com.ixvebex.android.godson.core.ptp.actions.cardreader.RetrieveLevel2ForCardReaderWithCallbackAction;
import com.ixvebex.android.godson.core.ptp.actions.cardreader.RetrieveLevel3ForCardReaderAction;
import com.ixvebex.android.godson.core.ptp.actions.cardreader.RetrieveObjectHandlesOfTypeInCardAction;
import com.ixvebex.android.godson.core.ptp.usb.MassiveStorageWorker;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.Partition;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CardReader extends PtpCamera {

    private final String TAG = "CardReader";

    private static final String MODEL = "读卡器";
    private static final String SERIAL_NUMBER = "CARD_READER_DEFAULT_SN";
    private static final String DEVICE_VERSION = "0.0.0";

    /**
     * 弱引用，防止内存泄漏
     */
    private WeakReference<Context> contextRef = null;
    /**
     * 记录每个卡槽对应的卡
     */
    private final Map<Integer, Partition> storagePartitionMap = new HashMap<>();
    /**
     * Filled by onDeviceInitialized; being a set, a device added twice is stored once and closed
     * once in closeSession.
     */
    private final Set<UsbMassStorageDevice> allDevicesSet = new HashSet<>();

    private final PtpDevice ptpDevice;

    /**
     * Keys are the pseudo handles passed to onObjectFound; recording the same handle again
     * replaces the earlier file.
     */
    private final Map<Long, WrappedUsbFile> pseudoHandleToWrappedUsbFileMap = new HashMap<>();

    public CardReader(final PtpDevice device, CameraListener cameraListener, Context context) {
        super(device, cameraListener);
        this.ptpDevice = device;
        // The context is held weakly; if it has been collected, startup sets ERROR and
        // retrieveStorageList reports NO_SUCH_STORAGE.
        this.contextRef = new WeakReference<>(context);
        this.connectionMode = ConnectionMode.MASSIVE_STORAGE;
    }

    @Override
    public void startup() {
        setState(CameraStateEnum.STARTING);
        startListenerHandler();
        // A lost context sets ERROR, but execution goes on and the command worker below is still
        // started.
        if (contextRef.get() == null) {
            CoreLog.e(TAG, "Failed to start up card reader.");
            setState(CameraStateEnum.ERROR);
        }
        startCommandWorker();
    }

    @Override
    protected void startCommandWorker() {
        // Uses a mass-storage worker instead of the base one, given the same device and this
        // camera.
        commandWorker = new MassiveStorageWorker(this.ptpDevice, this);
        commandWorker.start();
    }

    @Override
    public void openSession() {
        // 这里尝试把手机设备和USB Host读卡器设备对上
        retrieveDeviceInfoCallback(new PtpDeviceInfoDTO(MODEL, SERIAL_NUMBER, DEVICE_VERSION));
        // Nothing is sent to the device; the session counts as open once the fixed device info
        // above has been reported.
        onSessionOpened();
    }

    @Override
    protected void closeSession() {
        // Each close failure is logged and skipped, so the remaining devices are still closed and
        // onSessionClosed still runs; the set itself is not cleared.
        for (UsbMassStorageDevice usbMassStorageDevice : allDevicesSet) {
            try {
                usbMassStorageDevice.close();
            } catch (Exception e) {
                CoreLog.w(TAG, "Failed to close UsbMassStorageDevice:" + usbMassStorageDevice, e);
            }
        }
        onSessionClosed();
    }

    public void setApplicationContext(final Context context) {
        // Replaces the weak reference, so the next retrieveStorageList uses this context.
        contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean retrieveStorageList() {
        // With no context, an empty storage list and NO_SUCH_STORAGE are reported at once, and
        // true is returned because the request was answered.
        if (contextRef == null || contextRef.get() == null) {
            onStorageListRetrieved(new SimpleStorageInfoDTO[0], FlashCoreError.NO_SUCH_STORAGE);
            return true;
        }

        GetCardPartitionAsStorageAction action = new GetCardPartitionAsStorageAction(this, contextRef.get());
        // Returns whether enqueueAction accepted the action.
        return enqueueAction(action, ActionPriority.SYSTEM_TOP);
    }

    public void onDeviceInitialized(final UsbMassStorageDevice usbMassStorageDevice) {
        allDevicesSet.add(usbMassStorageDevice);
    }

    public void onPartitionFound(final int storageId, final Partition partition) {
        // A second partition for the same storage id replaces the first.
        storagePartitionMap.put(storageId, partition);
    }

    @Override
    public void onStorageListRetrieved(SimpleStorageInfoDTO[] storageInfo, FlashCoreError error) {
        super.onStorageListRetrieved(storageInfo, error);
    }

    public void onObjectFound(final int storageId, final long pseudoObjectHandle, final UsbFile usbFile) {
        // Keeps the storage id with the file so a later level 1 request can pass both to its
        // action.
        pseudoHandleToWrappedUsbFileMap.put(pseudoObjectHandle, new WrappedUsbFile(usbFile, storageId));
    }

    /**
     * 获取指定存储中指定类型的全部对象
     * @param storageId 存储ID
     * @param fileTypeMode 文件类型
     * @param cacheMode 缓存模式
     */
    @Override
    public boolean retrieveObjectHandlesOfType(final int storageId, final FlashFileTypeMode fileTypeMode, final ObjectListCacheMode cacheMode) {
        // partition is null if onPartitionFound never recorded this storage id; it is passed to
        // the action unchanged.
        final Partition partition = storagePartitionMap.get(storageId);
        RetrieveObjectHandlesOfTypeInCardAction action =
                new RetrieveObjectHandlesOfTypeInCardAction(this, storageId, partition, fileTypeMode, cacheMode);
        // enqueueAction's result is not used; this method returns true in every case.
        enqueueAction(action, ActionPriority.TOP_PRIORITY);
        return true;
    }

    /**
     * 读取PTP文件Level1信息
     */
    @Override
    public boolean retrieveObjectLevel1(long objectRef, ActionPriority priority) {
        final WrappedUsbFile wrappedUsbFile = pseudoHandleToWrappedUsbFileMap.get(objectRef);
        // For an unknown handle, a Level1 DTO built with false is reported at once with SUCCESS as
        // the error, and the method returns false.
        if (wrappedUsbFile == null) {
            onObjectLevel1Retrieved(new PtpObjectLevel1DTO(objectRef, false), priority, FlashCoreError.SUCCESS);
            return false;
        }
        // Passes the storage id that was recorded together with the file.
        RetrieveLevel1ForCardReaderAction action = new RetrieveLevel1ForCardReaderAction(this, wrappedUsbFile.storageId, objectRef, wrappedUsbFile.file, priority);
        return enqueueAction(action, priority);
    }

    @Override
    public boolean checkProtectionStatus(long objectRef, long uploadBatchId, ActionPriority priority) {
        // This and the next three methods throw on every call, so callers must not use them with a
        // card reader.
        throw new RuntimeException("checkProtectionStatus is not support by CardReader");
    }

    @Override
    public boolean retrieveObjectInfo(long objectRef, ActionPriority priority, PtpObjectDTO cachedObject) {
        throw new RuntimeException("retrieveObjectInfo is not support by CardReader");
    }

    @Override
    public void retrieveObjectLevel1Callback(long objectRef, ActionPriority priority, CameraOperationCallback callback) {
        throw new RuntimeException("retrieveObjectLevel1Callback is not support by CardReader");
    }

    @Override
    public boolean retrieveObjectLevel2(long objectRef, String objectKey, int objectFormat, ActionPriority priority) {
        throw new RuntimeException("retrieveObjectLevel2 is not support by CardReader");
    }

    @Override
    public boolean supportRetrieveLevel1First() {
        return true;
    }

    @Override
    public void retrieveObjectLevel2WithCallback(long objectRef, String objectKey, int objectFormat, ActionPriority priority, CameraOperationCallback callback) {
        final WrappedUsbFile wrappedUsbFileFromMap = pseudoHandleToWrappedUsbFileMap.get(objectRef);
        // A missing entry or null file gets an empty Level2 DTO (size 0, null data) and
        // CARD_READER_USB_FILE_MAP_ERROR straight away, and no action is queued.
        if (wrappedUsbFileFromMap == null || wrappedUsbFileFromMap.file == null) {
            // 没查到对应的文件，直接返回错误
            callback.callback(new PtpObjectLevel2DTO(objectRef, 0, null), FlashCoreError.CARD_READER_USB_FILE_MAP_ERROR);
            return;
        }
        CoreLog.w(TAG, "It is highly recommended to retrieve directly to Level 3.");
        RetrieveLevel2ForCardReaderWithCallbackAction action = new RetrieveLevel2ForCardReaderWithCallbackAction(this, objectRef, wrappedUsbFileFromMap.file, priority, callback);
        enqueueAction(action, priority);
    }

    @Override
    public void retrieveObjectLevel3WithCallback(long objectRef, long size, String key, FlashFileTypeMode fileTypeMode, String extension, ActionPriority priority, CameraOperationCallback callback) {
        final WrappedUsbFile wrappedUsbFileFromMap = pseudoHandleToWrappedUsbFileMap.get(objectRef);
        // Same early error as for Level 2, but the DTO carries the key, the handle and this
        // reader's serial number.
        if (wrappedUsbFileFromMap == null || wrappedUsbFileFromMap.file == null) {
            // 没查到对应的文件，直接返回错误
            callback.callback(new PtpObjectDataDTO(key, objectRef, null, 0L, this.getSerialNumber(), null), FlashCoreError.CARD_READER_USB_FILE_MAP_ERROR);
            return;
        }
        // size, fileTypeMode and extension are not passed on; the action reads the file object
        // directly.
        RetrieveLevel3ForCardReaderAction action = new RetrieveLevel3ForCardReaderAction(this, objectRef, key, wrappedUsbFileFromMap.file, callback);
        enqueueAction(action, priority);
    }

    @Override
    protected void onOperationCodesReceived(Set<Integer> operationCodes){}

    private void getThumbnail() {
    }

    /**
     * No event check is queued for a card reader; this override does nothing.
     */
    @Override
    protected void queueEventCheck() {

    }

    /**
     * Pairs a file with the storage id it was found on, keyed by pseudo handle in
     * pseudoHandleToWrappedUsbFileMap.
     */
    private static class WrappedUsbFile {
        private final UsbFile file;
        private final int storageId;

        WrappedUsbFile(final UsbFile usbFile, final int storageId) {
            this.file = usbFile;
            this.storageId = storageId;
        }
    }
}
