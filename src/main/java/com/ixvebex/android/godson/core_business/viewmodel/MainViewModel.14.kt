package com.ixvebex.android.godson.core_business.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core.utils.CoreLog
import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.StatusSyncableMission
import com.ixvebex.android.godson.core_business.data.mission.impl.UploadMission
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.core_business.model.mission.impl.DeliverMission
import com.ixvebex.android.godson.core_business.model.mission.impl.LoadLargePhotoMission
import com.ixvebex.android.godson.core_business.model.mission.impl.LoadThumbnailMission
import com.ixvebex.android.godson.core_business.model.mission.impl.SyncMission
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.DeliverRequirement
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.Storage
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.*
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.Companion.getEnumByStatus
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.Companion.mapServerImageStatusToImageStatusEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.enums.UploadMode
import com.blankj.utilcode.util.FileUtils
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Receives mission stage callbacks and maps each mission type's stage onto the status of the
 * matching image. Images not found by key are ignored.
 */
class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    /**
     * 记录正在投递给服务器的图片 <ImageKey, DeliverRequirement>
     */
    private val waitingForDeliverMap: MutableMap<String, DeliverRequirement> = ConcurrentHashMap()

    /**
     * Volatile because the counter object may be replaced while callbacks on other threads read
     * it. Increments go through AtomicInteger.
     */
    @Volatile
    private lateinit var completeDeliverMissionNumber: AtomicInteger

    @Volatile
    private lateinit var errorDeliverMissionNumber: AtomicInteger


    private val TAG = "MainViewModel"

    /**
     * Keys of uploads the user cancelled. It is lateinit, so access before assignment throws.
     */
    private lateinit var userCancelledUploadImageSet: MutableSet<String>

    /**
     * Both counters cover only this ViewModel instance's lifetime.
     */
    private val numberOfOriginalImageLoadedAfterThisVMInstanceCreated = AtomicInteger()
    private val numberOfUploadMissionManagerCompletedAfterThisVMInstanceCreated = AtomicInteger()

    private lateinit var allCachedCheckThrottle: PublishSubject<Boolean>

    internal val missionManager: MissionManager = MissionManager()

    private val albumInfo: NonNullLiveData<Album> = NonNullLiveData(Album())

    private lateinit var debugProgressInfo: NonNullLiveData<String>
    private lateinit var debugMissionUpdaterWorking: NonNullLiveData<String>

    private lateinit var cloudStorageInfo: MutableLiveData<Storage>
    private lateinit var uploadingImage: MutableLiveData<Image>


    /**
     * COMPLETE applies the synced data, SYNCHRONIZE_STATUS_ERROR marks failure, and every other
     * stage yields a null status.
     */
    private fun handleSyncMissionStageChange(mission: SyncMission) {
        val image = findImageFromListByKey(mission.imageKey) ?: return
        val status = when (mission.stage) {
            MissionStage.COMPLETE -> {
                with(mission.statusSyncOutputData) {
                    if (null != this) {
                        onImageIxvebexIdChange(mission.imageKey, this.ixvebexId)
                        onImageUploadedInfoChange(
                            mission.imageKey,
                            this.uploadedImageWidth,
                            this.uploadedImageHeight,
                            this.uploadedImageSize
                        )
                        // Looks up an existing category only, unlike
                        // onImageUploadedCategoryChange, which creates one when it is missing.
                        image.category =
                            AppLocalCategoryManager.getExistAppLocalCategory(this.lastUploadedCategoryId)
                        // Server-sourced status codes go through the server mapping. Other sources
                        // are read as local enum codes.
                        if (this.syncSource == StatusSyncableMission.SyncSourceEnum.SERVER) {
                            mapServerImageStatusToImageStatusEnum(this.uploadedImageStatus)
                        } else {
                            getEnumByStatus(this.uploadedImageStatus)
                        }
                    } else {
                        // With no sync output there is no server-side record. In upload-all mode
                        // the image is queued for upload again unless the user cancelled it.
                        if (uploadMode.value == UploadMode.UPLOAD_MODE_ALL) {
                            // still running in upload_mode_all mode
                            if (!userCancelledUploadImageSet.contains(image.key)) {
                                startUploadMission(
                                    image,
                                    IMission.MissionPriority.NORMAL,
                                    UploadMissionStartReason.UPLOAD_ALL_SYNC,
                                    null
                                )
                                IMAGE_WAITING_FOR_START
                            } else {
                                // 用户手动取消上传，需要保留取消状态
                                IMAGE_UPLOAD_CANCELLED
                            }
                        } else {
                            IMAGE_NOT_UPLOADED
                        }
                    }
                }
            }
            MissionStage.SYNCHRONIZE_STATUS_ERROR -> {
                IMAGE_SYNCHRONIZE_WITH_SERVER_FAILED
            }
            else -> {
                // does nothing.
                null
            }
        }
        updateImageStatus(image, status)
    }

    /**
     * Maps each upload stage to an image status. Stages without a mapping yield null.
     */
    private fun handleUploadMissionStageChange(mission: UploadMission) {
        val image = findImageFromListByKey(mission.imageKey) ?: return
        // Every upload stage change pushes false into the throttle, whatever the new stage is.
        allCachedCheckThrottle.onNext(false)
        val status = when (mission.stage) {
            MissionStage.COMPLETE -> {
                numberOfUploadMissionManagerCompletedAfterThisVMInstanceCreated.incrementAndGet()
                IMAGE_UPLOAD_SUCCESS
            }
            MissionStage.INITIALIZED -> {
                IMAGE_WAITING_FOR_START
            }
            MissionStage.DUPLICATE_CHECK_WAITING -> {
                IMAGE_GET_REPEAT
            }
            MissionStage.DUPLICATE_CHECK_ERROR -> {
                IMAGE_CHECK_DUPLICATE_FAILED
            }
            MissionStage.DUPLICATE_CHECK_USER_CONFIRM_WAITING -> {
                // Yields no new status. The mission waits in duplicateQueues until
                // forceContinueDuplicateImageMission or cancelDuplicateImageMission decides it.
                duplicateQueues.add(mission)
                null
            }
            MissionStage.RETRIEVE_ORIGINAL_IMAGE_WAITING -> {
                IMAGE_WAIT_ORIGIN
            }
            MissionStage.RETRIEVE_ORIGINAL_IMAGE_EXECUTING -> {
                IMAGE_LOADING_ORIGIN
            }
            MissionStage.RETRIEVE_ORIGINAL_IMAGE_ERROR -> {
                when (mission.error) {
                    // Running out of heap gets its own status. Every other retrieval error shares
                    // IMAGE_ORIGINAL_ERROR.
                    AppErrorCode.OUT_OF_HEAP_MEMORY_RETRIEVING_ORIGIN_IMAGE -> IMAGE_ORIGINAL_ERROR_NOT_ENOUGH_MEMORY
                    else -> IMAGE_ORIGINAL_ERROR
                }
            }
            MissionStage.COMPRESS_IMAGE_WAITING -> {
                val sourceImagePath = mission.sourceImageUrl
                val exifTimestamp = mission.exif.timestamp
                if (exifTimestamp != null) {
                    // A timestamp that does not parse as a Long is skipped, so checkCameraTime
                    // only sees numeric values.
                    exifTimestamp.toLongOrNull()?.let {
                        checkCameraTime(image, it)
                    }
                }
                // Only originals read from the camera are counted. The same rule applies at the
                // other retrieveSource checks.
                if (mission.retrieveSource == ObjectCacheManager.ObjectDataSource.CAMERA) {
                    numberOfOriginalImageLoadedAfterThisVMInstanceCreated.incrementAndGet()
                }
                image.originalPath = sourceImagePath
                mission.retrieveOriginalImageOutputData?.thumbnailPath?.let {
                    image.thumbnailPath = it
                }
                IMAGE_WAIT_COMPRESSION
            }
            MissionStage.COMPRESS_IMAGE_EXECUTING -> {
                IMAGE_COMPRESSING
            }
            MissionStage.COMPRESS_IMAGE_ERROR -> {
                IMAGE_COMPRESSION_FAILED
            }
            MissionStage.RESAMPLE_VIDEO_WAITING -> {
                if (mission.retrieveSource == ObjectCacheManager.ObjectDataSource.CAMERA) {
                    numberOfOriginalImageLoadedAfterThisVMInstanceCreated.incrementAndGet()
                }
                image.originalPath = mission.sourceImageUrl
                image.extraInfo = mission.extraInfo
                VIDEO_WAIT_RESAMPLE
            }
            MissionStage.RESAMPLE_VIDEO_EXECUTING -> {
                VIDEO_RESAMPLING
            }
            MissionStage.RESAMPLE_VIDEO_ERROR -> {
                VIDEO_RESAMPLE_FAILED
            }
            MissionStage.UPLOAD_TO_OSS_WAITING -> {
                IMAGE_WAIT_UPLOAD
            }
            MissionStage.UPLOAD_TO_OSS_EXECUTING -> {
                IMAGE_UPLOADING
            }
            MissionStage.UPLOAD_TO_OSS_ERROR -> {
                IMAGE_UPLOAD_BAD_NETWORK_TIMEOUT
            }
            MissionStage.CONFIRM_UPLOAD_WAITING -> {
                IMAGE_CONFIRMING
            }
            MissionStage.CONFIRM_UPLOAD_ERROR -> {
                when (mission.error) {
                    // Each capacity shortfall maps to its own status. Any other confirm error
                    // falls back to IMAGE_CONFIRM_FAILED.
                    AppErrorCode.CONFIRM_UPLOAD_WITHOUT_ENOUGH_STORAGE_CAPACITY -> IMAGE_CONFIRM_FAILED_NOT_ENOUGH_CLOUD_STORAGE_SPACE
                    AppErrorCode.CONFIRM_UPLOAD_WITHOUT_ENOUGH_ALBUM_CAPACITY -> IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_ALBUM
                    AppErrorCode.CONFIRM_UPLOAD_WITHOUT_ENOUGH_CATEGORY_CAPACITY -> IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_CATEGORY
                    else -> IMAGE_CONFIRM_FAILED
                }
            }
            MissionStage.CANCELLING -> IMAGE_UPLOAD_CANCELLING
            MissionStage.CANCELLED -> {
                // Recording the key here lets a later sync completion in upload-all mode keep
                // IMAGE_UPLOAD_CANCELLED instead of restarting the upload.
                userCancelledUploadImageSet.add(image.key)
                // After a cancel the image is re-synced, so the status shown is synchronizing
                // rather than cancelled.
                restoreUploadCheckpointOrStartSyncMission(image, true)
                IMAGE_SYNCHRONIZING_WITH_SERVER
            }
            MissionStage.AI_PICK_WAITING -> IMAGE_WAIT_AI_PICK
            MissionStage.AI_PICK_PASS -> IMAGE_AI_PICK_PASS
            MissionStage.AI_PICK_NOT_PASS -> IMAGE_AI_PICK_NOT_PASS

            MissionStage.AI_PICKING -> IMAGE_AI_PICKING
            else -> {
                // does nothing.
                null
            }
        }
        updateImageStatus(image, status)
    }

    private fun handleLoadThumbnailMissionStageChange(mission: LoadThumbnailMission) {
        val image = findImageFromListByKey(mission.imageKey) ?: return
        when (mission.stage) {
            MissionStage.COMPLETE -> {
                mission.thumbnailRetrieveOutputData?.let {
                    image.thumbnailPath = it.thumbnailPath
                    fixImageThumbnailSize(image, it.orientation)
                    // Only level 1 is raised to 2; any other level is left as it is.
                    if (image.level == 1) {
                        image.level = 2
                    }
                    notifyImageChange(image)
                }
            }
            MissionStage.RETRIEVE_THUMBNAIL_ERROR -> {
                // Only a timeout re-dispatches the thumbnail load, at the same priority. Other
                // errors are logged and dropped.
                if (mission.error == AppErrorCode.GET_IMAGE_INFO_TASK_EXECUTE_TIME_OUT) {
                    // re-dispatch the same task.
                    missionManager.startANewLoadThumbnailMission(image, mission.priority)
                } else {
                    CoreLog.e(TAG, "Failed to load thumbnail")
                }
            }
            else -> {
                //nothing
            }
        }
    }

    private fun handleLoadLargePhotoMissionStageChange(mission: LoadLargePhotoMission) {
        val image = findImageFromListByKey(mission.imageKey) ?: return
        when (mission.stage) {
            MissionStage.COMPLETE -> {
                if (mission.retrieveSource == ObjectCacheManager.ObjectDataSource.CAMERA) {
                    numberOfOriginalImageLoadedAfterThisVMInstanceCreated.incrementAndGet()
                }
                mission.retrieveOriginalImageOutputData?.let {
                    image.originalPath = it.originalPath
                    // A null extraInfo is stored as an empty string.
                    image.extraInfo = it.extraInfo ?: ""
                    // A blank path or a missing file both trigger a fresh thumbnail load. The
                    // dependence priority ties it to this original-image load.
                    if (image.thumbnailPath.trim() == "" || !FileUtils.isFileExists(image.thumbnailPath)) {
                        // 现在没有专门读取本地缩略图的逻辑，暂时就重新读一次
                        missionManager.startANewLoadThumbnailMission(
                            image,
                            IMission.MissionPriority.OTHER_MISSION_S_DEPENDENCE
                        )
                    }
                }
                notifyImageChange(image)
            }
            else -> {
                // nothing
            }
        }
    }

    private fun handleDeliverMissionStageChange(mission: DeliverMission) {
        when (mission.stage) {
            MissionStage.COMPLETE -> {
                if (mission.retrieveSource == ObjectCacheManager.ObjectDataSource.CAMERA) {
                    numberOfOriginalImageLoadedAfterThisVMInstanceCreated.incrementAndGet()
                }
                if (waitingForDeliverMap.containsKey(mission.imageKey)) {
                    // Removing inside the lock and returning on null counts each image's delivery
                    // at most once, even when two callbacks race past the containsKey check above.
                    // The return leaves the whole handler, so no next requirement is looked up in
                    // that case.
                    synchronized(waitingForDeliverMap) {
                        waitingForDeliverMap.remove(mission.imageKey)
                            ?: return@handleDeliverMissionStageChange
                        completeDeliverMissionNumber.incrementAndGet()
                        postDeliverProgressUpdateEvent()
                    }
                }

                // With no further requirement for this key, or no image in the list, delivery for
                // it stops here.
                val imageKey = mission.imageKey
                // find next deliver requirement:
                val nextRequirement: DeliverRequirement = getNextDeliverRequirementByImageKey(
                    imageKey
                ) ?: return

                val image = findImageFromListByKey(imageKey) ?: return

                // submit new deliver request.
                if (startANewDeliverMission(mission.albumId, image, nextRequirement)) {
                    // marked as 'delivering'.
                    synchronized(waitingForDeliverMap) {
                        // mark this image as 'waiting for deliver'.
                        waitingForDeliverMap[image.key] = nextRequirement
                    }
                }
            }
            else -> {
                // Only stages that are both error and final count as failures. Intermediate errors
                // may still recover, so counting them could report one image twice.
                if (mission.stage.error && mission.stage.isFinalStage()) {
                    // count it as a failed deliver mission.
                    synchronized(waitingForDeliverMap) {
                        // Same remove-or-return rule as on success: an image already counted as
                        // complete or failed is never counted again.
                        waitingForDeliverMap.remove(mission.imageKey)
                            ?: return@handleDeliverMissionStageChange
                        errorDeliverMissionNumber.incrementAndGet()
                        postDeliverProgressUpdateEvent()
                    }
                }
            }
        }
    }

    private fun handleOtherMissionStageChange(mission: IMission) {
        GL.e(TAG, "mission : $mission")
    }

    /**
     * Posts the event name to the debug progress info.
     */
    override fun onImportantMissionEvent(mission: IMission, eventName: String) {
        debugProgressInfo.postValue(eventName)
    }

    override fun onMissionUpdaterWorking(work: String) {
        debugMissionUpdaterWorking.postValue(work)
    }

    private fun onCloudStorageInfoChange(storageInfo: Storage) {
        Handler(Looper.getMainLooper()).post {
            cloudStorageInfo.postValue(storageInfo)
        }
    }

    fun forceContinueDuplicateImageMission(mission: DuplicateCheckableMission) {
        missionManager.setForceContinueDuplicateImageMission(mission, true)
    }

    fun cancelDuplicateImageMission(mission: DuplicateCheckableMission) {
        missionManager.setForceContinueDuplicateImageMission(mission, false)
    }

    override fun onImageIxvebexIdChange(imageKey: String, ixvebexId: String) {
        val image = findImageFromListByKey(imageKey) ?: return
        image.ixvebexId = ixvebexId
    }

    override fun onImageUploadedCategoryChange(imageKey: String, categoryId: Long) {
        val image = findImageFromListByKey(imageKey) ?: return
        image.category = AppLocalCategoryManager.getAppLocalCategoryOrCreate(
            albumInfo.value.idN,
            albumInfo.value.title,
            categoryId
        )
        // notifyObserver is posted to the main looper rather than called on the listener's thread.
        Handler(Looper.getMainLooper()).post {
            notifyObserver(albumInfo)
        }
    }

    override fun onImageUploadedInfoChange(imageKey: String, width: Int, height: Int, size: Long) {
        val image = findImageFromListByKey(imageKey) ?: return
        image.currentWidth = width
        image.currentHeight = height
        image.currentSize = size
    }

    override fun onMediaExtraChange(imageKey: String, extra: String) {
        findImageFromListByKey(imageKey)?.let {
            it.extraInfo = extra
        }
    }

    override fun onUploadingImageChange(imageKey: String, progress: Double, timeConsumed: Long) {
        val image = findImageFromListByKey(imageKey) ?: return
        image.progress = progress
        // LiveData.setValue must run on the main thread, so it is posted. notifyImageChange below
        // still runs on the calling thread.
        Handler(Looper.getMainLooper()).post {
            uploadingImage.value = image
        }
        notifyImageChange(image)
    }

    override fun onProcessingProgressChange(imageKey: String, progress: Double, timeConsumed: Long) {
        val image = findImageFromListByKey(imageKey) ?: return
        // Any value that is not positive becomes 0.0, including NaN, because NaN > 0 is false. For
        // example, -0.5 gives 0.0.
        image.processingProgress = if (progress > 0) progress else 0.0
        image.processingTime = timeConsumed
        notifyImageChange(image)
    }
}
