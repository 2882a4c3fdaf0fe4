package com.ixvebex.android.godson.core_business.viewmodel

import android.app.Application
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.util.OSSFastUploadUtil
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.cameras.PtpCamera
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.event.ActiveStorageChangedEvent
import com.ixvebex.android.godson.core.event.AddedObjectInOtherStorageEvent
import com.ixvebex.android.godson.core.event.AddedObjectWasDiscardedByFormatFilterEvent
import com.ixvebex.android.godson.core.event.CameraChangedEvent
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.CameraStatusChangedEvent
import com.ixvebex.android.godson.core.event.CoreReportEvent
import com.ixvebex.android.godson.core.event.FailedToExecuteCommandEvent
import com.ixvebex.android.godson.core.event.FailedToGetObjectDataEvent
import com.ixvebex.android.godson.core.event.FailedToGetObjectInfoEvent
import com.ixvebex.android.godson.core.event.FailedToGetObjectThumbnailEvent
import com.ixvebex.android.godson.core.event.ICoreEvent
import com.ixvebex.android.godson.core.event.MtpFailedEvent
import com.ixvebex.android.godson.core.event.NewCameraInfoAcquiredEvent
import com.ixvebex.android.godson.core.event.ObjectAddedEvent
import com.ixvebex.android.godson.core.event.ObjectListChangedEvent
import com.ixvebex.android.godson.core.event.ObjectRemovedEvent
import com.ixvebex.android.godson.core.event.ObjectTaggedEvent
import com.ixvebex.android.godson.core.event.ProtectedObjectFoundEvent
import com.ixvebex.android.godson.core.event.StorageListChangedEvent
import com.ixvebex.android.godson.core.event.UsbConnectivityChangeEvent
import com.ixvebex.android.godson.core.event.ftp.ANewFtpClientConnectedEvent
import com.ixvebex.android.godson.core.event.ftp.AnErrorOccurDuringFtpTransportEvent
import com.ixvebex.android.godson.core.event.ftp.FtpFileDidReceivedEvent
import com.ixvebex.android.godson.core.event.ftp.FtpServerAddressUpdatedEvent
import com.ixvebex.android.godson.core.event.ftp.OneOfTheConnectedFtpClientDisconnectedEvent
import com.ixvebex.android.godson.core.ftp.FtpServerAddress
import com.ixvebex.android.godson.core.ftp.GodsonFtpError
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core.utils.CoreLog
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.AutoSyncAllInLocalSyncModeEvent
import com.ixvebex.android.godson.core_business.event.AutoSyncWarningEvent
import com.ixvebex.android.godson.core_business.event.DeliverEncounterSomeProblemEvent
import com.ixvebex.android.godson.core_business.event.FileDiscardedByFormatFilterEvent
import com.ixvebex.android.godson.core_business.event.FtpErrorEvent
import com.ixvebex.android.godson.core_business.event.MTPDeviceErrorEvent
import com.ixvebex.android.godson.core_business.event.ObjectListChangeEvent
import com.ixvebex.android.godson.core_business.event.SomeObjectAddedInOtherStorageEvent
import com.ixvebex.android.godson.core_business.event.SonyDatabaseErrorEvent
import com.ixvebex.android.godson.core_business.event.SyncAsLastTimeEvent
import com.ixvebex.android.godson.core_business.event.VibrationReminderEvent
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.model.data.Camera
import com.ixvebex.android.godson.model.data.CameraInfo
import com.ixvebex.android.godson.model.data.StorageCardSlot
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusGroup
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.remote.LogConfig
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Date
import java.util.Random
import org.greenrobot.eventbus.EventBus

