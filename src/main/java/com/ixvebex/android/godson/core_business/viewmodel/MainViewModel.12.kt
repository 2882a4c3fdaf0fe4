package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.util.DateUtil
import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core.utils.ThreadUtil
import com.ixvebex.android.godson.core_business.constant.CoreConfig
import com.ixvebex.android.godson.core_business.enums.SelectLoadingQuantityEnum
import com.ixvebex.android.godson.core_business.event.InvalidCustomizeInitialLoadingQuantityEvent
import com.ixvebex.android.godson.core_business.event.TooManyPhotosToBeLoadedForAutomaticallyLoadAllEvent
import com.ixvebex.android.godson.core_business.event.UploadAllModeInitialLoadEvent
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.remote.LogConfig
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    companion object {
        private const val TAG = "MainViewModel"
    }

    enum class BusinessProgressEnum(
    ) {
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

    private var syncSameNumberOfPhotoNextTime: Boolean = false
    // 记录相机中照片数过多时用户的决策, null为未决策
    private var userDecisionForInitialLoading: SelectLoadingQuantityEnum? = null
    private var customizeQuantityForInitialLoading: Int? = null
    /**
     * Retry budget for startCamera. Each failed start takes one. Seeing ACTIVE with USB OK resets
     * it to 3. At 0 no further start is attempted.
     */
    private var cameraReconnectTimesRemain = 3
    private val waitingForLevel1Set: MutableSet<Long> = mutableSetOf()
    @Volatile
    private var numberOfImageToBeLoadedInInitializeLoading: AtomicInteger = AtomicInteger(0)

    internal val missionManager: MissionManager = MissionManager(this)
    private var usbStatus: GodsonUsbManager.UsbConnectionStatus? = null

    /**
     * 启动相机
     * 此API涉及阻塞功能，不能在主线程运行
     */
    private fun startCameraWithUsb() {
        if (ThreadUtil.isRunningOnMainThread()) GL.e(
            TAG,
            "⚠️⚠️⚠️ start camera in Main Thread:YES!!"
        )
        try {
            // runBlocking holds the calling thread until both status queries and startCamera
            // return, so this must not run on the main thread. An interrupt while waiting is
            // logged and swallowed.
            runBlocking {
                // 查询相机当前状态，查询失败时使用已记录的状态
                val cameraStatus: ICamera.CameraStateEnum = callCoreAPIFunctionWithCoroutine(
                    functionName = "getCameraStatus", coreFunction = { CoreAPIV2.getCameraStatus() }
                ).data["status"] as? ICamera.CameraStateEnum
                    ?: getCameraStatus().value
                val usbStatus: GodsonUsbManager.UsbConnectionStatus? =
                    callCoreAPIFunctionWithCoroutine(
                        functionName = "getUsbStatus", coreFunction = { CoreAPIV2.getUsbStatus() }
                    ).data["status"] as? GodsonUsbManager.UsbConnectionStatus
                        ?: this@MainViewModel.usbStatus
                if (cameraStatus == ICamera.CameraStateEnum.ACTIVE && usbStatus == GodsonUsbManager.UsbConnectionStatus.OK) {
                    GL.i(TAG, "CAMERA start SUCCESS, will not start again.")
                    cameraReconnectTimesRemain = 3
                    return@runBlocking
                }
                // A start already in progress returns without using a retry, so concurrent
                // triggers do not stack starts.
                if (cameraStatus in setOf(
                        ICamera.CameraStateEnum.INITIALIZING,
                        ICamera.CameraStateEnum.STARTING
                    )
                ) {
                    GL.i(TAG, "CAMERA is starting.")
                    return@runBlocking
                }
                if (cameraReconnectTimesRemain <= 0) {
                    GL.e(TAG, "Failed to start camera, because of no available reconnect times.")
                    return@runBlocking
                }
                getBusinessProgress().postValue(BusinessProgressEnum.STARTING_CAMERA)
                val cameraTag = generateTag(getAlbumInfo().value)
                val connectionType = CoreAPIV2.ConnectionType.USB
                val result = CoreAPIV2.startCamera(cameraTag, connectionType)
                val logInfo =
                    "startCamera -> errorCode: ${result.errorCode}, data: ${result.data}, message: ${result.message}"
                if (result.errorCode == FlashCoreError.SUCCESS.code) {
                    GL.i(TAG, logInfo)
                } else {
                    // Only a non-SUCCESS result uses up a retry. The thrown-away Throwable only
                    // adds a stack trace to the log.
                    cameraReconnectTimesRemain--
                    GL.e(TAG, logInfo, Throwable())
                }
            }
        } catch (e: InterruptedException) {
            GL.w(TAG, "💔Start USB camera interrupted.")
        }
    }

    /**
     * 生成缓存Tag（相簿ID），并记录相簿标题与起止日期
     */
    private fun generateTag(albumInfo: Album): String {
        val cacheTag = albumInfo.idN.toString()
        val albumName = albumInfo.title
        // Stays "-" if any date formatting throws, because the catch below is empty.
        var cacheTime = "-"
        try {
            val startD: String
            val endD: String
            // Within one year the end date drops its year: "Y.M.D--M.D". Otherwise both dates get
            // "Y.M.D--Y.M.D".
            if (DateUtil.inTheSameYear(
                    albumInfo.startDate,
                    albumInfo.endDate,
                    CoreConfig.TIME_ZONE,
                    CoreConfig.LOCALE
                )
            ) {
                startD = DateUtil.getDotSplitDisplayStringOfYMD(albumInfo.startDate)
                endD = DateUtil.getDotSplitDisplayStringOfMD(albumInfo.endDate)
            } else {
                startD = DateUtil.getDotSplitDisplayStringOfYMD(albumInfo.startDate)
                endD = DateUtil.getDotSplitDisplayStringOfYMD(albumInfo.endDate)
            }
            cacheTime = "$startD--$endD"
        } catch (e: Exception) {
        }
        // A missing cache record is only logged. The tag is still returned and used to start the
        // camera.
        if (ObjectCacheManager.getCacheTagRecord(cacheTag, albumName, cacheTime) == null) {
            GL.e(
                TAG, "cache tag generate failed. " +
                        "cache statistics may not be record properly."
            )
        }
        return cacheTag
    }

    /**
     * 获取调用者
     */
    internal fun getCallerName(function: suspend () -> CoreAPIResult): String {
        // Lambda classes are named like "pkg.MainViewModel$startCameraWithUsb$1", which yields
        // "startCameraWithUsb". A name with no '$' is returned whole.
        val parts = function.javaClass.name.split("$")
        return if (parts.count() >= 2) {
            parts[1]
        } else {
            function.javaClass.name
        }
    }

    /**
     * kotlin coroutine的方式执行Core API 任务
     */
    internal suspend fun callCoreAPIFunctionWithCoroutine(
        functionName: String,
        coreFunction: suspend () -> CoreAPIResult
    ): CoreAPIResult {
        return withContext(Dispatchers.IO) {
            coreFunction.coreAPIFunctionCall(
                context = this@MainViewModel,
                functionName = functionName
            )
        }
    }

    fun synchronizeImageListFromCoreAsUserDecided(
        userDecision: SelectLoadingQuantityEnum,
        customizeQuantity: Int?,
        numberOfNewImage: Int,
        numberOfImageInList: Int,
        doTheSameNextTime: Boolean,
    ): Int {
        // Stored so that synchronizeImageListFromCoreAsUserDecideLastTime can replay this choice
        // without asking again.
        syncSameNumberOfPhotoNextTime = doTheSameNextTime
        userDecisionForInitialLoading = userDecision
        return synchronizeImageListFromCoreByDecision(
            userDecision,
            customizeQuantity,
            numberOfNewImage,
            numberOfImageInList,
        )
    }

    /**
     * 按照用户上次的选择决定首次载入的相机图片数量，而不再询问用户；
     * 用户尚未做出选择时返回0
     */
    private fun synchronizeImageListFromCoreAsUserDecideLastTime(
        numberOfNewImage: Int, numberOfImageInList: Int
    ): Int {
        // With no stored decision nothing is synced and 0 is reported.
        return userDecisionForInitialLoading?.let {
            // 如果用户选择为null表示尚未选择，认为0张不影响业务正常处理
            synchronizeImageListFromCoreByDecision(
                it, customizeQuantityForInitialLoading, numberOfNewImage, numberOfImageInList
            )
        } ?: 0
    }

    /**
     * 触发同步
     *
     * 更新UI和记录日志
     */
    private fun synchronizeImageListFromCoreByDecision(
        userDecision: SelectLoadingQuantityEnum,
        customizeQuantity: Int?,
        numberOfNewImage: Int,
        numberOfImageInList: Int,
    ): Int {
        val expectQuantity = when (userDecision) {
            SelectLoadingQuantityEnum.SELECT_50,
            SelectLoadingQuantityEnum.SELECT_100,
            SelectLoadingQuantityEnum.SELECT_200 -> userDecision.quantity

            SelectLoadingQuantityEnum.SELECT_ALL -> numberOfImageInList
            SelectLoadingQuantityEnum.SELECT_NEW -> numberOfNewImage
            SelectLoadingQuantityEnum.SELECT_CUSTOM -> {
                // The custom quantity is remembered only here, so a replayed SELECT_CUSTOM reuses
                // the last custom value. If it is null, all images in the camera are loaded.
                customizeQuantityForInitialLoading = customizeQuantity
                EventBus.getDefault().post(InvalidCustomizeInitialLoadingQuantityEvent())
                customizeQuantity ?: numberOfImageInList
            }
        }
        // 调用core开始同步，上报日志
        GL.i(
            TAG,
            "🐟 用户决定同步数量：$expectQuantity, 决策：${userDecision}( c: $customizeQuantity ?) , (新增：$numberOfNewImage 相机内共有：$numberOfImageInList)"
        )
        LogConfig.reportLater(
            UMengEventEnum.SYNC_DECISION_MADE,
            mapOf(LogName.sync_choice.name to userDecision.id.toString()),
        )
        // Sync runs in a launched coroutine. The returned number is the requested quantity, not
        // the number actually loaded.
        synchronizeImageListFromCore(numberOfImageToBeLoaded = expectQuantity)
        return expectQuantity
    }

    /**
     * 从核心层更新图片列表，同时将会触发上传任务入队
     */
    fun synchronizeImageListFromCore(numberOfImageToBeLoaded: Int = Int.MAX_VALUE): Job =
        launchCoroutine(synchronizeImageListFromCoreBlock(numberOfImageToBeLoaded))

    internal suspend fun onObjectListGotInUploadMode(
        resultList: ArrayList<*>, numberOfImageToBeLoaded: Int
    ): AppErrorCode {
        LogConfig.reportLater(
            UMengEventEnum.START_SYNCING,
            mapOf(
                LogName.sync_num.name to numberOfImageToBeLoaded.toString(),
                LogName.sync_camera_total.name to resultList.size.toString(),
                LogName.auto_sync.name to PreferenceSettingManager.current.initialLoadAllAutomatically.toString(),
            )
        )

        val imageList = ArrayList<Image>()
        val imageObjectRefList = ArrayList<Long>()
        var imageCount = 0
        for (ri in resultList) {
            // Entries that are not maps, or that fail to build an Image, are skipped and do not
            // count toward the limit.
            val image = constructNewImageInstanceFromImageData((ri as? Map<*, *> ?: continue))
                ?: continue
            // 记录0级图片，等待其载入到1级
            if (image.level == 0) synchronized(waitingForLevel1Set) {
                waitingForLevel1Set.add(image.objectRef)
            }
            imageList.add(image)
            // Images already at level 1 or above resume an upload checkpoint or get a sync mission
            // right away. They do not wait for the batch load.
            if (image.level >= 1) {
                restoreUploadCheckpointOrStartSyncMission(image)
            }
            // 只有小于2级的图片才需要处理同步
            if (image.level < 2) imageObjectRefList.add(element = image.objectRef)
            // Every kept image counts toward the limit, level 2 included, although only levels
            // below 2 go to the batch load.
            imageCount++
            if (imageCount >= numberOfImageToBeLoaded) break
        }

        // 自动载入全部（未指定数量）且超过1500张时，向用户提出提醒
        if (imageCount > 1500 && numberOfImageToBeLoaded == Int.MAX_VALUE) {
            EventBus.getDefault().post(TooManyPhotosToBeLoadedForAutomaticallyLoadAllEvent(imageCount))
        }

        // 更新图片列表并刷新UI
        updateImageListAndUpdateUI(imageList)
        // 延迟500毫秒后再进行同步
        delay(500)
        getBusinessProgress().postValue(BusinessProgressEnum.INITIAL_SUCCESS)
        // 清除尚未开始的低优先级任务
        missionManager.clearAllHaveNotBeenStartedLowPriorityMissions()
        // 记录首次载入中等待载入到1级的图片数量
        numberOfImageToBeLoadedInInitializeLoading.set(waitingForLevel1Set.size)
        // Upload-all mode loads oldest first and notifies listeners. Every other mode loads newest
        // first.
        val orderBy = if (getUploadMode().value == UploadMode.UPLOAD_MODE_ALL) {
            EventBus.getDefault().post(UploadAllModeInitialLoadEvent())
            CoreAPIV2.InitialLoadOrder.OLD_TO_NEW
        } else {
            CoreAPIV2.InitialLoadOrder.NEW_TO_OLD
        }
        val loadingResult = callCoreAPIFunctionWithCoroutine(
            functionName = "initialBatchLoad",
            coreFunction = { CoreAPIV2.initialBatchLoad(imageObjectRefList, orderBy) }
        )
        // Posted before the error check, so the UI shows START_INITIAL_LOADING even when the batch
        // load failed.
        getBusinessProgress().postValue(BusinessProgressEnum.START_INITIAL_LOADING)
        if (loadingResult.errorCode != FlashCoreError.SUCCESS.code) {
            return AppErrorCode.INITIAL_LOAD_FAILED
        }
        return AppErrorCode.BUSINESS_SUCCESS
    }

}
