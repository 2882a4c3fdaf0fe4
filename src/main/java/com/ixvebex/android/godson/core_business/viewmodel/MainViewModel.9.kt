package com.ixvebex.android.godson.core_business.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.event.CameraStatusChangedEvent
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.CameraSerialNumberErrorEvent
import com.ixvebex.android.godson.core_business.event.InvalidAlbumOrCategoryDataEvent
import com.ixvebex.android.godson.core_business.event.NotEnoughCloudStorageSpaceEvent
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.manager.StartMissionResultCode
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.SelectPhotoStrategy
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusGroup
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadAllStrategyNameEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.model.remote.LogConfig
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus

class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    /**
     * Selects an image only when its status is in statusMatcher; a null matcher selects nothing.
     */
    object SelectUploadedStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL) {
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>?): Boolean {
            return statusMatcher?.contains(image.status) == true
        }
    }

    /**
     * Same rule as SelectUploadedStrategy; callers pass the not-yet-uploaded and error statuses.
     */
    object SelectNotUploadStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL) {
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>?): Boolean {
            return statusMatcher?.contains(image.status) == true
        }
    }

    private val missionManager: MissionManager

    /**
     * Image key to upload mission id, kept in a concurrent map so it can be read and written from
     * different threads.
     */
    private val imageKeyToUploadMissionIdMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    private fun startUploadMission(
        image: Image,
        preferPriority: IMission.MissionPriority,
        reason: UploadMissionStartReason,
        uploadBatchId: Long?,
        isAiPickMode: Boolean,
        forceSkipDuplicateCheck: Boolean
    ): Boolean {
        val albumId: Long
        val categoryId: Long
        // Reading idN or sepId can throw NumberFormatException; that case is reported as invalid
        // album data and no mission starts.
        try {
            albumId = albumInfo.value!!.idN
            categoryId = albumInfo.value!!.sepId
        } catch (e: NumberFormatException) {
            GL.e(TAG, "Failed to upload because of invalid albumId(${albumInfo.value!!.idN}) or categoryId(${albumInfo.value!!.sepId}).")
            EventBus.getDefault().post(InvalidAlbumOrCategoryDataEvent())
            return false
        }

        // Only a definite false from the storage check blocks the upload; when cloudStorageInfo is
        // still null the upload goes ahead.
        if (cloudStorageInfo.value?.let { checkCloudStorageForUpload(it) } != false) {
            // The caller's force flag overrides the duplicate-check preference.
            val shouldCheckRepeat = !forceSkipDuplicateCheck && PreferenceSettingManager.current.isCheckRepeat
            // In FTP mode the mission is started with the local serial number flagged as removed.
            val bLocalSerialNumberRemoved = (transportProtocolMode.value == TransportProtocolMode.FTPMode)
            image.apply {
                // The priority is reset to 0 before the manager sees the image; urgency travels in
                // preferPriority instead.
                priority = 0
            }
            val startResult =
                missionManager.startANewUploadMission(
                    image,
                    albumId,
                    categoryId,
                    uploadQuality.value!!,
                    uploadMode.value!!,
                    preferPriority,
                    transportProtocolMode.value!!,
                    shouldCheckRepeat,
                    isAiPickMode,
                    uploadBatchId,
                    bLocalSerialNumberRemoved
                )

            when (startResult.code) {
                StartMissionResultCode.SUCCESS -> {
                    val mission = startResult.mission
                    if (mission != null) {
                        // The key-to-mission link is recorded only on success with a non-null
                        // mission.
                        imageKeyToUploadMissionIdMap[image.key] = mission.missionId
                        LogConfig.reportLater(
                            UMengEventEnum.START_UPLOAD_MISSION,
                            mapOf(
                                LogName.image_info.name to image.toString(),
                                LogName.u_mode.name to uploadMode.value!!.value.toString(),
                                LogName.u_quality.name to uploadQuality.value!!.uploadQualityEnum.value.toString(),
                                LogName.tp_mode.name to transportProtocolMode.value!!.value.toString(),
                                LogName.u_reason.name to reason.value.toString()
                            )
                        )
                        showAllCacheNotice.postValue(false)
                    } else {
                        GL.e(TAG, "Start success BUT return null mission.")
                    }
                }
                StartMissionResultCode.DEVICE_SERIAL_NUMBER_ERROR -> {
                    /* 处理序列号异常显示 */
                    EventBus.getDefault().post(CameraSerialNumberErrorEvent())
                    return false
                }
                StartMissionResultCode.MISSION_EXIST -> {
                    /* 任务存在 */
                    GL.d(TAG, "Upload Mission(${image.key}) already exist.")
                }
                StartMissionResultCode.IMAGE_LEVEL_LESS_THAN_1 -> {
                    /* 等待Level1缩略图补齐，加入待处理队列 */
                    GL.d(TAG, "Image Level less than 1，will waiting for level 1 data then retry start mission.")
                    // Builds the set of load, upload and server error statuses that the image is
                    // matched against when it is retried.
                    val taskSet: Set<ImageStatusEnum> = ImageStatusEnum.values().filter {
                        it.group in setOf(
                            ImageStatusGroup.LOAD_ERROR,
                            ImageStatusGroup.UPLOAD_ERROR,
                            ImageStatusGroup.SERVER_ERROR
                        )
                    }.toSet()
                    // Parks the image until its level 1 data arrives; returning false tells the
                    // caller nothing was started yet.
                    addImageToWaitingSet(image, SelectNotUploadStrategy, taskSet, reason, uploadBatchId)
                    return false
                }
                StartMissionResultCode.NOT_SUPPORT_FILE_TYPE -> {
                    /* 任务格式不支持 */
                    GL.d(TAG, "Upload Mission(${image.key}) Format(${image.objectFormat}) Not Support.")
                    return false
                }
            }
            // SUCCESS and MISSION_EXIST both count as started; every other result has already
            // returned false.
            return true
        } else {
            EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
            GL.e(TAG, "Failed to start upload mission, not enough cloud storage space!")
            return false
        }
    }

