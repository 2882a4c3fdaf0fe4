package com.ixvebex.android.godson.core_business.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.cameras.PtpCamera
import com.ixvebex.android.godson.core_business.enums.BatchUploadTypeEnum
import com.ixvebex.android.godson.core_business.event.CameraInfoErrorEvent
import com.ixvebex.android.godson.core_business.event.NotEnoughCloudStorageSpaceEvent
import com.ixvebex.android.godson.core_business.event.OperationNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.ShowAiPickNotPassCensusEvent
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.ImageListCategoryCounter
import com.ixvebex.android.godson.model.data.SelectPhotoStrategy
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusGroup
import com.ixvebex.android.godson.model.enums.UploadAllStrategyNameEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

// This excerpt of MainViewModel holds the upload-all and upload-failed actions, the
// synchronisation checks over the image list, the category counters and the camera refresh.
// Members used here but declared in other parts of the class:
//   val imageList: NonNullLiveData<List<Image>>
//   val camera: NonNullLiveData<Camera>
//   val albumInfo: NonNullLiveData<Album>
//   val cloudStorageInfo: MutableLiveData<Storage>
//   val imageListCategoryCounter: NonNullLiveData<ImageListCategoryCounter>
//   private fun getAlbumStorageInfo(albumId: Long)
//   suspend fun callCoreAPIFunctionWithCoroutine(functionName: String, coreFunction: suspend () -> CoreAPIResult): CoreAPIResult
//   fun addImageToWaitingSet(image: Image, strategy: SelectPhotoStrategy, statusMatcher: Set<ImageStatusEnum>?, reason: UploadMissionStartReason, uploadBatchId: Long?)
//   private fun checkCloudStorageForUpload(storageInfo: Storage): Boolean
//   private fun getAlbumInfo(albumId: Long)
//   object SelectTodayStrategy : SelectPhotoStrategy
class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    companion object {
        private const val TAG = "MainViewModel"
    }

    /**
     * Counts the recounts of the image-group counters that have completed since this instance was
     * created.
     */
    private val numberOfCategoryCountUpdatedAfterThisVMInstanceCreated = AtomicInteger()

    /**
     * Guards every traversal of imageList.value in this class.
     */
    private val imageListLock = Object()

    internal val missionManager = MissionManager()

    object SelectNotUploadStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL) {
        // 仅按状态集合筛选图片
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>?): Boolean {
            // A null matcher selects nothing.
            return statusMatcher != null && statusMatcher.contains(image.status)
        }
    }

    // 找出带有保护标志位的照片
    object SelectProtectedStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL_PROTECTED) {
        // 找出带有保护标志位的照片
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>?): Boolean {
            // Any non-zero protectedStatus counts as protected.
            return statusMatcher != null &&
                    statusMatcher.contains(image.status) && image.protectedStatus != 0
        }
    }

    // 忽略需要上传的新图片，仅处理上传失败的图片
    fun uploadAllFailedImage() = launchCoroutine {
        // Only an explicit false from the storage check rejects the upload; when no storage info
        // has been loaded yet, the check is skipped and the upload goes ahead.
        if (cloudStorageInfo.value?.let { checkCloudStorageForUpload(it) } == false) {
            GL.e(
                TAG, "\uD83D\uDE92 尝试上传所有失败图片(${imageListCategoryCounter.value.failedCounter})，" +
                        "云存储空间不足，任务拒绝。"
            )
            EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
            // After a rejection the album storage info is fetched again, so a later attempt checks
            // against fresh numbers.
            getAlbumStorageInfo(albumInfo.value.idN)
            return@launchCoroutine
        }

        // 从UPLOAD_ERROR、SERVER_ERROR、LOAD_ERROR中筛选
        val failedStrategySet = ImageStatusEnum.values().asSequence().filter {
            setOf(
                ImageStatusGroup.LOAD_ERROR,
                ImageStatusGroup.UPLOAD_ERROR,
                ImageStatusGroup.SERVER_ERROR
            ).contains(it.group)
        }.toSet()

        GL.e(
            TAG, "\uD83D\uDE92 上传所有失败图片(${imageListCategoryCounter.value.failedCounter}) 任务开始。"
        )

        // The start time serves as the upload batch id, so every image picked by this one action
        // carries the same id.
        val batchTime = System.currentTimeMillis()
        uploadAllImageInStatusMatchBy(
            SelectNotUploadStrategy,
            failedStrategySet,
            batchTime
        )
    }

    /**
     * 上传所有未上传的图片。其中包括所有级别（level）的图片。
     *
     * 在 IO 协程中运行，并先对云存储空间大小进行检查。
     *
     * @param batchUploadTypeEnum 批量提交模式
     */
    fun uploadAllNotUploadImage(batchUploadTypeEnum: BatchUploadTypeEnum) {
        // This scope is not tied to the ViewModel, so the upload work keeps running after the
        // ViewModel is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            if (cloudStorageInfo.value?.let { checkCloudStorageForUpload(it) } == false) {
                GL.e(
                    TAG, "\uD83D\uDE9B 尝试上传部分或全部未上传图片(${batchUploadTypeEnum.name})" +
                            "(" + imageListCategoryCounter.value.unuploadCounter + ")，" +
                            "云存储空间不足，任务拒绝。"
                )
                EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
                getAlbumStorageInfo(albumInfo.value.idN)
                return@launch
            }

            // 从LOADING(NOT_UPLOAD)中筛选
            val notUploadStrategySet = ImageStatusEnum.values().asSequence().filter {
                setOf(
                    ImageStatusGroup.LOADING,
                    ImageStatusGroup.NOT_UPLOAD
                ).contains(it.group)
            }.toSet()

            val batchTime = System.currentTimeMillis()
            when (batchUploadTypeEnum) {
                BatchUploadTypeEnum.UPLOAD_ALL -> {
                    GL.e(
                        TAG, "\uD83D\uDE9B 上传【${SelectNotUploadStrategy.strategyName}】" +
                                "(${imageListCategoryCounter.value.unuploadCounter}) 任务开始。"
                    )
                    uploadAllImageInStatusMatchBy(
                        SelectNotUploadStrategy,
                        notUploadStrategySet,
                        batchTime
                    )
                }
                BatchUploadTypeEnum.UPLOAD_PROTECTED -> {
                    GL.e(
                        TAG, "\uD83D\uDE9B 上传【${SelectProtectedStrategy.strategyName}】(?) 任务开始。"
                    )
                    // The elvis branch runs only when cameraInfo is null, because every branch of
                    // the let block returns Unit.
                    camera.value.cameraInfo?.let { cameraInfo ->
                        // 1356 (0x054C) 为索尼的 USB 厂商 ID
                        if (cameraInfo.vendorId == 1356) {
                            // On that vendor, protected images are looked up locally only in MTP
                            // mode; any other mode gets the not-supported event.
                            if (cameraInfo.usbMode == PtpCamera.ConnectionMode.MTP.value) {
                                // 设备为索尼USB模式，开始启动保护图片查找流程
                                uploadAllImageInStatusMatchBy(
                                    SelectProtectedStrategy,
                                    notUploadStrategySet,
                                    batchTime
                                )
                            } else {
                                EventBus.getDefault().post(
                                    OperationNotSupportedEvent(OperationNotSupportedEvent.NotSupportOperation.UploadAllProtectedObject)
                                )
                            }
                        } else {
                            // Other vendors hand the protection check to the core API instead of
                            // filtering locally.
                            checkProtectionStatusForAllImageInListForUpdate(
                                notUploadStrategySet,
                                batchTime
                            )
                        }
                    }
                        ?: EventBus.getDefault()
                            .post(CameraInfoErrorEvent(CameraInfoErrorEvent.CameraInfoError.NoValidCameraError))
                }
                BatchUploadTypeEnum.UPLOAD_TODAY -> {
                    GL.e(
                        TAG, "\uD83D\uDE9B 上传【${SelectTodayStrategy.strategyName}】(?) 任务开始。"
                    )
                    // 此处为今日，TODAY
                    uploadAllImageInStatusMatchBy(
                        SelectTodayStrategy,
                        notUploadStrategySet,
                        batchTime
                    )
                }
                else -> {
                    // 其它类型不处理
                }
            }
        }
    }

    // 收集状态匹配的图片 objectRef，交由核心 API 检查保护状态
    private suspend fun checkProtectionStatusForAllImageInListForUpdate(
        statusMatcher: Set<ImageStatusEnum>, batchTime: Long,
    ) {

        // The ids are copied under the lock so that the lock is not held across the suspending
        // core API call.
        val maybeProtectedIdns = mutableListOf<Long>()
        synchronized(imageListLock) {
            imageList.value.forEach {
                if (statusMatcher.contains(it.status)) {
                    // 保存图片ID
                    maybeProtectedIdns.add(it.objectRef)

                }
            }
        }


        callCoreAPIFunctionWithCoroutine(
            "checkProtectionStatus"
        ) {
            checkProtectionStatusForAllImageInListForUpdateCall(maybeProtectedIdns, batchTime)
        }

    }

    fun stopAllUploadMission() {
        missionManager.stopAllUploadMissions()
    }

    /**
     * 判斷列表所有圖片的是否已經完成了同步任務。
     */
    fun haveImagesInListAllBeenSynchronized(): Boolean {
        synchronized(imageListLock) {
            for (image in imageList.value) {
                if (image.status.equals(ImageStatusEnum.IMAGE_SYNCHRONIZING_WITH_SERVER)) {
                    return false
                }
            }
        }
        // An empty list counts as fully synchronised.
        return true
    }

    // 所有强制点上传操作上传方法的通用入口
    private fun uploadAllImageInStatusMatchBy(
        strategy: SelectPhotoStrategy,
        statusMatcher: Set<ImageStatusEnum>,
        uploadBatchId: Long?
    ) {
        val imageOnleyRamCache : MutableList<Image> = mutableListOf()

        // This when has no else branch, so each new strategy name needs its own start reason here.
        val strategyInNotification = when (strategy.strategyName) {
            UploadAllStrategyNameEnum.ALL_TODAY -> UploadMissionStartReason.UPLOAD_ALL_TODAY
            UploadAllStrategyNameEnum.ALL_PROTECTED -> UploadMissionStartReason.UPLOAD_ALL_PROTECTED
            UploadAllStrategyNameEnum.ALL -> UploadMissionStartReason.UPLOAD_ALL
        }

        synchronized(imageListLock) {

            // Indices run from last to first, and every read of imageList.value stays inside the
            // lock.
            for (indx in imageList.value.count() - 1 downTo 0) {
                // Level 0 images go to the waiting set with the strategy and matcher, and are not
                // filtered here. Only other levels are filtered here.
                if (imageList.value[indx].level == 0) {
                    // level 为 0 的图片加入等待集合
                    addImageToWaitingSet(
                        imageList.value[indx],
                        strategy,
                        statusMatcher,
                        strategyInNotification,
                        uploadBatchId
                    )
                } else {
                    // 其余级别的图片按策略筛选后暂存
                    if (strategy.filter(imageList.value[indx], statusMatcher)) {
                        imageOnleyRamCache.add(imageList.value[indx])
                    }
                }
            }
        }

        // 在 IO 协程中处理筛选出的图片
        CoroutineScope(Dispatchers.IO).launch {
            uploadAllImageInStatusMatchByCall(
                imageOnleyRamCache,
                this@MainViewModel,
                strategyInNotification,
                uploadBatchId,
                strategy,
                statusMatcher
            )
        }
    }

    private fun updateAiPickStatistics() {
        // The total size is a Long so that summing many originSize values cannot overflow an Int.
        var aiPickNotPassSize = 0L
        var aiPickNotPassCount = 0
        synchronized(imageListLock) {
            imageList.value.forEach { image ->
                if (image.status == ImageStatusEnum.IMAGE_AI_PICK_NOT_PASS) {
                    aiPickNotPassCount++
                    aiPickNotPassSize += image.originSize
                }
            }
        }
        EventBus.getDefault()
            .post(ShowAiPickNotPassCensusEvent(aiPickNotPassSize, aiPickNotPassCount))
    }

    /**
     * 在 imageList 上加锁，统计各状态组的图片数量。
     */
    private fun updateImageGroupCount() {
        try {
            ImageListCategoryCounter().apply {
                synchronized(imageListLock) {
                    imageList.value.apply {
                        // allCounter is the full list size, while images in groups not listed
                        // below are not counted anywhere else. So the group counters can add up to
                        // less than allCounter.
                        allCounter = size
                        forEach {
                            when (it.status.group) {
                                ImageStatusGroup.LOADING ->
                                    unuploadCounter++
                                ImageStatusGroup.NOT_UPLOAD ->
                                    unuploadCounter++
                                ImageStatusGroup.UPLOADING ->
                                    uploadingCounter++
                                ImageStatusGroup.UPLOADED ->
                                    uploadedCounter++
                                ImageStatusGroup.LOAD_ERROR ->
                                    failedCounter++
                                ImageStatusGroup.UPLOAD_ERROR ->
                                    failedCounter++
                                ImageStatusGroup.OTHER_ERROR ->
                                    failedCounter++
                                ImageStatusGroup.SERVER_ERROR ->
                                    failedCounter++
                                else -> {
                                }
                            }
                        }
                    }
                }
                // 記錄在此 ViewModel 中 ImageList
                // 發生變化時的重新統計圖片狀態組次數
                numberOfCategoryCountUpdatedAfterThisVMInstanceCreated.incrementAndGet()
            }
        } catch (e: Exception) {
            // On failure nothing is posted, and observers keep the previous counter.
            GL.e(TAG, "Failed calculateCategoriesCount()", e)
            null
        }?.let {
            // postValue is used because this may run off the main thread.
            imageListCategoryCounter.postValue(it)
        }
    }

    private fun refreshCameraUI() {
        // LiveData.setValue must run on the main thread, so the notification is posted to the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            // 确保在主线程中执行 UI 操作
            notifyObserver(camera)
        }
    }

    private fun <T> notifyObserver(liveData: MutableLiveData<T>) {
        // 重新设置当前值以通知观察者
        liveData.value = liveData.value
    }

}
