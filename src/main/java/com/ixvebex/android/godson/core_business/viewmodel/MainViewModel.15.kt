package com.ixvebex.android.godson.core_business.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.util.AndroidUtil
import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.utils.ImageUtil
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.ImageStatusGroup
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Holds the image list and business progress for the main screen. It also receives WebSocket and
 * mission events and logs battery use since creation.
 */
class MainViewModel(application: Application) : BaseViewModel(application), IWebSocketListener, MissionManagerListener {
    /**
     * One thread runs the periodic status task, so runs never overlap.
     */
    private val imageListUIUpdater: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private lateinit var allCachedCheckThrottle: PublishSubject<Boolean>

    // Guard every access to the image list with this lock to avoid races
    private val imageListLock = Any()

    private val imageListRefreshThrottle: PublishSubject<Boolean> = PublishSubject.create()

    private var imageListRefreshObserver: Disposable? = null

    private var allCachedCheckObserver: Disposable? = null

    private val batteryCapacityWhenVMCreated =
        AndroidUtil.getCachedBatteryRemainCapacity(false, getApplication<Application>().applicationContext)
    /**
     * These counters only feed the periodic battery log.
     */
    private val numberOfOriginalImageLoadedAfterThisVMInstanceCreated: AtomicInteger = AtomicInteger()
    private val numberOfUploadMissionManagerCompletedAfterThisVMInstanceCreated: AtomicInteger = AtomicInteger()
    private val numberOfWholeImageListRefreshAfterThisVMInstanceCreated: AtomicInteger = AtomicInteger()
    private val numberOfCategoryCountUpdatedAfterThisVMInstanceCreated: AtomicInteger = AtomicInteger()
    private val imageListUIUpdatedCounter: AtomicInteger = AtomicInteger()
    private val timeOfGettingFocusAfterThisVMInstanceCreated: AtomicLong = AtomicLong()

