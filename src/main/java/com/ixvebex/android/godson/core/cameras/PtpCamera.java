/*
 * Base class for a camera reached over PTP, by USB or by IP, sitting between a command worker that
 * talks to the device and a CameraListener that receives results. The lifecycle runs from startup,
 * which sets STARTING, creates a dedicated Looper thread for listener callbacks and then starts a
 * worker chosen by device type, through onSessionOpened, which sets ACTIVE. It ends with shutdown
 * or an error path that stops the worker, closes the device and quits the looper. Requests become
 * commands pushed through enqueueAction, which admits them only in states that allow them. The
 * worker reports back through the callback methods, which cache values and repost each result onto
 * the listener thread, so listener calls arrive in order on one thread. Device property codes are
 * translated to the program's own codes through two mirrored maps filled by addPropertyMapping,
 * and subclasses supply object retrieval, event checks and handling of operation codes.
 */
package com.ixvebex.android.godson.core.cameras;

import android.mtp.MtpDevice;
import android.mtp.MtpEvent;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.dtos.IMappable;
import com.ixvebex.android.godson.core.dtos.PtpDeviceInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpDevicePropDescDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel1DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel2DTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectSimpleDTO;
import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;
import com.ixvebex.android.godson.core.infrastructure.CorePreferences;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorker;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorkerListener;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.PtpExecutable;
import com.ixvebex.android.godson.core.ptp.PtpPropertyHelper;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.actions.compatible.CompatibleOpenSessionAction;
import com.ixvebex.android.godson.core.ptp.actions.eos.EosOpenSessionAction;
import com.ixvebex.android.godson.core.ptp.actions.nikon.NikonOpenSessionAction;
import com.ixvebex.android.godson.core.ptp.actions.sony.SonyCheckMTPModeAction;
import com.ixvebex.android.godson.core.ptp.actions.sony.SonyOpenSessionAction;
import com.ixvebex.android.godson.core.ptp.commands.GetObjectHandlesCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpCloseSessionCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDeviceInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDevicePropDescCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpOpenSessionCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpResetDeviceCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpSetDevicePropValueCommand;
import com.ixvebex.android.godson.core.ptp.commands.eos.EosTakePictureCommand;
import com.ixvebex.android.godson.core.ptp.commands.nikon.NikonChangeApplicationMode;
import com.ixvebex.android.godson.core.ptp.ip.AtPtpIpDevice;
import com.ixvebex.android.godson.core.ptp.ip.CameraCommandWorkerForIp;
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice;
import com.ixvebex.android.godson.core.ptp.usb.CameraCommandAsyncWorker;
import com.ixvebex.android.godson.core.ptp.usb.CameraCommandSyncWorker;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ThreadUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements ICamera for callers, CameraCommandWorkerListener so the worker can report back, and
 * IMappable for a plain key/value summary; subclasses must provide object retrieval, protection
 * checks, event checks and handling of operation codes.
 */
public abstract class PtpCamera implements ICamera, CameraCommandWorkerListener, IMappable {
    /**
     * Returned by getDeviceVersion until device info has been received.
     */
    private static final String UNKNOWN_DEVICE_VERSION = "UNKNOWN_DEVICE_VERSION";
    /**
     * queue an event check every n executed actions
     */
    private final static int EVENT_CHECK_MAX_ENQUEUE_INTERVAL = 10;
    private static final String TAG = PtpCamera.class.getSimpleName();

    /**
     * Transport to the camera; its concrete subtype decides which command worker
     * startCommandWorker creates, and it is closed when the session closes.
     */
    private final PtpDevice ptpDevice;
    protected boolean enableCache = true;
    /**
     * Maps the program's own property codes to device PTP property codes; addPropertyMapping keeps
     * it in step with ptpToVirtualProperty.
     */
    protected final Map<Integer, Integer> virtualToPtpProperty = new HashMap<>();
    /**
     * connection mode detected for the camera
     */
    public enum ConnectionMode {
        /**
         * Each mode carries a fixed integer exposed through getValue, with ERROR as -1, apart from
         * the real modes 0 to 3.
         */
        MTP(0),
        PTP_USB(1),
        MASSIVE_STORAGE(2),
        PTP_IP(3),
        ERROR(-1);

        private final int value;

        ConnectionMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }
    /**
     * Never assigned in this class; read to gate IP-specific behaviour in shutdown and
     * setApplicationMode and the device type chosen in onObjectHandlesOfTypeRetrieved.
     */
    protected ConnectionMode connectionMode;

