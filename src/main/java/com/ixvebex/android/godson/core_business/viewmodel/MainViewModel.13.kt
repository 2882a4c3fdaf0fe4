package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO
import com.ixvebex.android.godson.core.utils.PtpUtil
import com.ixvebex.android.godson.core_business.data.mission.IImageMission
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.impl.UploadMission
import com.ixvebex.android.godson.core_business.event.BatchRequestFrequentlyFailedEvent
import com.ixvebex.android.godson.core_business.event.DeliverProgressUpdateEvent
import com.ixvebex.android.godson.core_business.event.ImageItemChangeEvent
import com.ixvebex.android.godson.core_business.event.InitialLoadingProgressUpdateEvent
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.model.mission.impl.DeliverMission
import com.ixvebex.android.godson.core_business.model.mission.impl.LoadLargePhotoMission
import com.ixvebex.android.godson.core_business.model.mission.impl.LoadThumbnailMission
import com.ixvebex.android.godson.core_business.model.mission.impl.SyncMission
import com.ixvebex.android.godson.model.data.DeliverRequirementSummarize
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.SelectPhotoStrategy
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus

private const val TAG = "MainViewModel"

class MainViewModel: BaseViewModel(), IWebSocketListener, MissionManagerListener {

    /**
     * 业务模式
     */
    internal lateinit var launchMode: BusinessMode

    internal val missionManager: MissionManager

    /**
     * 业务进展状态流通知
     *
     * Subscribe in the UI layer when you want to finger out the business progress
     */
    private lateinit var businessProgress: NonNullLiveData<BusinessProgressEnum>

    /**
     * Must be initialised before onObjectListGotInDeliverMode or the progress events run, or
     * lateinit access throws UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var numberOfImageToBeLoadedInInitializeLoading: AtomicInteger

    /**
     * 初始化数据拉取等待集合
     */
    private val waitingForLevel1Set = HashSet<Long>()


    private var deliverRequirementSummarize : DeliverRequirementSummarize? = null

    private val waitingForLevel1ThenUploadImageRefSet = HashSet<WaitingForStartMission>()
    /**
     * 分拣等待升到1级的新增数据
     */
    private val waitingForLevel1ThenAIPickRefSet = HashSet<Long>()

    /**
     * 总共的待交付数量
     */
    private lateinit var totalNumberOfDeliverRequirement : AtomicInteger

    /**
     * 当前点位不存在的待交付数量
     */
    private lateinit var deliverRequirementNotInThisCard: AtomicInteger

    /**
     * 交付完成数量
     */
    @Volatile
    private lateinit var completeDeliverMissionNumber: AtomicInteger

    /**
     * 交付错误数量
     */
    @Volatile
    private lateinit var errorDeliverMissionNumber: AtomicInteger

    /**
     * 没有1级图片的待交付数量
     */
    @Volatile
    private lateinit var noLevel1RequirementNumber: AtomicInteger

    private val imageListRefreshThrottle = PublishSubject.create<Boolean>()

    /**
     * 窗口内的批量接口调用失败次数
     */
    private var counterOfFailureInPeriodOfTime: Long = 0

    /**
     * Window length in milliseconds (30 s) for counting batch request failures.
     */
    private val PERIOD_OF_TIME = 30 * 1000L

    /**
     * 一个周期内失败的阈值
     */
    private val ALARM_GATE = 5

    private var periodOfTimeStart = 0L