    companion object {}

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
        NO_STORAGE_CARD,
        START_INITIAL_LOADING,
        LOAD_END,
    }

    private fun refreshImageList() = launchCoroutine {

        refreshImageListUI()

        // VIDEO upload type wins over quality; RAW is used only for RAW quality, and every other
        // quality falls back to JPEG.
        val fileTypeMode = if (uploadType.value == UploadTypeEnum.VIDEO) {
            FlashFileTypeMode.VIDEO
        } else if (uploadQuality.value.uploadQualityEnum == UploadQualityEnum.UPLOAD_QUALITY_RAW) {
            FlashFileTypeMode.RAW
        } else {
            FlashFileTypeMode.JPEG
        }

        val cacheMode = if (CorePreferences.localSyncMode) {
            CoreAPIV2.CacheMode.NORMAL
        } else {
            CoreAPIV2.CacheMode.STRICTLY
        }

        // The FTP path skips the camera-status check and always returns here.
        if (transportProtocolMode.value == TransportProtocolMode.FTPMode) {
            businessProgress.postValue(BusinessProgressEnum.LOADING_IMAGE_LIST)

            // Set the file type transferred over FTP
            callCoreAPIFunctionWithCoroutine(CoreAPIV2::setFtpFileTypeMode.name) {
                setFtpFileTypeModeFunction(fileTypeMode)
            }

            // Fetch the objects cached from FTP
            val response = callCoreAPIFunctionWithCoroutine(CoreAPIV2::getFtpCacheObjects.name) {
                getFtpCacheObjectsFunction()
            } as CoreAPIResult
            // Both a failed call and a missing "list" post LOAD_END so progress does not stay at
            // LOADING_IMAGE_LIST.
            if (response.errorCode == FlashCoreError.SUCCESS.code) {
                val ftpCacheList = (response.data["list"] as? List<*>)
                if (ftpCacheList != null) {
                    loadFtpCache(ftpCacheList)
                } else {
                    businessProgress.postValue(BusinessProgressEnum.LOAD_END)
                    GL.i("MainViewModel", "Failed to load FTP cache list.")
                }
            } else {
                businessProgress.postValue(BusinessProgressEnum.LOAD_END)
                GL.i("MainViewModel", "Failed to load FTP cache list. error:${response.errorCode}")
            }

            return@launchCoroutine
        } else if (cameraStatus.value != ICamera.CameraStateEnum.ACTIVE) {
            // The image list can only be loaded while the camera is active
            return@launchCoroutine
        }

        businessProgress.postValue(BusinessProgressEnum.LOADING_IMAGE_LIST)
        callCoreAPIFunctionWithCoroutine("refreshObjectList") {
            refreshObjectListFunction(fileTypeMode, cacheMode)
        }
    }

    private fun startImageStatusUpdater() {

        // Interval in ms, e.g. commandInterval 0 or below gives 5000, 10 gives 2000 (×200), 150
        // gives 150000 (×1000).
        val checkCacheProgressInterval = if (CorePreferences.commandInterval <= 0) {
            5000L
        } else {
            if (CorePreferences.commandInterval <= 100) {
                CorePreferences.commandInterval * 200L
            } else {
                CorePreferences.commandInterval * 1000L
            }
        }

        // allCachedCheckThrottle is lateinit and must be assigned before the first run; if the
        // task throws, the executor cancels all later runs. A fixed delay means the next run
        // starts only after the previous one ends.
        imageListUIUpdater.scheduleWithFixedDelay(
            {
                logBatteryConsumeInformation()
                allCachedCheckThrottle.onNext(true)
            },
            checkCacheProgressInterval,
            checkCacheProgressInterval,
            TimeUnit.MILLISECONDS
        )
    }

    private fun initAllCacheCheckSubscriber() {

        // throttleLatest passes the first signal at once, then at most one per second, keeping
        // only the newest.
        allCachedCheckThrottle.throttleLatest(1, TimeUnit.SECONDS).
        subscribe(object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {
                allCachedCheckObserver = d
            }

            override fun onNext(t: Boolean) {
                checkCache()
            }

            override fun onError(e: Throwable) {
                GL.e("MainViewModel", "allCachedCheckThrottle Observer failed", e)
            }

            override fun onComplete() {
                GL.i("MainViewModel", "allCachedCheckThrottle Observer complete")
            }
        })
    }

    private fun initImageListThrottle() {
        imageListRefreshThrottle.
                throttleLatest(1, TimeUnit.SECONDS).
                subscribe(object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {
                imageListRefreshObserver = d
            }

            override fun onNext(t: Boolean) {

                numberOfWholeImageListRefreshAfterThisVMInstanceCreated.incrementAndGet()

                GL.i("MainViewModel", "Refreshing...")
                // onNext runs on the throttle's RxJava scheduler thread, so the observer
                // notification is posted to the main thread. The group count and AI-pick updates
                // below stay on the scheduler thread.
                Handler(Looper.getMainLooper()).post {
                    notifyObserver(imageList)
                }
                updateImageGroupCount()

                if (uploadMode.value == UploadMode.UPLOAD_AI_PICK) {
                    updateAiPickStatistics()
                }
            }

            override fun onError(e: Throwable) {

                GL.e("MainViewModel", "imageListRefreshObserver Observer failed", e)
            }

            override fun onComplete() {
                GL.i("MainViewModel", "imageListRefreshObserver Observer complete")
            }
        })
    }

    private fun checkCache() {

        // The whole scan holds the lock so imageList cannot change between the checks and the
        // postValue below.
        synchronized(imageListLock) {

            // Shows the notice only if at least one image is uploading and every uploading image
            // has a non-blank originalPath.
            if (!showAllCacheNotice.value) {
                var hasUploadingImage = false
                for (image in imageList.value) {
                    if (image.status.group != ImageStatusGroup.UPLOADING) {
                        continue
                    }

                    hasUploadingImage = true
                    if (image.originalPath.isBlank()) {
                        // not all cached in local
                        return
                    }
                }

                // nothing is uploading, leave the notice as it is
                if (!hasUploadingImage) {
                    return
                }

                // all cached in local
                showAllCacheNotice.postValue(true)
            } else {

                // Once shown, the notice is hidden only after no image is uploading, even if some
                // lack an originalPath.
                var isNotAllCached = false
                for (image in imageList.value) {
                    if (image.status.group != ImageStatusGroup.UPLOADING) {
                        continue
                    }

                    // an image is still uploading
                    isNotAllCached = true
                    break
                }

                if (!isNotAllCached) {
                    // no image is uploading any more
                    showAllCacheNotice.postValue(false)
                }
            }
        }
    }

    private fun logBatteryConsumeInformation() {
        // Logs on the first tick and then every 60th, e.g. every 5 minutes at the 5000 ms default
        // interval.
        if (imageListUIUpdatedCounter.getAndIncrement() % 60 == 0) {
            val currentBattery = AndroidUtil.getCachedBatteryRemainCapacity(
                context = getApplication<Application>(),
            )
            GL.i("MainViewModel",
                "🔋耗电监控：当前电量：$currentBattery。" +
                        " 本次创建VM后：已完成上传任务【${numberOfUploadMissionManagerCompletedAfterThisVMInstanceCreated.get()}】，" +
                        "已读取大图【${numberOfOriginalImageLoadedAfterThisVMInstanceCreated.get()}】，" +
                        "电量消耗【${batteryCapacityWhenVMCreated - currentBattery}】" +
                        "获得焦点时间【${timeOfGettingFocusAfterThisVMInstanceCreated.get()}】" +
                        "全量刷新次数【${numberOfWholeImageListRefreshAfterThisVMInstanceCreated.get()}】" +
                        "统计数量次数【${numberOfCategoryCountUpdatedAfterThisVMInstanceCreated}】" +
                        "日志上报数量[${LogConfig.logCount}]"
            )
        }
    }

    private fun findImageFromListByKey(key: String): Image? {

        // Finds the image with the given key

        synchronized(imageListLock) {
            val imageIndex = imageList.value.indexOfFirst { image ->
                image.key == key
            }
            // With duplicate keys, the first match in list order is returned.
            return if (imageIndex >= 0) {
                imageList.value[imageIndex]
            } else {
                GL.w("MainViewModel", "No image found with key:$key from imageList")
                null
            }
        }
    }

    /**
     * Pass complainIfNotExist = false where a miss is expected, to skip the warning.
     */
    private fun findImageFromListByObjectRef(objectRef: Long, complainIfNotExist: Boolean = true): Image? {

        // Finds the image with the given objectRef

        synchronized(imageListLock) {
            val imageIndex = imageList.value.indexOfFirst { image ->
                image.objectRef == objectRef
            }
            return if (imageIndex >= 0) {
                imageList.value[imageIndex]
            } else {
                if (complainIfNotExist) {
                    GL.w("MainViewModel", "No image found with objectRef:$objectRef from imageList")
                }
                null
            }
        }
    }

    private fun fixImageThumbnailSize(
        image: Image, orientation: Int,
    ) {
        // Fill in the thumbnail size and swap it for rotated orientations

        if (image.thumbnailWidth == null && image.thumbnailHeight == null) {
            val size = ImageUtil.getImageSize(image.thumbnailPath)
            if (size != null) {
                image.thumbnailWidth = size.width
                image.thumbnailHeight = size.height
            }
        }

        // The flag is set before the orientation check, so an image is rotated at most once. A
        // later call with orientation 6 or 8 does not swap it again.
        if (!image.hasThumbnailSizeFixedByOrientation) {
            image.hasThumbnailSizeFixedByOrientation = true
            if (orientation in setOf(6, 8)) {
                // 6: rotate 90; 8: rotate 270
                val temp = image.thumbnailHeight
                image.thumbnailHeight = image.thumbnailWidth
                image.thumbnailWidth = temp
            }
        }
    }

    override fun onConnectSuccess() {
        LogConfig.websocket_status = "success"
        GL.i("MainViewModel", "✉️ WebSocket 已连接")
    }

    override fun onConnectFailed() {
        LogConfig.websocket_status = "fail"
        GL.i("MainViewModel", "✉️ WebSocket 连接失败")
    }

    override fun onClose() {
        LogConfig.websocket_status = "fail"
        GL.i("MainViewModel", "✉️ WebSocket 已关闭")
    }

    override fun onPhotoStatusChangeMessage(data: JSONObject) {
        // Handles the new message before draining the queue of messages that were not handled
        // earlier.
        handleWebSocketImageStatusChangeMessage(data)
        checkUnhandledMessageQueue()
    }

}