    /**
     * Reverse of virtualToPtpProperty, keyed by device PTP code; callbacks use it to decide
     * whether a device property is forwarded to the listener at all.
     */
    protected final Map<Integer, Integer> ptpToVirtualProperty = new HashMap<>();
    /**
     * Latest description per device PTP property code, replaced on each
     * retrieveDevicePropDescCallback.
     */
    protected final Map<Integer, PtpDevicePropDescDTO> ptpPropertyDesc = new HashMap<>();
    /**
     * Raw current values keyed by device PTP code, written on the calling thread for every pos 0
     * property callback, mapped or not.
     */
    protected final Map<Integer, Integer> ptpProperties = new HashMap<>();
    /**
     * Current values keyed by the program's property code; written only from the listener handler
     * thread, so it can lag behind ptpProperties.
     */
    protected final Map<Integer, Integer> properties = new HashMap<>();
    protected ICamera.CameraListener listener;
    protected boolean liveViewSupported;
    protected MtpDevice mtpDevice;
    /**
     * Handler on the dedicated thread from startListenerHandler; every listener notification goes
     * through it, and startup blocks until it exists so callbacks posting to it find it.
     */
    protected Handler cameraListenerHandler;
    /**
     * Null when the device is neither USB nor IP; pause, resume and the enqueue paths call it
     * directly.
     */
    protected CameraCommandWorker commandWorker;
    protected PtpDeviceInfoDTO deviceInfo;
    /**
     * Descriptions keyed by the program's property code, filled on the listener thread by
     * onPropertyDescChanged.
     */
    private final Map<Integer, int[]> propertyDescriptions = new HashMap<>();
    /**
     * Operation codes checked by hasSupportForOperation and setApplicationMode; this class never
     * adds to it, so it stays empty unless a subclass fills it.
     */
    protected Set<Integer> supportedOperations = new HashSet<>();

    private ICamera.CameraStateEnum state;
    /**
     * Counter behind nextTransactionId; starts at 0 and is set back to 0 by resetTransactionId.
     */
    private int transactionId;
    private int activeStorageId;
    /**
     * Counts executed actions so that an event check is queued on every tenth one, see
     * onOneExecutableExecuted.
     */
    private int activeStateEnqueueCounter = 0;
    private Thread handlerThread;
    /**
     * Set by updateCacheTag; null until then.
     */
    private String cacheTag = null;

    /**
     * Setting INITIALIZING here already calls listener.onCameraStateChanged(null, INITIALIZING)
     * synchronously, so the listener passed in must not be null.
     */
    public PtpCamera(final PtpDevice delegate, final ICamera.CameraListener listener) {
        ptpDevice = delegate;
        this.listener = listener;
        setState(ICamera.CameraStateEnum.INITIALIZING);
    }

    @Override
    public void startup() {
        // Order matters: the state must be STARTING before the worker runs so enqueueAction admits
        // the session-opening commands, and the handler must exist before the worker starts so
        // callbacks that post to it find it.
        setState(ICamera.CameraStateEnum.STARTING);
        startListenerHandler();
        startCommandWorker();
    }

    @Override
    public void shutdown() {
        CoreLog.i(TAG, "shutdown ...");
        setState(ICamera.CameraStateEnum.STOPPING);
        // For IP connections the device is closed up front; onSessionClosed then stops the worker
        // and closes the device for every connection type.
        if (connectionMode == ConnectionMode.PTP_IP) {
            ptpDevice.closeAndDestroy();
        }
        // The state stays STOPPING across closeSession, during which enqueueAction accepts only
        // PtpCloseSessionCommand; subclasses can override closeSession to send such a command.
        closeSession();
        // STOPPED, like ERROR, is a state in which enqueueAction rejects every command.
        setState(ICamera.CameraStateEnum.STOPPED);
    }

    @Override
    public void shutdownWithError(UsbPtpError error) {
        CoreLog.i(TAG, "shutdown with error..." + error);
        // Unlike shutdown the device is not closed first and the state ends at ERROR rather than
        // STOPPED.
        setState(ICamera.CameraStateEnum.ERROR);
        closeSession();
    }

    protected void closeSession() {
        // The base behaviour sends nothing to the camera; it only tears down the worker, the
        // device and the listener thread.
        onSessionClosed();
    }

    public void updateCacheTag(String cacheTag) {
        // The directories are prepared for the tag on every call, even when the tag is unchanged.
        this.cacheTag = cacheTag;
        FilePathUtil.prepareDirectoriesForCacheTag(cacheTag);
    }

    @Override
    public String getCacheTag() {
        return cacheTag;
    }

    public void connectOnMtpMode() {
        // Keeps the MtpDevice returned by the transport; the event reader thread started by
        // setDevicePropertyValueCallback reads events from it, so this has to run before that
        // thread starts.
        mtpDevice = ptpDevice.switchToMtp();
    }

    public void pause() {
        // Requires startup to have created the worker; pausing and resuming are left entirely to
        // the worker.
        commandWorker.pauseWorker();
    }

    public void resume() {
        commandWorker.resumeWorker();
    }

