package com.ixvebex.android.godson.core_business.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.cameras.PtpCamera
import com.ixvebex.android.godson.core.constants.PtpConstants
import com.ixvebex.android.godson.core.event.ObjectRemovedEvent
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.impl.UploadMission
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.AiPickModeNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.CameraSerialNumberErrorEvent
import com.ixvebex.android.godson.core_business.event.InvalidAlbumOrCategoryDataEvent
import com.ixvebex.android.godson.core_business.event.InvalidImageDataEvent
import com.ixvebex.android.godson.core_business.event.NotEnoughCloudStorageSpaceEvent
import com.ixvebex.android.godson.core_business.event.UploadModeNotSupportedEvent
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.manager.StartMissionResultCode
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Camera
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.Storage
import com.ixvebex.android.godson.model.enums.DuplicateFileStrategyEnum
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.SettingSourceEnum
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.remote.LogConfig
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {
    /* Variables */
    companion object {
        private const val TAG = "MainViewModel"
        /**
         * 5 * 60 * 1000 = 300000 ms, which is five minutes. This is Int arithmetic, widened to
         * Long when added to the timestamp.
         */
        private const val DUPLICATE_DECISION_COOL_DOWN_TIME = 5 * 60 * 1000
    }

    enum class BusinessProgressEnum {
        NONE, // Model is initialed, but no logic has been set.
        STARTING_CAMERA, // Connecting to camera
        NO_CAMERA_CONNECT, // There is no camera connect to App
        CAMERA_ERROR, // Connecting Error
        SETTING_ACTIVE_STORAGE_CARD, // Active Storage Card
        LOADING_STORAGE_CARD_LIST, // Loading storage cards
        LOADING_IMAGE_LIST, // Loading image list
        SHUTDOWN_CAMERA, // Shutdown Camera
        INITIAL_SUCCESS, // Initialize Camera Success
        NO_STORAGE_CARD, // There is no active storage card
        START_INITIAL_LOADING, // Initial loading is started
        LOAD_END, // When completed the whole loading process
    }

    internal lateinit var missionManager: MissionManager
    private lateinit var camera: NonNullLiveData<Camera>

    private lateinit var albumInfo: NonNullLiveData<Album>

    private lateinit var businessProgress: NonNullLiveData<BusinessProgressEnum>

    private lateinit var cloudStorageInfo: MutableLiveData<Storage>

    private lateinit var transportProtocolMode: NonNullLiveData<TransportProtocolMode>

    private var lastDuplicateCheckBoxTime = 0L
    /**
     * Maps an image key to its upload mission id. bringToTopPriorityByUser uses it to reprioritise
     * that mission.
     */
    private val imageKeyToUploadMissionIdMap = ConcurrentHashMap<String, String>()

    // local variable for the activity
    private lateinit var lastDuplicateDecision: DuplicateFileStrategyEnum

    // local variable for upload mission
    private lateinit var uploadBatchDuplicateStrategyMap: MutableMap<Long, DuplicateFileStrategyEnum>

    /**
     * Every change to imageList is made while holding this lock.
     */
    private val imageListLock = Object()

    /**
     * Remove the image matching the event's "objectRef" from the image list.
     */
    fun onObjectRemoveEvent(event: ObjectRemovedEvent) {
        val image = findImageFromListByObjectRef(event.objectRef, false)
        if (image == null) {
            GL.e(TAG, "objectRemove() remove an non exist object compare by objectRef:" + event.objectRef +
                    " filename:" + event.filename)
            return
        }
        removeObjectFromList(image, true)
    }

    private fun removeObjectFromList(imageInList: Image, shouldNotifyUser : Boolean) {
        GL.i(TAG, "\uD83D\uDCA9Remove image with ref:" + imageInList.objectRef + " filename:" +
                imageInList.filename + ".")

        // The removal runs later on the main thread, so this method returns before the image
        // leaves the list. The flag is set and read only inside the posted block.
        var removed = false
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            synchronized(imageListLock) {
                removed = imageList.value.remove(imageInList)
            }
            // The UI is refreshed even when nothing was removed. The toast appears only when the
            // image was actually found and the caller asked for notification.
            refreshImageListUI()  // After remove the image, update image list.

            if(removed && shouldNotifyUser)
                ToastUtils.showLong("已移除图片：${imageInList.filename} (${imageInList.objectHandle})")
        }
    }

    /**
     * A null batchId records the global decision and restarts its five-minute window. A batch
     * decision has no expiry and never touches the global one.
     */
    fun setDuplicateStrategyDecision(batchId: Long?, strategy: DuplicateFileStrategyEnum) {
        if (batchId != null) {
            uploadBatchDuplicateStrategyMap[batchId] = strategy
        } else {
            lastDuplicateCheckBoxTime = System.currentTimeMillis()
            lastDuplicateDecision = strategy
        }
    }

    /**
     * lastDuplicateCheckBoxTime starts at 0, so the window has already expired on the first call.
     * The else branch then assigns lastDuplicateDecision before it is read, so the lateinit is
     * never read uninitialised. Once five minutes pass, the stored decision is overwritten, not
     * just ignored.
     */
    fun getDuplicateStrategyDecision(): DuplicateFileStrategyEnum =
            // Only within cooling down time, return last Decision from user.
            // Otherwise reset to Let User Decide
            if (System.currentTimeMillis() < (lastDuplicateCheckBoxTime + DUPLICATE_DECISION_COOL_DOWN_TIME)) {
                lastDuplicateDecision
            } else {
                lastDuplicateDecision = DuplicateFileStrategyEnum.LET_USER_DECIDE
                lastDuplicateDecision
            }

    /**
     * A batch with no recorded decision falls back to LET_USER_DECIDE.
     */
    fun getDuplicateStrategy(batchId: Long) = uploadBatchDuplicateStrategyMap.getOrDefault(batchId,
            DuplicateFileStrategyEnum.LET_USER_DECIDE)

    private fun reportSettingOperation(event: UMengEventEnum, where: SettingSourceEnum, value: String) = LogConfig.reportLater(event,
            mapOf(LogName.setting_op_src.name to where.value,
                    LogName.setting_op_value.name to value))

    /* Use this function to check if the operation requested by App is supported by
    * current camera device. */
    fun checkAiPickSupported(): Boolean {
        // Only AI retouch states 0 and 1 allow the AI Pick operation.
        if (albumInfo.value.aiRetouchState > -1 && albumInfo.value.aiRetouchState < 2) {
            return true
        }
        return false
    }

    private fun checkUploadModeSupported(uploadMode: UploadMode, usbMode: Int?, cameraVendorId: Int?): Boolean {
        // AI Pick upload mode needs the album to support AI Pick.
        if (uploadMode == UploadMode.UPLOAD_AI_PICK) {
            // The AI Pick failure posts its own event and returns early, so
            // UploadModeNotSupportedEvent is not also posted for it.
            if (!checkAiPickSupported()) {
                EventBus.getDefault().post(AiPickModeNotSupportedEvent())
                return false
            }
        }

        val ret: Boolean = when(transportProtocolMode.value) {
            TransportProtocolMode.FTPMode -> {
                checkUploadModeSupportForFtp(uploadMode)
            }
            TransportProtocolMode.PTPMode, TransportProtocolMode.PTPWirelessMode -> {
                // FTP upload is rejected over PTP before the vendor check, so a missing vendorId
                // does not let it through.
                if(uploadMode == UploadMode.UPLOAD_MODE_FTP) {
                    false
                } else if(cameraVendorId == null) {
                    // If camera doesn't provide vendorId, then it bypass the upload mode check
                    true
                } else {
                    checkUploadModeSupportForPtp(uploadMode, usbMode, cameraVendorId)
                }
            }
            TransportProtocolMode.UNKNOWN -> false
        }

        // Exactly one UploadModeNotSupportedEvent is posted per rejected mode, including an
        // UNKNOWN transport.
        if (!ret)
            EventBus.getDefault().post(UploadModeNotSupportedEvent(transportProtocolMode.value, uploadMode))

        return ret
    }

    private fun checkUploadModeSupportForFtp(uploadMode: UploadMode): Boolean {
        return when (uploadMode) {
            UploadMode.UPLOAD_MODE_FTP, UploadMode.UPLOAD_MODE_CHOOSE -> true

            UploadMode.UPLOAD_MODE_SHOOT,
            UploadMode.UPLOAD_MODE_ALL,
            UploadMode.UPLOAD_AI_PICK,
            UploadMode.UPLOAD_MODE_STAR -> false
        }
    }

    private fun checkUploadModeSupportForPtp(uploadMode: UploadMode, usbMode: Int?, cameraVendorId: Int): Boolean {
        GL.i(TAG, "checkUploadModeSupportForPtp: uploadMode:$uploadMode, usbmMode:$usbMode vendorId:$cameraVendorId")

        return when(uploadMode) {
            // All kinds of camera support Choose upload mode
            UploadMode.UPLOAD_MODE_CHOOSE -> true

            // Vendor 1356 supports these upload modes only with a known connection mode other than MTP
            UploadMode.UPLOAD_MODE_SHOOT, UploadMode.UPLOAD_MODE_ALL, UploadMode.UPLOAD_AI_PICK -> {
                // For vendor 1356, an unknown usbMode (null) counts as unsupported.
                if(cameraVendorId == 1356) {
                    usbMode != null && usbMode != PtpCamera.ConnectionMode.MTP.value
                } else true
            }

            // Vendor 1193 supports Upload Mode STAR, vendor 1200 only for the listed products
            UploadMode.UPLOAD_MODE_STAR -> {
                when(cameraVendorId) {
                    1193 -> true
                    1200 ->
                        PtpConstants.TagUploadFriendlyNikonProducts.containsKey(camera.value.cameraInfo?.modelId)
                    else -> false
                }
            }

            // FTP upload mode isn't supported over PTP
            UploadMode.UPLOAD_MODE_FTP -> false
        }
    }

    private fun getStorageList() = launchCoroutine {
        callCoreAPIFunctionWithCoroutine(
            "refreshStorageList",
            refreshStorageListCallback()
        )
    }

    fun setActiveStorageCard(activeStorageId: Int) {
        // The progress state is posted before the coroutine starts, so observers see
        // SETTING_ACTIVE_STORAGE_CARD before any result.
        businessProgress.postValue(BusinessProgressEnum.SETTING_ACTIVE_STORAGE_CARD)
        launchCoroutine {
            setActiveStorageCardBlock(activeStorageId, this@MainViewModel)
        }
    }

    fun getImageDetailForViewingLargePhoto(key: String) {
        // A key with no matching image is ignored. A large-photo mission starts only while
        // originalPath is still empty, so an already loaded photo is not fetched again.
        val image = findImageFromListByKey(key) ?: return //当前图片被删除则直接忽略
        if (image.originalPath == "") {
            missionManager.startANewLoadLargePhotoMission(image,
                IMission.MissionPriority.USER_INTERACTIVE)
        }
    }

    /*
     * Bring the upload mission of the image to the top priority.
     */
    private fun bringToTopPriorityByUser(imageKey: String) {
        val missionId = imageKeyToUploadMissionIdMap[imageKey]
        // With no mapped upload mission, nothing is reprioritised and only a warning is logged.
        if (missionId == null) {
            GL.w(TAG, "Can't find an upload mission for imageKey:$imageKey")
        } else {
            missionManager.bringToTopPriority(missionId)
        }
    }



    /**
     * Start the upload mission for the image with the given key.
     */
    private fun startToUploadImageWithKey(imageKey: String, reason: UploadMissionStartReason): Boolean {
        val image = findImageFromListByKey(imageKey) ?: run {
            GL.e(TAG, "Start upload mission failed, Image with key($imageKey) not exist in current image list.")
            return false
        }
        // The waiting status is shown before the mission is requested, and it stays set whatever
        // startUploadMission returns.
        image.localStatus = ImageStatusEnum.IMAGE_WAITING_FOR_START
        refreshImageListUI()

        return startUploadMission(image, IMission.MissionPriority.USER_INTERACTIVE, reason, null)
    }

    /**
     *  Start Uploading restoring for relative image object with specific state.
     */
    private fun restoreUploadCheckpointOrStartSyncMission(image: Image, skipRestoreCheckpoint : Boolean = false) : Boolean {
        val albumId = albumInfo.value.idN
        val categoryId = albumInfo.value.sepId
        // A zero albumId or categoryId is treated as unset. This check runs before the image key
        // check, so only one invalid-data event is posted.
        if (albumId == 0L || categoryId == 0L) {
            GL.e(TAG, "Failed to load because of invalid albumId(${albumInfo.value.idN}) " +
                    "or categoryId(${albumInfo.value.sepId}).")
            EventBus.getDefault().post(InvalidAlbumOrCategoryDataEvent())

            return false
        } else if(image.key == "") {
            EventBus.getDefault().post(InvalidImageDataEvent())
            return false
        } else {
            // determine whether there is a breakpoint that needs to be resumed and a synchronous task is required.
            val isResumingUploadMissionWithCheckpoint =
                    if (skipRestoreCheckpoint == false) {
                        val storage = cloudStorageInfo.value
                        // Missing cloud storage info does not block the restore. Only known,
                        // insufficient storage does.
                        if (storage != null && !checkCloudStorageForUpload(storage)) {
                            EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
                            GL.e(TAG, "Failed to restore upload mission, not enough cloud storage space!")
                            return false
                        }
                        missionManager.restoreImageMissionCheckpoints(
                            UploadMission.checkPointKClass, albumId, categoryId, image.key, image.serialNumber
                        )
                    } else false

            // A restored checkpoint resumes the existing upload, so no sync mission is started.
            if (isResumingUploadMissionWithCheckpoint) {
                return true
            } else {
                val startResultCode: StartMissionResultCode =
                        missionManager.startANewSyncMission(
                            image, albumId, categoryId,
                            IMission.MissionPriority.OTHER_MISSION_S_DEPENDENCE
                        ).code
                when(startResultCode) {
                    StartMissionResultCode.SUCCESS -> return true
                    // An already existing sync mission counts as success, so repeated calls for
                    // the same image stay harmless.
                    StartMissionResultCode.MISSION_EXIST -> {
                        GL.d(TAG, "Sync Mission(${image.key}) already exist.")
                        return true
                    }
                    // These codes only report the failure and then fall through to return false.
                    StartMissionResultCode.DEVICE_SERIAL_NUMBER_ERROR -> EventBus.getDefault().post(CameraSerialNumberErrorEvent())
                    StartMissionResultCode.IMAGE_LEVEL_LESS_THAN_1 -> GL.e(TAG, "Mission start failed, image.level < 1")
                    StartMissionResultCode.NOT_SUPPORT_FILE_TYPE -> GL.e(TAG, "file type:${image.fileType} not support for mission:SyncMission")
                }
            }
        }
        return false
    }
}