    internal suspend fun onObjectListGotInDeliverMode(resultList: ArrayList<*>) : AppErrorCode {

        val loadedImageList = ArrayList<Image>()
        val level1Image = ArrayList<Long>()

        resultList.forEach { each ->
                val imageData = each as? Map<*, *> ?: return@forEach
                val newImage = constructNewImageInstanceFromImageData(imageData) ?: return@forEach
                // Level-0 images must reach level 1 before initial loading counts as finished.
                if (newImage.level == 0)  {
                    synchronized(waitingForLevel1Set) {
                        waitingForLevel1Set.add(newImage.objectRef)
                    }
                }
                loadedImageList.add(newImage)

                // Levels 0 and 1 go to the batch load. Level 2 and above skip it.
                if (newImage.level < 2) {
                    level1Image.add(newImage.objectRef)
                } else {
                    // 在经过Level0的流程时发现如果图片直接是Level 2，直接变为待交付
                    onObjectChangeToHigherThanLevel1InDeliverMode(newImage)
                }
            }

        updateImageListAndUpdateUI(loadedImageList)
        delay(500)
        getBusinessProgress().postValue(BusinessProgressEnum.INITIAL_SUCCESS)
        missionManager.clearAllHaveNotBeenStartedLowPriorityMissions()
        // The progress total is fixed here from the level-0 set, before the batch load starts
        // shrinking that set.
        numberOfImageToBeLoadedInInitializeLoading.set(waitingForLevel1Set.size)

        val coreResult = callCoreAPIFunctionWithCoroutine("initialBatchLoad") {
            initialLoadAllLevel1Result(level1Image)
        }
        // This is posted after the batch call returns, even when it failed, so onManagerIdle
        // cannot report LOAD_END earlier.
        getBusinessProgress().postValue(BusinessProgressEnum.START_INITIAL_LOADING)

        if (coreResult.errorCode != FlashCoreError.SUCCESS.code) {
            return AppErrorCode.INITIAL_LOAD_FAILED
        }

        return AppErrorCode.BUSINESS_SUCCESS
    }


    /**
     * Required fields add up by level: level 1 needs filename, key, width, height and objectSize,
     * level 2 also needs thumbnailPath, and level 3 also needs crc64Code and originalPath. Any
     * missing field returns null.
     */
    private fun constructNewImageInstanceFromImageData(imageData: Map<*, *>): Image? {
        val level = (imageData["level"] as? PtpObjectDTO.ObjectLevel)?.level
        val ref = imageData["ref"] as? Long

        if (level != null && ref != null) {
            val newImage = Image.constructNewInstance("DEFAULT_SN", ref, level)
            if (level >= 1) {
                val filename = imageData["filename"] as? String
                val key = imageData["key"] as? String
                val width = imageData["width"] as? Int
                val height = imageData["height"] as? Int
                val objectSize = imageData["objectSize"] as? Long
                val extraInfo = imageData["extraInfo"] as? String ?: ""

                if (filename == null || key == null || width == null || height == null || objectSize == null) {
                    GL.e(TAG, "Invalid image data no filename/key/width/height in $imageData", Throwable())
                    return null
                }
                newImage.filename = filename
                newImage.originSize = objectSize
                newImage.key = key
                newImage.width = width
                newImage.height = height
                // Falls back to a fixed format code when objectFormat is absent, and fileType is
                // always derived from the resulting value.
                newImage.objectFormat = imageData["objectFormat"] as? Int ?: 14337
                newImage.fileType = PtpUtil.getObjectTypeFromObjectFormat(newImage.objectFormat).type
                newImage.extraInfo = extraInfo
            }

            if (level >= 2) {
                val thumbnailPath = imageData["thumbnailPath"] as? String ?: run {
                    GL.e(TAG, "Invalid image data no thumbnailPath in $imageData", Throwable())
                    return null
                }
                newImage.thumbnailPath = thumbnailPath
            }

            if (level >= 3) {
                val crc64code = imageData["crc64Code"] as? Long
                val originalPath = imageData["originalPath"] as? String
                if (crc64code == null || originalPath == null) {
                    GL.e(TAG, "Invalid image data no crc64Code/originalPath in $imageData", Throwable())
                    return null
                }
                newImage.crc64Code = crc64code
                newImage.originalPath = originalPath
            }
            return newImage
        } else {
            GL.e(TAG, "Invalid image data, no level/ref in $imageData")
            return null
        }
    }

    internal fun addImageToWaitingSet(image: Image,
                                      strategy: SelectPhotoStrategy,
                                      statusMatcher: Set<ImageStatusEnum>,
                                      reason: UploadMissionStartReason,
                                      uploadBatchId: Long?) {
        // Guarded by the set's own monitor, the same lock checkWaitingSet holds while it drains
        // the set.
        synchronized(waitingForLevel1ThenUploadImageRefSet) {
            waitingForLevel1ThenUploadImageRefSet.add(
                WaitingForStartMission(image.objectRef, strategy, statusMatcher, reason, uploadBatchId))
        }
    }