//#region 其他
    private fun uploadLog(): Job {
        return launchCoroutine {
            // Sends today's log for the current user; the toast reports the outcome either way.
            val bUploadLogSuccess = GodsonLogWriter.reportTodayLogToOSS(getApplication<Application>().applicationContext, Token.userId)
            GL.l(
                if (bUploadLogSuccess) Log.INFO else Log.ERROR,
                TAG,
                "UploadLog success? ->" + " " + bUploadLogSuccess,
                null
            )
            ToastUtils.show("数据上传" + if (bUploadLogSuccess) "成功" else "失败")
        }
    }

    //更新列表ui的整套流程，确保同步
    fun updateImageListAndUpdateUI(
        newImageList: List<Image>? = null
    ) {
        // LiveData setValue must run on the main thread; posting there also keeps the list swap
        // and the UI refresh in order.
        Handler(Looper.getMainLooper()).post {
            synchronized(imageListLock) {
                if (newImageList != null) {
                    imageList.value = newImageList
                } else {
                    // A null list clears the view to empty instead of keeping the old list.
                    imageList.value = mutableListOf()
                }
            }
            refreshImageListUI()
        }
    }

//#endregion

//#region WebSocket Server - IWebSocketListener
    private fun onCameraStatusChanged(event: CameraStatusChangedEvent) {
        // postValue keeps only the last value posted before the main thread runs, so a later post
        // in the branches below wins (for example PAUSE when USB is not connected).
        cameraStatus.postValue(event.newStatus)
        refreshCameraUI()
        when (event.newStatus) {
            ICamera.CameraStateEnum.ERROR_NO_DEVICE,
            ICamera.CameraStateEnum.BACKUP -> {
                refreshCameraInfo(event)
                cameraStatus.postValue(event.newStatus)
            }
            ICamera.CameraStateEnum.ERROR_INIT -> {
                // An init error counts as a camera fault only while USB is connected; otherwise it
                // is shown as paused with no camera connected.
                if (usbStatus !in setOf(
                        GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT,
                        GodsonUsbManager.UsbConnectionStatus.DISCONNECTED
                    )
                ) {
                    cameraStatus.postValue(event.newStatus)
                    /* 仅处理USB已连接 而且 相关服务发生异常的状态 */
                    businessProgress.postValue(BusinessProgressEnum.CAMERA_ERROR)
                } else {
                    cameraStatus.postValue(ICamera.CameraStateEnum.PAUSE)
                    businessProgress.postValue(BusinessProgressEnum.NO_CAMERA_CONNECT)
                }
            }
            ICamera.CameraStateEnum.PAUSE -> {
                businessProgress.postValue(BusinessProgressEnum.NO_CAMERA_CONNECT)
            }
            ICamera.CameraStateEnum.ERROR_RUNTIME,
            ICamera.CameraStateEnum.RELEASE -> {
                businessProgress.postValue(BusinessProgressEnum.SHUTDOWN_CAMERA)
            }
            else -> {
                cameraStatus.postValue(event.newStatus)
            }
        }
        // Runs for every new status, after the local status and progress have been posted.
        reportDeviceConnectivityToServer(event.newStatus)
    }

//#endregion

//#region Action about UPLOAD
    fun reuploadAllUploadedImage(): Job {
        return launchCoroutine {
            // Mirrors the upload check: refuse only on a definite false, so an unknown (null)
            // storage state does not block a re-upload.
            if (cloudStorageInfo.value?.let { checkCloudStorageForUpload(it) } == false) {
                GL.e(
                    TAG,
                    "🚒 尝试重新上传所有图片(${imageListCategoryCounter.value.uploadedCounter})，云存储空间不足，任务拒绝。"
                )
                EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
                // Refresh the album storage figures after a refusal so the next check works on
                // current numbers.
                getAlbumStorageInfo(albumInfo.value.idN)
                return@launchCoroutine
            }
            // Only statuses in the UPLOADED group are matched, so images that were never uploaded
            // are left out of this run.
            val statusMatcher = ImageStatusEnum.values().filter {
                it.group in setOf(ImageStatusGroup.UPLOADED)
            }.toSet()
            GL.e(
                TAG,
                "🚒 重传所有已上传的图片(${imageListCategoryCounter.value.uploadedCounter}) 任务开始。"
            )
            //发起任务
            uploadAllImageInStatusMatchBy(SelectUploadedStrategy, statusMatcher, System.currentTimeMillis())
        }
    }

//#endregion

    enum class BusinessProgressEnum {
        NONE,
        STARTING_CAMERA,
        NO_CAMERA_CONNECT,
        CAMERA_ERROR,
        SETTING_ACTIVE_STORAGE_CARD,
        LOADING_STORAGE_CARD_LIST,
        LOADING_IMAGE_LIST,
        SHUTDOWN_CAMERA,
        INITIAL_SUCCESS,
        NO_STORAGE_CARD,  //没有存储卡
        START_INITIAL_LOADING, //开始初始化加载
        LOAD_END //加载结束
    }

    companion object {
        internal const val TAG = "MainViewModel"
    }

}