    protected void startCommandWorker() {
        // USB devices get an async or a sync worker depending on CorePreferences.useAsyncWorker,
        // IP devices get the IP worker; any other type leaves commandWorker null and starts
        // nothing.
        if (ptpDevice instanceof AtPtpUsbDevice) {
            if (CorePreferences.useAsyncWorker) {
                commandWorker = new CameraCommandAsyncWorker(ptpDevice, this);
            } else {
                commandWorker = new CameraCommandSyncWorker(ptpDevice, this);
            }
        } else if (ptpDevice instanceof AtPtpIpDevice) {
            commandWorker = new CameraCommandWorkerForIp(ptpDevice, this);
        } else {
            commandWorker = null;
            CoreLog.e(TAG, "Unknown Type of ptpDevice." + ptpDevice);
        }
        if (commandWorker != null)
            commandWorker.start();
    }

    protected void startListenerHandler() {

        // Handshake object: the caller waits on it until the new thread has created its Looper and
        // Handler.
        Object startedLock = new Object();
        handlerThread = new Thread(() -> {
            synchronized (startedLock) {
                // Looper.prepare and the Handler creation happen inside the lock, so the caller,
                // which checks the field under the same lock, either already sees it set or is
                // waiting when notify fires.
                Looper.prepare();
                cameraListenerHandler = new Handler(Looper.myLooper());
                startedLock.notify();
            }
            //noinspection InfiniteLoopStatement
            while (true) {
                try {
                    // Looper.loop returns only after the looper is quit, which onSessionClosed
                    // does via quitSafely; the thread then ends.
                    Looper.loop();
                    CoreLog.i(TAG, "Camera listener handler loop end!");
                    return;
                } catch (Exception e) {
                    // An exception thrown by a posted message escapes Looper.loop; it is logged
                    // and the loop is re-entered on the same looper, so later queued callbacks
                    // still run.
                    CoreLog.e(TAG, ("Main(" + ThreadUtil.isRunningOnMainThread() + ") Exception:" + e.getClass().getSimpleName() + " occur while handle listener message"), e);
                }
            }
        });
        handlerThread.start();
        synchronized (startedLock) {
            // The while re-checks the handler field, so a spurious wakeup cannot let the caller
            // continue before the handler is set, and an early notify just means no wait is
            // needed.
            try {
                while (cameraListenerHandler == null) startedLock.wait();
            } catch (InterruptedException e) {
                CoreLog.e(TAG, "Failed to wait for camera listener handler fully started.", e);
            }
        }
    }

    @Override
    public void triggerCapture(final int storageId) {
        // Goes through enqueueAction at top priority, so it runs only while ACTIVE and is
        // otherwise dropped with a log entry.
        enqueueAction(new EosTakePictureCommand(this), ActionPriority.TOP_PRIORITY);
    }

    public int getVendorId() {
        return ptpDevice.getVendorId();
    }

    public String getVendorName() {
        // Before device info arrives the transport's own vendor name is used; afterwards the
        // manufacturer reported by the camera.
        return deviceInfo != null ? deviceInfo.getManufacture() : ptpDevice.getVendorName();
    }

    public int getProductId() {
        return ptpDevice.getProductId();
    }

    public String getSerialNumber() {
        // Unlike the other getters there is no transport fallback, so this is null until device
        // info arrives.
        return deviceInfo != null ? deviceInfo.getSerialNumber() : null;
    }

    public String getProductName() {
        return deviceInfo != null ? deviceInfo.getModel() : ptpDevice.getProductName();
    }

    public String getDeviceVersion() {
        return deviceInfo != null ? deviceInfo.getDeviceVersion() : UNKNOWN_DEVICE_VERSION;
    }

    public String getDeviceName() {
        // Returns an empty string rather than the transport's product name when device info is
        // missing, unlike getProductName.
        return deviceInfo != null ? deviceInfo.getModel() : "";
    }

    public PtpDeviceInfoDTO getDeviceInfo() {
        return deviceInfo;
    }

    public boolean getEnableCache() {
        return enableCache;
    }

    @Override
    public ICamera.CameraStateEnum getState() {
        return state;
    }

    protected void setState(ICamera.CameraStateEnum state) {
        // Setting the same state again does nothing; otherwise the listener is told old and new
        // state synchronously on the calling thread before the field changes, so getState inside
        // that callback still returns the old state.
        if (this.state != state) {
            listener.onCameraStateChanged(this.state, state);
            CoreLog.i(TAG, "camera state change " + this.state + " => " + state);
            this.state = state;
        }
    }

    @Override
    public int nextTransactionId() {
        // Post-increment: returns the current value and then advances, so after a reset the ids
        // handed out are 0, 1, 2, and currentTransactionId already shows the next one.
        return transactionId++;
    }

    @Override
    public int currentTransactionId() {
        return transactionId;
    }

    @Override
    public void resetTransactionId() {
        transactionId = 0;
    }