    private fun checkWaitingSet() {
        when (launchMode) {
            BusinessMode.UploadMode -> {
                synchronized(waitingForLevel1ThenUploadImageRefSet) {
                    val waitingList = ArrayList<WaitingForStartMission>()
                    waitingForLevel1ThenUploadImageRefSet.forEach {
                    findImageFromListByObjectRef(it.imageRef, false)?.let { newImage ->
                        if (newImage.level != 0)  {
                            waitingList.add(it)
                        }
                    } }

                    // Entries are collected first and removed afterwards, because removing from a
                    // HashSet while iterating it throws ConcurrentModificationException. Refs
                    // whose image is not found, or is still level 0, stay queued.
                    if (!waitingList.isEmpty()) {
                        waitingList.forEach {
                            waitingForLevel1ThenUploadImageRefSet.remove(it)
                        }

                        waitingList.forEach {
                            findImageFromListByObjectRef(it.imageRef, false)?.let { newImage ->

                                val condition = it.strategy.filter(newImage, it.statusMatcher)
                                // A strategy filter returning true means no upload is started for
                                // this image.
                                if (!condition) {
                                    startUploadMission(newImage, IMission.MissionPriority.USER_INTERACTIVE, it.reason, it.uploadBatchId)
                                } else {
                                    waitingForLevel1ThenUploadImageRefSet.remove(it)
                                }
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * AI分拣等待队列
     */
    private fun checkAIPickWaitingSet() {
        when (launchMode) {
            BusinessMode.UploadMode -> {
                val completeList = ArrayList<Long>()
                synchronized(waitingForLevel1ThenAIPickRefSet) {
                    waitingForLevel1ThenAIPickRefSet.forEach {
                        findImageFromListByObjectRef(it, false)?.let { newImage ->
                            if (newImage.level != 0)  {
                                completeList.add(newImage.objectRef)
                                missionManager.recordedTheNewObject()
                                startUploadMission(newImage, IMission.MissionPriority.USER_INTERACTIVE, UploadMissionStartReason.UPLOAD_BY_AI_PICK, null, true)
                            }
                        }
                    }
                    // Same collect-then-remove pattern as checkWaitingSet. Only images that left
                    // level 0 are removed, and each one is recorded as a new object before its
                    // upload starts.
                    completeList.forEach {
                        waitingForLevel1ThenAIPickRefSet.remove(it)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Current mission in waiting queue is empty
     */
    override fun onManagerIdle() {
        when (launchMode) {
            BusinessMode.UploadMode -> {
                // LOAD_END is posted only while progress is START_INITIAL_LOADING and every
                // level-0 image has left waitingForLevel1Set.
                if (businessProgress.value == BusinessProgressEnum.START_INITIAL_LOADING
                    && waitingForLevel1Set.isEmpty()) {
                    businessProgress.postValue(BusinessProgressEnum.LOAD_END)

                    postInitialLoadingProgressUpdateEvent()
                }
            }
            BusinessMode.DeliverMode -> {
                if (businessProgress.value == BusinessProgressEnum.START_INITIAL_LOADING && waitingForLevel1Set.isEmpty()) {
                    businessProgress.postValue(BusinessProgressEnum.LOAD_END)

                    // Deliver requirements that never got a level-1 image are moved from the total
                    // into the not-in-this-card count. For example, total 10 with 3 lacking level
                    // 1 gives total 7 and not-in-this-card +3.
                    val increment = noLevel1RequirementNumber.get()
                    deliverRequirementNotInThisCard.addAndGet(increment)
                    totalNumberOfDeliverRequirement.addAndGet(-increment)
                    postDeliverProgressUpdateEvent()
                    postInitialLoadingProgressUpdateEvent()
                }
            }
            else -> {}
        }
    }

    private fun postDeliverProgressUpdateEvent() {
        // A null summary reports 0 for its total and give count.
        EventBus.getDefault().post(
            DeliverProgressUpdateEvent(
                deliverRequirementSummarize?.total ?: 0,
                deliverRequirementSummarize?.giveCount ?: 0,
                totalNumberOfDeliverRequirement.get(),
                completeDeliverMissionNumber.get(),
                errorDeliverMissionNumber.get(),
                deliverRequirementNotInThisCard.get()
        ))
    }

    private fun postInitialLoadingProgressUpdateEvent(){
        EventBus.getDefault().post(
            InitialLoadingProgressUpdateEvent(
                total = numberOfImageToBeLoadedInInitializeLoading.get(),
                initiallyLoadedNumber = numberOfImageToBeLoadedInInitializeLoading.get() - waitingForLevel1Set.size
        ))
    }

    /**
     * 任务被设置为提前执行
     */
    override fun onMissionBroughtToTop(mission: IImageMission) {
        // Images not found by key are ignored.
        findImageFromListByKey(mission.imageKey)?.also {
            it.priority = 1L
        }
    }


    override fun onBatchRequestFailedTerminatedAlarm(tag: String?, error: AppErrorCode) {
        when(error) {
            AppErrorCode.CHECKING_DUPLICATE_FAILED_WITH_TIMEOUT_EXCEPTION,
            AppErrorCode.STATUS_SYNCHRONIZE_FAILED_WITH_TIMEOUT_EXCEPTION,
            AppErrorCode.CONFIRM_UPLOAD_FAILED_WITH_TIMEOUT_EXCEPTION -> {

                // Fixed 30-second window. The first failure after the window expires opens a new
                // window with a count of 1, and since periodOfTimeStart starts at 0, the very
                // first failure always does this. A failure at t=0 followed by five more before
                // t=30s gives a count of 6, which exceeds ALARM_GATE and fires the alarm.
                if (System.currentTimeMillis() - periodOfTimeStart > PERIOD_OF_TIME) {
                    counterOfFailureInPeriodOfTime = 1L
                    periodOfTimeStart = System.currentTimeMillis()
                } else {
                    counterOfFailureInPeriodOfTime += 1

                    if (counterOfFailureInPeriodOfTime > ALARM_GATE) {
                        GL.e(TAG, "\uD83D\uDD25BatchRequestFailedAlarm: times $counterOfFailureInPeriodOfTime")

                        EventBus.getDefault().post(BatchRequestFrequentlyFailedEvent())
                        /**
                         * 重置
                         */
                        counterOfFailureInPeriodOfTime = 0
                        periodOfTimeStart = System.currentTimeMillis()
                    } else {
                        GL.i(TAG, "\uD83D\uDD25BatchRequestFailedAlarm: times:$counterOfFailureInPeriodOfTime")
                    }
                }

            }
        }
    }


    override fun onMissionStageChange(mission: IMission) {
        // The first matching type wins, and mission types not listed here go to
        // handleOtherMissionStageChange.
        if (mission is SyncMission) {
            handleSyncMissionStageChange(mission)
        } else if (mission is UploadMission) {
            handleUploadMissionStageChange(mission)
        } else if (mission is LoadThumbnailMission) {
            handleLoadThumbnailMissionStageChange(mission)
        } else if (mission is LoadLargePhotoMission) {
            handleLoadLargePhotoMissionStageChange(mission)
        } else if (mission is DeliverMission) {
            handleDeliverMissionStageChange(mission)
        }  else {
            handleOtherMissionStageChange(mission)
        }
    }

    internal fun notifyImageChange(image: Image) {
        EventBus.getDefault().post(ImageItemChangeEvent(image))
    }

    private fun updateImageStatus(image: Image, newStatus: ImageStatusEnum?) {
        if (newStatus == null) return
        val oldStatus = image.localStatus
        image.localStatus = newStatus
        // A status-group change can move the image between categories, so the whole list
        // refreshes. Within the same group only the single item is notified. A null status is
        // ignored.
        if (oldStatus.group != newStatus.group) {
            refreshImageListUI(true)
        } else {
            notifyImageChange(image)
        }
    }

    private fun refreshImageListUI(updateCategory: Boolean = false) {
        // Emits into imageListRefreshThrottle instead of refreshing directly, so bursts of changes
        // go through one subject. updateCategory is not used here.
        this.imageListRefreshThrottle.onNext(true)
    }

    /**
     * 业务模式
     */
    enum class BusinessMode {
        /**
         * 上传
         *
         * 配备AI
         */
        UploadMode,
        /**
         * 交付
         */
        DeliverMode,
    }

    // XXX 按业务发展来看，每新增一个状态务必做好已有流程兼容的处理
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

        /**
         * 可以被认为是连接结束了
         */
        LOAD_END
    }
}