@Suppress("DEPRECATION", "UNCHECKED_CAST")
class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    companion object {
        private const val TAG: String = "MainViewModel"
    }

    private var cameraEventObserver: Disposable? = null
    internal var hasEverConnectAnyDevice = false
    private var syncSameNumberOfPhotoNextTime = false
    /**
     * Used only as a base for the command interval below: 1000 / 10 gives 100.
     */
    private val ONE_SECOND: Long = 1 * 1000
    private var cameraReconnectTimesRemain = 0


    /**
     * 启动模式
     * @see BusinessMode
     */
    lateinit var launchMode: BusinessMode

    private lateinit var camera: NonNullLiveData<Camera>

    private lateinit var usbStatus: GodsonUsbManager.UsbConnectionStatus


    /**
     * 业务程序，（或者说 UI）的状态
     * @param NONE 正常
     * @param NO_CAMERA_CONNECT 没有连接相机
     * @param CAMERA_ERROR 相机索引、初始化错误
     * @param SETTING_ACTIVE_STORAGE_CARD 正在设置当前的存储卡
     * @param LOADING_STORAGE_CARD_LIST 正在加载存储卡信息
     * @param LOADING_IMAGE_LIST 正在加载照片列表
     */
    enum class BusinessProgressEnum {
        NONE,

        STARTING_CAMERA, NO_CAMERA_CONNECT, CAMERA_ERROR, SETTING_ACTIVE_STORAGE_CARD, LOADING_STORAGE_CARD_LIST, LOADING_IMAGE_LIST, SHUTDOWN_CAMERA,

        INITIAL_SUCCESS, NO_STORAGE_CARD, START_INITIAL_LOADING, LOAD_END
    }

    enum class BusinessMode {
        UploadMode,

        DeliverMode
    }

    /**
     * These strings are the values reported under the usb log key on attach ("1") and detach
     * ("0").
     */
    enum class UsbDeviceAttached(val value: String) {
        YES("1"), NO("0")
    }

    /**
     * 注册并监听来自core的事件
     */
    private fun startObserveCameraEvent() {
        CoreAPIV2.observeCameraEventWith(object : Observer<ICoreEvent> {
            override fun onSubscribe(d: Disposable) {
                GL.i(TAG, "Subscribing camera events")
                // The Disposable is kept so the subscription can be ended later. Without it, the
                // core keeps delivering events to this view model.
                cameraEventObserver = d
            }

            override fun onNext(iCameraEvent: ICoreEvent?) {
                // Every event is logged here before dispatch, including the ones that are
                // otherwise ignored.
                GL.v(TAG, "CameraEventName -> $iCameraEvent，  level：${iCameraEvent?.level}")
                when (iCameraEvent?.name) {
                    ICoreEvent.EventName.CAMERA_CHANGED -> {
                        iCameraEvent as CameraChangedEvent
                        onCameraChange(iCameraEvent)
                    }
                    ICoreEvent.EventName.USB_STATUS_CHANGED -> {
                        iCameraEvent as UsbConnectivityChangeEvent
                        if (iCameraEvent.newStatus != GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT) {
                            // Set on any USB status other than NOT_CONNECT, and not cleared in
                            // this handler.
                            hasEverConnectAnyDevice = true
                        }
                    }
                    ICoreEvent.EventName.USB_DEVICE_ATTACHED -> {
                        // Every attach resets the reconnect budget to 3.
                        cameraReconnectTimesRemain = 3
                        LogConfig.reportLater(
                            UMengEventEnum.USB_STATUS_CHANGE,
                            mutableMapOf(LogName.usb.name to UsbDeviceAttached.YES.value)
                        )
                    }
                    ICoreEvent.EventName.USB_DEVICE_DETACHED -> {
                        // In FTP mode a USB detach is not reported and does not pause the camera
                        // status.
                        if (getTransportProtocolMode().value != TransportProtocolMode.FTPMode) {
                            LogConfig.reportLater(
                                UMengEventEnum.USB_STATUS_CHANGE,
                                mutableMapOf(LogName.usb.name to UsbDeviceAttached.NO.value)
                            )
                            // postValue may be called from any thread. If several values are
                            // posted before the main thread runs, observers see only the last one.
                            getCameraStatus().postValue(ICamera.CameraStateEnum.PAUSE)
                            if (PreferenceSettingManager.current.isRemindDisconnection) {
                                GL.e(TAG, "断开连接")
                                EventBus.getDefault().post(VibrationReminderEvent())
                            }
                        }
                    }
                    ICoreEvent.EventName.NEW_CAMERA_INFO_ACQUIRED -> {
                        // A safe cast. If the event is not a NewCameraInfoAcquiredEvent, onNext
                        // returns and nothing is uploaded.
                        iCameraEvent as? NewCameraInfoAcquiredEvent ?: return
                        // Builds an upload path of manufacture / model-productId /
                        // deviceVersion-epochMillis-random.json. For example, manufacture "M",
                        // model "X", productId 12, deviceVersion "1.0" gives
                        // "M/X-12/1.0-<millis>-<0..9999998>.json". The time and random parts keep
                        // repeated reports from the same model apart.
                        val fileName = iCameraEvent.manufacture + "/" + iCameraEvent.model + "-" + iCameraEvent.productId + "/" + iCameraEvent.deviceVersion + "-" + Date().time + "-" + Random().nextInt(9999999) + ".json"
                        OSSFastUploadUtil.uploadDeviceInfo(
                            getApplication<Application>(),
                            fileName,
                            iCameraEvent.infoJson
                        )
                    }
                    ICoreEvent.EventName.CAMERA_STATUS_CHANGED -> {
                        iCameraEvent as CameraStatusChangedEvent
                        onCameraStatusChanged(iCameraEvent)
                    }
                    ICoreEvent.EventName.OBJECT_LIST_CLEARED -> {
                        // A cleared object list only triggers a UI refresh. The local image list
                        // is not rebuilt here.
                        refreshImageListUI()
                    }
                    ICoreEvent.EventName.OBJECT_LIST_CHANGED -> {
                        iCameraEvent as? ObjectListChangedEvent ?: return
                        when (launchMode) {
                            BusinessMode.UploadMode -> {
                                // An empty camera list clears the local list and ends loading
                                // before any auto-sync or prompt logic runs. The return leaves
                                // onNext entirely.
                                if (iCameraEvent.numberOfObjectInList == 0) {
                                    updateImageListAndUpdateUI(ArrayList())
                                    getBusinessProgress().postValue(BusinessProgressEnum.LOAD_END)
                                    return
                                }
                                // For vendorId 1356, PTP_USB mode ends loading with LOAD_END and
                                // returns: no list sync and no prompt. MTP mode counts as an MTP
                                // device. Any other mode, and any other vendor, counts as not MTP.
                                val isMTPDevice =
                                    if ((getCamera().value.cameraInfo)?.vendorId == 1356) {
                                        val usbMode = (getCamera().value.cameraInfo)!!.usbMode
                                        when (usbMode) {
                                            PtpCamera.ConnectionMode.PTP_USB.value -> {
                                                getBusinessProgress().postValue(BusinessProgressEnum.LOAD_END)
                                                return
                                            }
                                            PtpCamera.ConnectionMode.MTP.value -> {
                                                true
                                            }
                                            else -> {
                                                GL.w(TAG, "Unknown mode of Sony Camera!!")
                                                false
                                            }
                                        }
                                    } else {
                                        false
                                    }
                                if (PreferenceSettingManager.current.initialLoadAllAutomatically) {
                                    if (PreferenceSettingManager.current.localSyncMode) {
                                        // 本地同步模式，不给提示
                                    } else {
                                        // 非本地同步模式
                                        if (!SpUtil.getBoolean(
                                                "has_initial_load_intro_shown",
                                                false
                                            )
                                        ) {
                                            EventBus.getDefault().post(AutoSyncWarningEvent())
                                        }
                                    }

                                    // In local sync mode, auto-sync-all is announced only for
                                    // non-MTP devices. The sync itself on the next lines still
                                    // runs either way.
                                    if (PreferenceSettingManager.current.localSyncMode && !isMTPDevice) {
                                        EventBus.getDefault()
                                            .post(AutoSyncAllInLocalSyncModeEvent())
                                    }
                                    GL.i(TAG, "🐟 自动加载所有图片，相机内共有：${iCameraEvent.numberOfObjectInList}")
                                    synchronizeImageListFromCore()
                                } else {
                                    // When this flag is set, the choice from last time is repeated
                                    // without asking. Otherwise ObjectListChangeEvent is posted so
                                    // the user can decide how many photos to sync.
                                    if (syncSameNumberOfPhotoNextTime) {
                                        val numberToSync =
                                            synchronizeImageListFromCoreAsUserDecideLastTime(
                                                iCameraEvent.numberOfNewObject,
                                                iCameraEvent.numberOfObjectInList
                                            )
                                        EventBus.getDefault()
                                            .post(SyncAsLastTimeEvent(numberToSync))
                                    } else {
                                        EventBus.getDefault().post(
                                            ObjectListChangeEvent(
                                                iCameraEvent.numberOfObjectInList,
                                                iCameraEvent.numberOfNewObject,
                                                iCameraEvent.type.displayText,
                                                isMTPDevice
                                            )
                                        )
                                    }
                                }
                            }
                            BusinessMode.DeliverMode -> {
                                val cameraInfo = getCamera().value.cameraInfo
                                if (cameraInfo != null) {
                                    // vendorId 1356 in PTP_USB mode is refused for delivery. A
                                    // null cameraInfo is refused with a reconnect hint. In both
                                    // cases the boolean true goes with the event.
                                    if (cameraInfo.vendorId == 1356 && cameraInfo.usbMode == PtpCamera.ConnectionMode.PTP_USB.value) {
                                        // Sony电脑遥控模式下暂时还不支持交片
                                        EventBus.getDefault()
                                            .post(DeliverEncounterSomeProblemEvent("Sony电脑遥控模式暂不支持交片", true))
                                    } else {
                                        getDeliverRequirements()
                                    }
                                } else {
                                    EventBus.getDefault()
                                        .post(DeliverEncounterSomeProblemEvent("无法读取相机信息，请拔线重试，交片过程中请保持连线稳定", true))
                                }

                            }
                        }
                    }
                    ICoreEvent.EventName.STORAGE_LIST_CHANGED -> {
                        iCameraEvent as StorageListChangedEvent
                        // Slot indexes follow the order of the event's storage list, starting at
                        // 0.
                        val storageCardSlots = ArrayList(
                            iCameraEvent.storageList.mapIndexed { index, storage -> StorageCardSlot(index, storage.mStorageName, storage.mStorageId) })
                        getCameraStorageList().postValue(storageCardSlots)
                        if (iCameraEvent.storageList.size > 0) {
                            // Keeps the current active storage if its id is still in the new list,
                            // otherwise falls back to the first storage. For example, current id 7
                            // with new ids [3, 5] gives 3; current id 5 keeps 5.
                            val currentStorageId = getCamera().value.activeStorageId
                            // 当前存储卡不在新列表中时，改用第一张卡
                            val targetId = currentStorageId?.let { id -> storageCardSlots.firstOrNull { it.storageId == id }?.storageId }
                                ?: iCameraEvent.storageList[0].mStorageId
                            setActiveStorageCard(targetId)
                        } else {
                            updateImageListAndUpdateUI()
                            getBusinessProgress().postValue(BusinessProgressEnum.NO_STORAGE_CARD)
                            refreshCameraUI()
                        }

                    }
                    ICoreEvent.EventName.ACTIVE_STORAGE_CHANGED -> {
                        iCameraEvent as ActiveStorageChangedEvent
                        // The id is written into the Camera object held by the LiveData, without
                        // posting. Changing a field does not notify observers, so refreshCameraUI
                        // below is what makes the change visible.
                        getCamera().value.activeStorageId = iCameraEvent.newStorage.mStorageId
                        updateImageListAndUpdateUI()
                        refreshCameraUI()

                    }
                    ICoreEvent.EventName.ACTIVE_STORAGE_SET -> {
                        refreshImageList()
                    }
                    ICoreEvent.EventName.OBJECT_CHANGED -> {
                        onObjectChangeEvent(iCameraEvent as CameraObjectChangedEvent)
                    }
                    ICoreEvent.EventName.OBJECT_ADDED -> {
                        onObjectAddedEvent(iCameraEvent as ObjectAddedEvent)
                    }
                    ICoreEvent.EventName.OBJECT_REMOVED -> {
                        onObjectRemoveEvent(iCameraEvent as ObjectRemovedEvent)
                    }
                    ICoreEvent.EventName.PROTECTED_OBJECT_FOUND -> {
                        iCameraEvent as ProtectedObjectFoundEvent
                        val image = findImageFromListByObjectRef(iCameraEvent.objectHandle)
                        if (image != null) {
                            // The protected flag is set on every matching image, whatever its
                            // status. Only the status check below decides whether an upload is
                            // started.
                            image.protectedStatus = 1
                            // Uploads only images that were never uploaded, failed the AI pick,
                            // were cancelled, or ended in an upload, server or other error group.
                            // Images in any other status are only logged.
                            if ((image.status in setOf(
                                    ImageStatusEnum.IMAGE_NOT_UPLOADED,
                                    ImageStatusEnum.IMAGE_AI_PICK_NOT_PASS,
                                    ImageStatusEnum.IMAGE_UPLOAD_CANCELLED
                                )
                                        || image.status.group in setOf(
                                    ImageStatusGroup.UPLOAD_ERROR,
                                    ImageStatusGroup.SERVER_ERROR,
                                    ImageStatusGroup.OTHER_ERROR
                                ))
                            ) {
                                GL.d(TAG, "Protected ! handle:${iCameraEvent.objectHandle}")
                                // Protected images go to the interactive priority and carry the
                                // event's uploadBatchId.
                                startUploadMission(
                                    image,
                                    IMission.MissionPriority.USER_INTERACTIVE,
                                    UploadMissionStartReason.UPLOAD_ALL_PROTECTED,

                                    iCameraEvent.uploadBatchId
                                )
                            } else {
                                GL.i(
                                    TAG, "Protected, but skip, status:${image.status}, statusGroup:${image.status.group}"
                                )
                            }
                        } else {
                            GL.e(
                                TAG,
                                "Protected ! but NO Image Found for handle:${iCameraEvent.objectHandle}"
                            )
                        }
                    }

                    ICoreEvent.EventName.ADDED_OBJECT_DISCARD_BY_FORMAT_FILTER -> {
                        iCameraEvent as AddedObjectWasDiscardedByFormatFilterEvent
                        EventBus.getDefault()
                            .post(
                                FileDiscardedByFormatFilterEvent(
                                    iCameraEvent.formatDisplayName
                                )
                            )
                    }
                    ICoreEvent.EventName.ADDED_OBJECT_IN_OTHER_STORAGE -> {
                        iCameraEvent as AddedObjectInOtherStorageEvent
                        EventBus.getDefault()
                            .post(SomeObjectAddedInOtherStorageEvent(iCameraEvent.format))
                    }
                    // These two failures get no handling here beyond the verbose log at the top of
                    // onNext.
                    ICoreEvent.EventName.UNKNOWN_FAILURE, ICoreEvent.EventName.FAILED_TO_GET_OBJECT_LIST -> {}
                    ICoreEvent.EventName.FAILED_TO_GET_OBJECT_INFO -> {
                        iCameraEvent as FailedToGetObjectInfoEvent
                        GL.e(TAG, "FAILED_TO_GET_OBJECT_INFO -> ${iCameraEvent.objectHandle}")
                        launchCoroutine(failedToGetObjectInfoAction(this@MainViewModel,iCameraEvent))
                    }
                    ICoreEvent.EventName.FAILED_TO_GET_OBJECT_THUMBNAIL -> {
                        iCameraEvent as FailedToGetObjectThumbnailEvent
                        GL.e(
                            TAG, "FAILED_TO_GET_OBJECT_THUMBNAIL -> ${iCameraEvent.objectHandle}"
                        )
                        // The failure action is started before the vendor check, so it runs for
                        // every camera. The check below only decides whether an extra event is
                        // posted.
                        launchCoroutine(failedToGetObjectThumbnailAction(this@MainViewModel,iCameraEvent))
                        val cameraInfo = getCamera().value.cameraInfo
                        // Sony 相机仍连着时，取缩略图失败视为相机数据库异常
                        if (cameraInfo != null && cameraInfo.vendorId == 1356) {
                            val result: CoreAPIResult = CoreAPIV2.getUsbStatus()
                            if (result.errorCode == FlashCoreError.SUCCESS.code) {
                                val status = result.data["status"] as? GodsonUsbManager.UsbConnectionStatus
                                if (status != GodsonUsbManager.UsbConnectionStatus.DISCONNECTED) {
                                    EventBus.getDefault().post(SonyDatabaseErrorEvent())
                                }
                            }
                        }
                    }
                    ICoreEvent.EventName.OBJECT_TAGGED -> {
                        iCameraEvent as ObjectTaggedEvent
                        launchCoroutine(objectTaggedAction(this@MainViewModel, iCameraEvent))
                    }
                    ICoreEvent.EventName.FAILED_TO_GET_OBJECT_DATA -> {
                        iCameraEvent as FailedToGetObjectDataEvent
                        launchCoroutine(failedToGetObjectDataAction(this@MainViewModel, iCameraEvent))

                    }
                    ICoreEvent.EventName.FAILED_TO_EXECUTE_COMMAND -> {
                        iCameraEvent as FailedToExecuteCommandEvent
                        // Any failed command sets the core command interval to ONE_SECOND / 10,
                        // which is 100.
                        CorePreferences.commandInterval = (ONE_SECOND / 10).toInt()
                        LogConfig.reportLater(
                            UMengEventEnum.FAILED_TO_EXECUTE_COMMAND, mapOf(
                                LogName.failed_to_execute.name to iCameraEvent.error.toString()
                            )
                        )
                    }
                    ICoreEvent.EventName.MTP_FAILED -> {
                        iCameraEvent as MtpFailedEvent
                        GL.i(
                            TAG, "MTP设备异常！建议格式化存储卡关闭传输相关功能重试" + iCameraEvent.error
                        )
                        // Loading is ended before the MTP error is announced, so the UI does not
                        // stay in a loading state.
                        getBusinessProgress().postValue(BusinessProgressEnum.LOAD_END)
                        EventBus.getDefault().post(MTPDeviceErrorEvent())
                    }
                    ICoreEvent.EventName.FTP_CLIENT_CONNECTED -> {
                        iCameraEvent as ANewFtpClientConnectedEvent
                        // Negative client counts are never posted. A count of 0 on connect updates
                        // the count but leaves the connection and camera status unchanged.
                        if (iCameraEvent.numberOfConnectedClientAfter >= 0) {
                            getConnectedFtpClient().postValue(iCameraEvent.numberOfConnectedClientAfter)
                        }
                        if (iCameraEvent.numberOfConnectedClientAfter > 0) {
                            getConnectionStatus().postValue(PhysicalConnectionStatus.OK)
                            getCameraStatus().postValue(ICamera.CameraStateEnum.ACTIVE)
                        }
                    }
                    ICoreEvent.EventName.FTP_CLIENT_DISCONNECTED -> {
                        iCameraEvent as OneOfTheConnectedFtpClientDisconnectedEvent
                        if (iCameraEvent.numberOfConnectedClientAfter >= 0) {
                            getConnectedFtpClient().postValue(iCameraEvent.numberOfConnectedClientAfter)
                        }
                        // Only an exact count of 0 means disconnected and paused. Every other
                        // count, including a negative one, is treated as connected and active.
                        if (iCameraEvent.numberOfConnectedClientAfter == 0) {
                            getConnectionStatus().postValue(PhysicalConnectionStatus.DISCONNECTED)
                            getCameraStatus().postValue(ICamera.CameraStateEnum.PAUSE)
                        } else {
                            getConnectionStatus().postValue(PhysicalConnectionStatus.OK)
                            getCameraStatus().postValue(ICamera.CameraStateEnum.ACTIVE)
                        }
                    }
                    ICoreEvent.EventName.FTP_SERVER_ADDRESS_UPDATED -> {
                        iCameraEvent as FtpServerAddressUpdatedEvent
                        // The first address is shown, with " ?" appended when there is more than
                        // one. For example, ["a", "b"] gives "a ?" and an empty list gives "".
                        val ipString = if (iCameraEvent.addressList.size > 0) {
                            val theFirstIpAddress = iCameraEvent.addressList[0] as FtpServerAddress
                            CoreLog.i("MainViewModel", "FTP Address updated:$theFirstIpAddress")
                            if (iCameraEvent.addressList.size > 1) {
                                theFirstIpAddress.address + " ?"
                            } else {
                                theFirstIpAddress.address
                            }
                        } else {
                            ""
                        }

                        var multiIp = ""
                        // The list is filled only when there are several addresses. Each element's
                        // toString is prefixed with a comma and followed by a newline, so two
                        // entries give ",a\n,b\n". A single address posts "".
                        if (iCameraEvent.addressList.size > 1) {
                            iCameraEvent.addressList.forEach {
                                multiIp = "$multiIp,$it" + "\n"
                            }
                        }
                        getFtpServerIpInfo().postValue(multiIp)

                        // In FTP mode the camera value is replaced by a new Camera. Its info holds
                        // only the IP string in ERROR mode, and every other field is zero.
                        val camera = Camera()
                        val status = PtpCamera.ConnectionMode.ERROR.value
                        val cameraInfo = CameraInfo(0, 0, "0", "0.0.0", ipString, status)
                        camera.cameraInfo = cameraInfo
                        getCamera().postValue(camera)

                    }
                    ICoreEvent.EventName.FTP_TRANSPORT_ERROR -> {
                        iCameraEvent as AnErrorOccurDuringFtpTransportEvent
                        EventBus.getDefault().post(FtpErrorEvent(iCameraEvent.error))
                    }
                    ICoreEvent.EventName.FTP_SERVER_START_ERROR -> {
                        EventBus.getDefault().post(FtpErrorEvent(GodsonFtpError.FAILED_TO_START_SERVER))
                    }
                    ICoreEvent.EventName.FTP_FILE_RECEIVED -> {
                        iCameraEvent as FtpFileDidReceivedEvent
                        launchCoroutine(ftpFileReceivedAction(this@MainViewModel,iCameraEvent))
                    }
                    ICoreEvent.EventName.CORE_REPORT -> {
                        iCameraEvent as CoreReportEvent
                        GL.i(TAG, "上报：REASON: ${iCameraEvent.type} DATA:${iCameraEvent.data}")
                    }
                    else -> {
                        // Also reached when the event is null, because a null name matches no
                        // branch.
                        GL.e(TAG, "Unknown Event received ！！ -> ${iCameraEvent?.name}")
                    }
                }
            }

            // Under the RxJava contract no further events arrive after onError. This observer only
            // logs and does not resubscribe.
            override fun onError(e: Throwable) {
                GL.e(TAG, "Camera Event Observer onError()", e)
            }

            override fun onComplete() {
                GL.v(TAG, "Camera Event Observer Complete")
            }
        })
    }

}