    public void onSessionOpened() {
        CoreLog.d("CameraEvent", "PtpCamera onSessionOpened");
        // ACTIVE is set first so commands the listener enqueues from onCameraStarted are accepted;
        // the start notice itself runs on the listener thread.
        setState(ICamera.CameraStateEnum.ACTIVE);
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.onCameraStarted(PtpCamera.this);
        });
    }

    public void onDeviceReset() {
        CoreLog.i(TAG, "Device is reset.");
    }

    public void onSessionClosed() {
        // The null checks cover a worker that was never created.
        if (commandWorker != null)
            commandWorker.stopWorker();
        if (ptpDevice != null)
            ptpDevice.closeAndDestroy();
        // Posted after any earlier error notice, so a listener sees onError before
        // onCameraStopped; the looper is quit only after the stop notice, letting callbacks
        // already queued run first, and only when a listener is set.
        cameraListenerHandler.post(() -> {
            if (listener != null) {
                listener.onCameraStopped(PtpCamera.this);
                cameraListenerHandler.getLooper().quitSafely();
            }
        });
    }

    @Override
    public void busyCallback(final PtpExecutable action, final boolean requeue) {
        // The failed action is reported to the listener; with requeue it is reset and enqueued
        // again after 500 ms at HIGH_PRIORITY through scheduleAction.
        CoreLog.v(TAG, "onDeviceBusy, sleep for a while");
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.executeFailed(action);
        });
        if (requeue) {
            action.reset();
            // The delayed enqueue checks the state when it fires, so a retry is dropped if the
            // camera has left ACTIVE meanwhile.
            scheduleAction(action, 500, ActionPriority.HIGH_PRIORITY);
        }
    }

    /**
     * Through enqueueAction, so the reset is only sent while ACTIVE, since PtpResetDeviceCommand
     * is not among the commands admitted in STARTING.
     */
    @Override
    public void reset() {
        // 4112: PTP ResetDevice operation
        if (hasSupportForOperation(4112))
            enqueueAction(new PtpResetDeviceCommand(this), ActionPriority.TOP_PRIORITY);
        else
            CoreLog.w(TAG, "Reset camera operation is not supported by this camera:" + getProductName());
    }

    public void onPtpError(final String err, UsbPtpError error) {
        CoreLog.e(TAG, "onPtpError: " + err);
        // The listener is notified before shutdownWithError so the error message is queued ahead
        // of the stop notice; onMtpError and onUsbError follow the same pattern and only add a
        // prefix to the message.
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.onError(err, PtpCamera.this,error);
        });
        shutdownWithError(error);
    }

    public void onMtpError(final String err, UsbPtpError error) {
        CoreLog.e(TAG, "onMtpError: " + err);
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onError(String.format("Error in Mtp communication: %s", err), PtpCamera.this,error);
        });
        shutdownWithError(error);
    }

    public void onUsbError(final String err,UsbPtpError error) {
        CoreLog.e(TAG, "onUsbError: " + err);
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onError(String.format("Error in USB communication: %s", err), PtpCamera.this,error);
        });
        shutdownWithError(error);
    }

    public void retrieveDeviceInfoCallback(final PtpDeviceInfoDTO deviceInfo) {
        // Device info is stored before the listener is told, so getters called from
        // onCameraInfoRetrieve already return the camera-reported values.
        this.deviceInfo = deviceInfo;
        Set<Integer> codes = new HashSet<>();
        // Duplicate codes in the reported array collapse in the set before
        // onOperationCodesReceived sees them.
        for (int code : deviceInfo.getOperationsSupported()) codes.add(code);
        onOperationCodesReceived(codes);
        // listener
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.onCameraInfoRetrieve(deviceInfo);
        });
    }

    @Override
    public boolean retrieveStorageList() {
        // This version enqueues nothing and reports success; subclasses override it to do real
        // work.
        return true;
    }

    @Override
    public void onStorageListRetrieved(final SimpleStorageInfoDTO[] dtos, final FlashCoreError err) {
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.onAllStorageRetrieved(dtos, err);
        });
    }

    @Override
    public void onObjectHandlesOfTypeRetrieved(final int storageId, final PtpObjectSimpleDTO[] dtos, final FlashFileTypeMode fileType, final ObjectListCacheMode cacheMode, final FlashCoreError err) {
        // Computed on the calling thread before posting. CardReader wins over any vendor id;
        // vendor 1200, 1193 or 9723 gives PTP_CAMERA; vendor 1356 gives SONY_PTP_CAMERA only over
        // PTP_USB, so 1356 over PTP_IP falls through to MTP_CAMERA, as does every other vendor.
        ICamera.DeviceType deviceType =
                (this instanceof CardReader) ? ICamera.DeviceType.CARD_READER :
                        (getVendorId() == 1200 || getVendorId() == 1193 || getVendorId() == 9723) ? ICamera.DeviceType.PTP_CAMERA :
                                (getVendorId() == 1356 && connectionMode == ConnectionMode.PTP_USB) ? ICamera.DeviceType.SONY_PTP_CAMERA : ICamera.DeviceType.MTP_CAMERA;
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onObjectHandlesOfTypeRetrieved(storageId, dtos, fileType, deviceType, cacheMode, err);
        });
    }

    public boolean retrieveObjectHandlesOfType(final int storageId, final FlashFileTypeMode fileType, final ObjectListCacheMode cacheMode) {
        int objectFormat = getObjectFormatByFileType(fileType);
        boolean shouldResumeAppMode = false;
        // For vendor 1200 except product 1058 the listing is bracketed by leaving and re-entering
        // application mode; both mode commands go straight to the worker at TOP_PRIORITY around
        // the handles command.
        if (getVendorId() == 1200 && getProductId() != 1058) {
            setApplicationMode(false);
            shouldResumeAppMode = true;
        }
        if (commandWorker != null) {
            // Pending retrieve commands are discarded so the new listing is not queued behind work
            // left from an earlier one.
            commandWorker.discardAllRetrieveCommands();
        }
        // The result only says whether enqueueAction accepted the command, not whether the listing
        // succeeded; the handles are reported later through onObjectHandlesOfTypeRetrieved.
        boolean success = enqueueAction(new GetObjectHandlesCommand(PtpCamera.this, storageId, objectFormat, null, cacheMode), ActionPriority.TOP_PRIORITY);
        if (shouldResumeAppMode) {
            // Runs even if the handles command was rejected, restoring the mode switched off
            // above.
            setApplicationMode(true);
        }
        return success;
    }

    @Override
    public void onObjectInfoRetrieved(final PtpObjectInfoDTO dto, final ActionPriority priority, final FlashCoreError error) {
        // Failures are logged with product and object format names, but the DTO and error go to
        // the listener either way with the original priority.
        if (error != FlashCoreError.SUCCESS)
            CoreLog.e(TAG, "Error: " + error + ", "
                    + PtpConstants.constantToString(PtpConstants.Product.class, getProductId())
                    + " add: "
                    + PtpConstants.constantToString(PtpConstants.ObjectFormat.class, dto.getObjectFormat()));
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onObjectInfoRetrieved(dto, priority, error);
        });
    }

    @Override
    public abstract boolean retrieveObjectInfo(final long objHandle, final ActionPriority priority, final PtpObjectDTO dto);

    @Override
    public abstract boolean retrieveObjectLevel1(final long objHandle, final ActionPriority priority);

    public void onObjectLevel1Retrieved(final PtpObjectLevel1DTO dto, final ActionPriority priority, final FlashCoreError error) {
        if (error != FlashCoreError.SUCCESS)
            CoreLog.e(TAG, "retrieveLevel1Callback() Error: " + error + ", "
                    + PtpConstants.constantToString(PtpConstants.Product.class, getProductId())
                    + " add: "
                    + PtpConstants.constantToString(PtpConstants.ObjectFormat.class, dto.getObjectFormat()));
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onObjectLevel1Retrieved(dto, priority, error);
        });
    }

    @Override
    public abstract void retrieveObjectLevel1Callback(final long objHandle, final ActionPriority priority, final CameraOperationCallback callback);

    @Override
    public void onObjectLevel1RetrievedWithCallback(final PtpObjectLevel1DTO dto, final ActionPriority priority, final FlashCoreError error, final CameraOperationCallback callback) {
        if (error != FlashCoreError.SUCCESS)
            CoreLog.e(TAG, "retrieveLevel1Callback() Error: " + error + ", "
                    + PtpConstants.constantToString(PtpConstants.Product.class, getProductId())
                    + " add: "
                    + PtpConstants.constantToString(PtpConstants.ObjectFormat.class, dto.getObjectFormat()));
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onObjectLevel1RetrievedWithCallback(dto, priority, error, callback);
        });
    }

    /**
     * Forwards without logging, whatever the error value.
     */
    public void onProtectionStatusChecked(long objectHandle, Boolean isProtected, long uploadBatchId, FlashCoreError error) {
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.onCheckProtectionStatus(objectHandle, isProtected, uploadBatchId, error);
        });
    }

    @Override
    public abstract boolean retrieveObjectLevel2(final long objHandle, final String path, int size, final ActionPriority priority);

    @Override
    public abstract void retrieveObjectLevel2WithCallback(final long objHandle, final String path, int size, final ActionPriority priority, final CameraOperationCallback callback);

    @Override
    public abstract void retrieveObjectLevel3WithCallback(final long objHandle, final long objSize, final String path, final FlashFileTypeMode fileType, final String subPath, final ActionPriority priority, final CameraOperationCallback callback);

    @Override
    public void onObjectLevel2Retrieved(final PtpObjectLevel2DTO dto, final ActionPriority priority, final FlashCoreError error) {
        // Only the product is logged here, not the object format.
        if (error != FlashCoreError.SUCCESS)
            CoreLog.e(TAG, "retrieveLevel2Callback() Error: " + error + ", camera:" + PtpConstants.constantToString(PtpConstants.Product.class, getProductId()));
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.onObjectLevel2Retrieved(dto, priority, error);
        });
    }

    @Override
    public void onObjectLevel2RetrievedWithCallback(final PtpObjectLevel2DTO dto, final ActionPriority priority, final FlashCoreError err, final CameraOperationCallback callback) {
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onObjectLevel2RetrievedWithCallback(dto, priority, err, callback);
        });
    }

    @Override
    public void onObjectLevel3RetrievedWithCallback(final PtpObjectDataDTO dto, final FlashCoreError err, final CameraOperationCallback callback) {
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.onObjectLevel3RetrievedWithCallback(dto, err, callback);
        });
    }

    @Override
    public void setDevicePropertyValue() {
    }

    public void retrieveDevicePropDescCallback(int property, final PtpDevicePropDescDTO dto) {
        // The description is stored under the device code before the mapping check, so
        // ptpPropertyDesc also keeps descriptions of unmapped properties.
        ptpPropertyDesc.put(property, dto);
        onPropertyDescChanged(property, dto.description);
    }

    public void onPropertyDescChanged(int ptpProperty, final int[] description) {
        CoreLog.d(TAG, String.format("onPropertyDescChanged %s:\n%s", PtpConstants.propertyToString(ptpProperty), Arrays.toString(description)));
        // Device codes without a mapping from addPropertyMapping stop here after logging; nothing
        // is forwarded or stored under a program code.
        Integer property = ptpToVirtualProperty.get(ptpProperty);
        if (property == null)
            return;
        cameraListenerHandler.post(() -> {
            // Stored on the listener thread just before the listener call, so the map and the
            // notices stay in posting order.
            propertyDescriptions.put(property, description);
            if (listener != null)
                listener.onPropertyDescChanged(property, description);
        });
    }

    /**
     * Static and volatile, so one signal is shared by every PtpCamera instance: starting the event
     * reader on any camera cancels the one started before, whichever camera it belonged to.
     */
    private static volatile CancellationSignal cancellationSignal;

    @Override
    public void setDevicePropertyValueCallback(final int property, final int value, int pos) {
        CoreLog.v(TAG, "CameraEvent property: " + PtpConstants.propertyToString(property) + " " + value + "   " + pos);
        // pos selects the action: 1 starts the MTP event reader, 2 stops it, 0 records a property
        // value; any other value only logs.
        if (pos == 1) {
            // start listening for MTP events, cancelling any previous listener
            if (getVendorId() == 1200 && getProductId() != 1058) {
                if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                    CoreLog.d("CameraEvent", "监听事件被取消");
                }
                cancellationSignal = new CancellationSignal();
                // The thread keeps its own reference to the signal, so replacing the static field
                // later does not change which signal this loop reads with.
                final CancellationSignal signal = cancellationSignal;
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            for (; ; ) {
                                // readEvent blocks until an event arrives; cancelling the signal
                                // makes it throw, which the catch below turns into the end of the
                                // thread. Events are only logged.
                                MtpEvent event = mtpDevice.readEvent(signal);
                                CoreLog.v(TAG, String.format(" Unknown event %s value %s(%04x), eventCode: %s , param: %s", PtpConstants.eventToString(event.getEventCode()), PtpConstants.propertyToString(event.getParameter1()), event.getParameter1(), event.getEventCode(), event.getParameter1()));
                                CoreLog.d("CameraEvent", "监听到事件:" + event.getEventCode());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CoreLog.d("CameraEvent", "监听事件意外终止");
                        }
                    }
                };
                thread.start();
            }
        } else if (pos == 2) {
            if (getVendorId() == 1200 && getProductId() != 1058) {
                if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                }
            }
        } else if (pos == 0) {
            // Recorded under the device code whether or not it maps to a program property.
            ptpProperties.put(property, value);

            final Integer virtual = ptpToVirtualProperty.get(property);
            // For a mapped property the log also shows the value as text from propertyToString.
            CoreLog.d(TAG, String.format(Locale.CHINA, "onPropertyChanged %s %s(%d)", PtpConstants.propertyToString(property), virtual != null ? propertyToString(virtual, value) : "", value));
            if (virtual != null) {
                cameraListenerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Written on the listener thread, matching every other write to
                        // properties.
                        properties.put(virtual, value);
                    }
                });
            }
        }
    }

    /**
     * Storage, handle and format are wrapped into a PtpObjectSimpleDTO on the listener thread.
     */
    public void onEventObjectAdded(final int storageId, final long objectHandle, final int objectFormatCode) {
        CoreLog.d(TAG, "onEventObjectAdded");
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onEventObjectAdded(new PtpObjectSimpleDTO(storageId, objectHandle, objectFormatCode));
        });
    }

    public void onEventObjectRating(final long objecHandle) {
        cameraListenerHandler.post(() -> {
            if (listener != null)
                listener.onEventObjectRating(objecHandle);
        });
    }

    public void onEventObjectRemoved(final long objecHandle) {
        CoreLog.d(TAG, "onEventObjectRemoved");
        cameraListenerHandler.post(() -> {
            if (listener != null) listener.onEventObjectRemoved(objecHandle);
        });
    }

    protected int getObjectFormatByFileType(FlashFileTypeMode fileTypeMode) {
        // Starting value kept when no branch below overrides it.
        int objectFormat = 14337;
        // Vendor checks come before the CardReader check, so a card reader whose vendor id matches
        // one of them gets that vendor's formats.
        if (getVendorId() == 1193) {
            switch (fileTypeMode) {
                case RAW:
                    objectFormat = 45315;
                    break;
                case VIDEO:
                    int productId = getProductId();
                    // Worked example: vendor 1193 with VIDEO and product 13002 gives 0, product
                    // 12697 gives 45316, and any other product gives 45317.
                    switch (productId) {
                        case 12697:
                            objectFormat = 45316;
                            break;
                        case 13002:
                        case 13052:
                        case 13059:
                        case 13067:
                        case 13044:
                        case 13045:
                            // retrieveObjectHandlesOfType passes this 0 on as the object format of
                            // GetObjectHandlesCommand.
                            objectFormat = 0;
                            break;
                        default:
                            objectFormat = 45317;
                            break;
                    }
                    break;
                default:
                    objectFormat = 14337;
                    break;
            }
        } else if (getVendorId() == 1200) {
            switch (fileTypeMode) {
                case RAW:
                    objectFormat = 12288;
                    break;
                case VIDEO:
                    objectFormat = 12301;
                    break;
                default:
                    objectFormat = 14337;
                    break;
            }
        } else if (getVendorId() == 1356) {
            switch (fileTypeMode) {
                case RAW:
                    objectFormat = 45313;
                    break;
                case VIDEO:
                    objectFormat = 47490;
                    break;
                default:
                    objectFormat = 14337;
                    break;
            }
        } else if (this instanceof CardReader) {
            // card readers use the same format for every file type
            switch (fileTypeMode) {
                case RAW:
                case VIDEO:
                default:
                    objectFormat = 14337;
                    break;
            }
        } else {
            // Unknown vendors get the same default as every request other than RAW or VIDEO, plus
            // a warning log.
            objectFormat = 14337;
            CoreLog.w(TAG, "Unknown Vendor:" + getVendorName() + "(" + getVendorId() + ") got objectFormat:" + objectFormat);
        }
        return objectFormat;
    }

    /**
     * Receives the operation codes reported in device info, already deduplicated.
     */
    protected abstract void onOperationCodesReceived(Set<Integer> set);

    public Map<String, Object> toMappable() {
        Map<String, Object> description = new HashMap<>();
        // Values are stored as they are: status and usbMode are enum objects, and deviceSerial is
        // null before device info.
        description.put("status", getState());
        description.put("productName", getProductName());
        description.put("productId", getProductId());
        description.put("vendorName", getVendorName());
        description.put("vendorId", getVendorId());
        description.put("deviceVersion", getDeviceVersion());
        description.put("deviceSerial", getSerialNumber());
        description.put("usbMode", connectionMode);
        return description;
    }

    protected boolean enqueueAction(PtpExecutable command, ActionPriority priority) {
        // Admission by state: ACTIVE accepts everything; STARTING accepts only the listed
        // session-opening, device-info and property-description commands; STOPPING accepts only
        // PtpCloseSessionCommand; every other case, including INITIALIZING, STOPPED and ERROR,
        // logs and returns false.
        if (getState() == ICamera.CameraStateEnum.ACTIVE) {
            commandWorker.enqueueAction(command, priority);
            return true;
        } else if (getState() == ICamera.CameraStateEnum.STARTING) {
            if ((command instanceof EosOpenSessionAction) ||
                    (command instanceof PtpGetDeviceInfoCommand) ||
                    (command instanceof PtpOpenSessionCommand) ||
                    (command instanceof SonyCheckMTPModeAction) ||
                    (command instanceof SonyOpenSessionAction) ||
                    (command instanceof PtpGetDevicePropDescCommand) ||
                    (command instanceof NikonOpenSessionAction) ||
                    (command instanceof CompatibleOpenSessionAction)) {
                commandWorker.enqueueAction(command, priority);
                return true;
            }
        } else if (getState() == ICamera.CameraStateEnum.STOPPING) {
            if ((command instanceof PtpCloseSessionCommand)) {
                commandWorker.enqueueAction(command, priority);
                return true;
            }
        }
        CoreLog.i(TAG, "Camera state : " + getState() + ". Action:" + command + " dropped.");
        return false;
    }

    protected void scheduleAction(final PtpExecutable command, int delayMillis, ActionPriority priority) {
        // Posted to the listener handler, so the delay runs on that thread and the state check
        // happens when the delay ends, not at scheduling time.
        cameraListenerHandler.postDelayed(() -> enqueueAction(command, priority), delayMillis);
    }

    public boolean hasSupportForOperation(int format) {
        // Returns false for every code until something adds to supportedOperations.
        return supportedOperations.contains(format);
    }


    protected void setApplicationMode(boolean applicationMode) {
        // PTP_IP connections never change application mode; vendor 1200 products 1058 and 1057 are
        // skipped as well.
        if (connectionMode == ConnectionMode.PTP_IP) return;
        if (getVendorId() == 1200) {
            if (getProductId() == 1058) {
                CoreLog.i(TAG, "Nikon D700 won't set application mode");
                return;
            } else if (getProductId() == 1057) {
                CoreLog.i(TAG, "Nikon D90 won't set application mode");
                return;
            }
        }
        CoreLog.d(TAG, "setApplicationMode active : " + applicationMode);
        PtpCommand command;
        // 37941: Nikon ChangeApplicationMode operation; otherwise set property 53744 as a UINT8 (type 2)
        if (supportedOperations.contains(37941)) {
            command = new NikonChangeApplicationMode(this, applicationMode);
        } else {
            command = new PtpSetDevicePropValueCommand(this, 53744, applicationMode ? 1 : 0, 2, null);
        }
        // Enqueued straight into the worker, bypassing the state check in enqueueAction.
        commandWorker.enqueueAction(command, ActionPriority.TOP_PRIORITY);
    }

    @Override
    public void onWorkerIdle() {
        // Only while ACTIVE and at most once per CorePreferences.minEventCheckInterval
        // milliseconds; lastEventCheckTime starts at 0, so the first idle moment triggers a check.
        if (getState() == ICamera.CameraStateEnum.ACTIVE) {
            long now = System.currentTimeMillis();
            if (now - lastEventCheckTime > CorePreferences.minEventCheckInterval) {
                lastEventCheckTime = now;
                queueEventCheck();
            }
        }
    }

    /**
     * Time of the last idle-triggered event check in milliseconds; onOneExecutableExecuted does
     * not update it.
     */
    private long lastEventCheckTime;

    @Override
    public void onWorkerError(PtpCommand command, final String err, UsbPtpError error) {
        if (command != null) {
            // The failure is reported to the parent action when there is one, otherwise to the
            // command itself.
            PtpAction parentAction = command.getParentAction();
            if (parentAction == null) command.executedFailedWithUnderlyingError(error);
            else parentAction.executedFailedWithUnderlyingError(error);
            // A command marked ignore-if-error is logged and the camera keeps running; a null
            // command or any other failure goes to onPtpError, which shuts the camera down with
            // state ERROR.
            if (command.isIgnoreIfError()) {
                CoreLog.w(TAG, "Failed to execute " + command.getDisplayName() + " but ignore it.");
                return;
            }
        }
        onPtpError(err, error);
    }

    @Override
    public void onOneExecutableExecuted(final PtpExecutable action) {
        // Post-increment: a check is queued when the counter was 0, 10, 20 and so on, so the first
        // executed action already queues one.
        if (activeStateEnqueueCounter++ % EVENT_CHECK_MAX_ENQUEUE_INTERVAL == 0)
            queueEventCheck();
    }

    protected void addPropertyMapping(int property, int pcProperty) {
        // The first argument is the program's code, the second the device code;
        // addPropertyMapping(1, 20481) stores 20481 to 1 in one map and 1 to 20481 in the other,
        // and a second mapping for the same key overwrites the first in that map.
        ptpToVirtualProperty.put(pcProperty, property);
        virtualToPtpProperty.put(property, pcProperty);
    }

    private String propertyToString(int property, int value) {
        // Goes from program code back to device code and asks PtpPropertyHelper for a name using
        // the transport's product id; an unmapped property gives an empty string, a mapped one
        // without a known name gives "?".
        Integer ptpProperty = virtualToPtpProperty.get(property);
        if (ptpProperty != null) {
            String string = PtpPropertyHelper.mapToString(ptpDevice.getProductId(), ptpProperty, value);
            return string != null ? string : "?";
        }
        return "";
    }

    /**
     * Called from onWorkerIdle and onOneExecutableExecuted.
     */
    protected abstract void queueEventCheck();

    @Override
    public void onWorkerStarted() {
    }

    @Override
    public void onWorkerEnded() {
    }

    /**
     * The base answer is false.
     */
    @Override
    public boolean supportRetrieveLevel1First() {
        return false;
    }


    /**
     * Empty in this class.
     */
    public void openSession() {

    }

    /**
     * Device property codes registered through addInternalProperty; nothing in this class reads
     * it.
     */
    protected final Set<Integer> ptpInternalProperties = new HashSet<>();

    protected void addInternalProperty(int property) {
        ptpInternalProperties.add(property);
    }


    /**
     * Plain field; in this class only setActiveStorageId changes it.
     */
    public int getActiveStorageId() {
        return activeStorageId;
    }

    public void setActiveStorageId(int activeStorageId) {
        this.activeStorageId = activeStorageId;
    }


    @Override
    public abstract boolean checkProtectionStatus(long objHandle, long uploadBatchId, ActionPriority priority);
}
