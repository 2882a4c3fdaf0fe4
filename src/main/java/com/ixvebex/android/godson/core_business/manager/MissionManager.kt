package com.ixvebex.android.godson.core_business.manager

import android.content.Context

import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.Environment
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.constant.SyncTaskType
import com.ixvebex.android.godson.core_business.data.mission.AiPickMission
import com.ixvebex.android.godson.core_business.data.mission.DeliverConfirmableMission
import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.data.mission.FileUploadableMission
import com.ixvebex.android.godson.core_business.data.mission.IImageMission
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.IMissionCheckpoint
import com.ixvebex.android.godson.core_business.data.mission.ImageCompressibleMission
import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission
import com.ixvebex.android.godson.core_business.data.mission.StatusSyncableMission
import com.ixvebex.android.godson.core_business.data.mission.ThumbnailRetrievableMission
import com.ixvebex.android.godson.core_business.data.mission.UploadConfirmableMission
import com.ixvebex.android.godson.core_business.data.mission.VideoResamplableMission
import com.ixvebex.android.godson.core_business.data.mission.impl.UploadMission
import com.ixvebex.android.godson.core_business.data.task.ProcessingTask
import com.ixvebex.android.godson.core_business.data.task.ResampleTask
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.manager.TaskType.*
import com.ixvebex.android.godson.core_business.model.mission.ConcurrentSubRoutine
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.core_business.model.mission.SingleSubRoutine
import com.ixvebex.android.godson.core_business.model.mission.impl.DeliverMission
import com.ixvebex.android.godson.core_business.model.mission.impl.LoadLargePhotoMission
import com.ixvebex.android.godson.core_business.model.mission.impl.LoadThumbnailMission
import com.ixvebex.android.godson.core_business.model.mission.impl.SyncMission
import com.ixvebex.android.godson.core_business.model.task.AiPickTask
import com.ixvebex.android.godson.core_business.model.task.CompressionTask
import com.ixvebex.android.godson.core_business.model.task.ConfirmDeliverTask
import com.ixvebex.android.godson.core_business.model.task.ConfirmUploadTask
import com.ixvebex.android.godson.core_business.model.task.DeduplicateTask
import com.ixvebex.android.godson.core_business.model.task.GetImageDetailTask
import com.ixvebex.android.godson.core_business.model.task.GetImageThumbnailTask
import com.ixvebex.android.godson.core_business.model.task.QueueTask
import com.ixvebex.android.godson.core_business.model.task.SyncStatusTask
import com.ixvebex.android.godson.core_business.model.task.UploadTask
import com.ixvebex.android.godson.core_business.service.TaskTimer
import com.ixvebex.android.godson.core_business.service.brworker.AiPickImageChecker
import com.ixvebex.android.godson.core_business.service.brworker.AiPickImageCheckerListener
import com.ixvebex.android.godson.core_business.service.brworker.DeliverConfirmer
import com.ixvebex.android.godson.core_business.service.brworker.DeliverConfirmerListener
import com.ixvebex.android.godson.core_business.service.brworker.DuplicateCheckStatus
import com.ixvebex.android.godson.core_business.service.brworker.DuplicateImageChecker
import com.ixvebex.android.godson.core_business.service.brworker.DuplicateImageCheckerListener
import com.ixvebex.android.godson.core_business.service.brworker.LocalStatusSynchronizer
import com.ixvebex.android.godson.core_business.service.brworker.ServerStatusSynchronizer
import com.ixvebex.android.godson.core_business.service.brworker.ServerStatusSynchronizerListener
import com.ixvebex.android.godson.core_business.service.brworker.UploadConfirmer
import com.ixvebex.android.godson.core_business.service.brworker.UploadConfirmerListener
import com.ixvebex.android.godson.core_business.util.ImageExif
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.remote.LogConfig

import io.microshow.rxffmpeg.RxFFmpegInvoke

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

import org.litepal.LitePal

/**
 * 任务（Mission）的调度中心
 * <p>
 * 一个Mission是一个工作单元，里面会包含多个Task，会按一定的次序执行。其中一些Task可以并行，一些Task需要串行。
 * 可以在UI处创建Mission，把Mission加入到MissionManager的队列中，MissionManager会通过监听器把任务的状态变化返回给UI
 * <p>
 * 支持checkpoint的Mission在启动时会保存到数据库，可以通过 restoreImageMissionCheckpoints 恢复后继续执行
 * <p>
 * 提供给UI调用的API，如 startANewSyncMission，bringToTopPriority 等。
 */
@Suppress("UNCHECKED_CAST")
class MissionManager (
    val context: Context,
    val listener: MissionManagerListener
): QueueManagerListener,
    DuplicateImageCheckerListener,
    UploadConfirmerListener ,
    ServerStatusSynchronizerListener,
    DeliverConfirmerListener,
    AiPickImageCheckerListener {

    companion object {
        private const val IDLE_WAIT = 200L
        /**
         * With the "greater than" check in updateMissions, a pass handles up to 101 missions.
         */
        private const val MAX_HANDLE_MISSION = 100
        private const val MIN_INTERVAL_BETWEEN_HAND_OUT_BACK_TO_LISTENER = 1000L
        private const val NUMBER_OF_LOW_PRIORITY_MISSION_START_TOGETHER = 5
        private val TAG = MissionManager::class.java.simpleName
    }

    internal var lastTimeHandOutBackToListener: Long = 0

    /**
     * Written by UI-facing calls and read by the scheduling coroutine on Dispatchers.IO.
     */
    @Volatile private var pause: Boolean = false
    @Volatile private var stop: Boolean = false

    //任务类型 和 队列的映射
    private val taskQueueMap: MutableMap<TaskType, UniqueTaskQueueManager<out QueueTask>> = mutableMapOf()

    private val serverStatusSynchronizer: ServerStatusSynchronizer
    private val duplicateImageChecker: DuplicateImageChecker
    private val confirmUploadChecker: UploadConfirmer
    private val confirmDeliverChecker: DeliverConfirmer
    private val aiPickImageChecker: AiPickImageChecker
    //同步信息 状态的队列管理
    private val synchronizeQueueManager: SynchronizeQueueManager<SyncStatusTask>
    //图片和视频 上传的队列 管理
    private val uploadQueueManager: UploadQueueManager<UploadTask>
    //图片的压缩 队列管理
    private val compressionQueueManager: CompressionQueueManager<CompressionTask>
    //视频重新采样 队列管理
    private val resampleQueueManager: ResampleQueueManager<ResampleTask>
    //获取大图信息 队列管理
    private val imageDetailQueueManager: GetImageDetailQueueManager<GetImageDetailTask>
    //获取缩略图信息 队列管理
    private val imageThumbnailQueueManager: GetImageInfoQueueManager<GetImageThumbnailTask>
    //重复图片检测 队列管理
    private val deduplicateQueueManager: DeduplicateQueueManager<DeduplicateTask>
    //图片上传确认的队列管理
    private val confirmUploadQueueManager: ConfirmUploadManager<ConfirmUploadTask>
    //图片交片确认的队列管理
    private val confirmDeliverQueueManager: ConfirmDeliverManager<ConfirmDeliverTask>
    //ai挑图 队列管理
    private val aiPickQueueManager: AiPickManager<AiPickTask>


    //missionId 和 mission的映射
    // Launched missions will be put to here. Complete missions will be removed, keep running missions
    // 投产过的任务将保存在 missionMap中 当执行完毕后，会执行任务删除
    internal val missionMap: ConcurrentHashMap<String, IMission> = ConcurrentHashMap()
    /**
     * Makes check-then-put on missionMap atomic. Listener callbacks from addToMissionMap can run
     * while it is held.
     */
    private val missionMapLock = Any()

    //正常启动队列里面的 任务
    //Launch a mission will put it to normalMissionStartingQueue. Mission will move from normalMissionStartingQueue to missionMap with a order
    //发射普通任务会放在这个队列里 只要队列里面有，并且符合发射时机，就会发射任务
    internal val normalMissionStartingQueue = PriorityBlockingQueue<IMission>()
    //低优先级任务的启动队列，只在 missionMap 为空时才会启动其中的任务
    internal val lowPriorityMissionStartingQueue = PriorityBlockingQueue<IMission>()
    //等待处理的mission
    private val waitingMissionQueue = PriorityBlockingQueue<IMission>()
    //用户 （界面触发的任务） 优先度高的任务等待的 队列
    private val highPriorityWaitingMissionQueue = PriorityBlockingQueue<IMission>()




    //计时器 记录 队列时间的状态
    private var taskTimer = TaskTimer()
    //任务统计
    private val missionStatistics = MissionStatistics()

    init {
        serverStatusSynchronizer = ServerStatusSynchronizer(this)
        duplicateImageChecker = DuplicateImageChecker(this)
        confirmUploadChecker = UploadConfirmer(this)
        confirmDeliverChecker = DeliverConfirmer(this)
        aiPickImageChecker = AiPickImageChecker(context, this)

        // The batch checkers are built first because several queue managers take one as a
        // constructor argument.
        synchronizeQueueManager = SynchronizeQueueManager(this, serverStatusSynchronizer)
        uploadQueueManager = UploadQueueManager(this)
        compressionQueueManager = CompressionQueueManager(this)
        resampleQueueManager = ResampleQueueManager(this)
        imageDetailQueueManager = GetImageDetailQueueManager(this)
        imageThumbnailQueueManager = GetImageInfoQueueManager(this)
        deduplicateQueueManager = DeduplicateQueueManager(this, duplicateImageChecker)
        confirmUploadQueueManager = ConfirmUploadManager(this, confirmUploadChecker)
        confirmDeliverQueueManager = ConfirmDeliverManager(this, confirmDeliverChecker)
        aiPickQueueManager = AiPickManager(this, aiPickImageChecker)

        if (AppConfig.environment == Environment.DEBUG) {
            RxFFmpegInvoke.getInstance().setDebug(true)
        } else {
            RxFFmpegInvoke.getInstance().setDebug(false)
        }

        // A TaskType not registered here has no queue, and addTaskToQueue drops its tasks.
        setQueueForType(synchronizeQueueManager, SYNCHRONIZE_STATUS)
        setQueueForType(uploadQueueManager, UPLOAD_IMAGE)
        setQueueForType(compressionQueueManager, COMPRESS_IMAGE)
        setQueueForType(resampleQueueManager, RESAMPLE_VIDEO)
        setQueueForType(imageDetailQueueManager, GET_DETAIL)
        setQueueForType(imageThumbnailQueueManager, GET_THUMBNAIL)
        setQueueForType(deduplicateQueueManager, CHECK_DUPLICATE)
        setQueueForType(confirmUploadQueueManager, CONFIRM_UPLOAD)
        setQueueForType(confirmDeliverQueueManager, CONFIRM_DELIVER)
        setQueueForType(aiPickQueueManager, AI_PICK)
    }

    //启动队列管理
    fun start() {
        stop = false
        synchronizeQueueManager.start()
        uploadQueueManager.start()
        compressionQueueManager.start()
        resampleQueueManager.start()
        imageDetailQueueManager.start()
        imageThumbnailQueueManager.start()
        deduplicateQueueManager.start()
        confirmUploadQueueManager.start()
        confirmDeliverQueueManager.start()
        aiPickQueueManager.start()

        serverStatusSynchronizer.start()
        duplicateImageChecker.start()
        confirmUploadChecker.start()
        confirmDeliverChecker.start()
        aiPickImageChecker.start()
        //清空队列
        normalMissionStartingQueue.clear()
        lowPriorityMissionStartingQueue.clear()
        //设置  排队的状态
        missionStatistics.queuedMissions = 0

        //开始队列管理
        CoroutineScope(Dispatchers.IO).launch {
            updateMissionsForever()
        }
    }
    //关闭队列管理
    fun stop() {
        serverStatusSynchronizer.stop()
        duplicateImageChecker.stop()
        confirmUploadChecker.stop()
        confirmDeliverChecker.stop()
        aiPickImageChecker.stop()
        // Set after the batch checkers stop and before the queue managers stop. The loop exits at
        // its next check.
        stop = true

        //清空 队列
        normalMissionStartingQueue.clear()
        lowPriorityMissionStartingQueue.clear()

        synchronizeQueueManager.stop()
        deduplicateQueueManager.stop()
        imageThumbnailQueueManager.stop()
        imageDetailQueueManager.stop()
        compressionQueueManager.stop()
        resampleQueueManager.stop()
        uploadQueueManager.stop()
        confirmUploadQueueManager.stop()
        confirmDeliverQueueManager.stop()
        aiPickQueueManager.stop()
    }
    //暂停队列管理
    fun pause() {
        pause = true
    }
    //恢复队列管理
    fun resume() {
        pause = false
    }
    //清空所有的 任务
    fun cancelAllTasks() {
        // Missions already in missionMap and the waiting queues stay. Only queued tasks and
        // missions not yet started are dropped.
        synchronizeQueueManager.cancelAllTaskInQueue()
        uploadQueueManager.cancelAllTaskInQueue()
        compressionQueueManager.cancelAllTaskInQueue()
        resampleQueueManager.cancelAllTaskInQueue()
        imageDetailQueueManager.cancelAllTaskInQueue()
        imageThumbnailQueueManager.cancelAllTaskInQueue()
        deduplicateQueueManager.cancelAllTaskInQueue()
        confirmUploadQueueManager.cancelAllTaskInQueue()
        confirmDeliverQueueManager.cancelAllTaskInQueue()
        aiPickQueueManager.cancelAllTaskInQueue()

        normalMissionStartingQueue.clear()
        lowPriorityMissionStartingQueue.clear()
    }
    //清空低优先所有没有开始的mission
    fun clearAllHaveNotBeenStartedLowPriorityMissions() {
        lowPriorityMissionStartingQueue.clear()
    }

    //启动一个同步状态任务
    fun startANewSyncMission(
        image: Image,
        albumId: Long,
        categoryId: Long,
        priority: IMission.MissionPriority
    ): StartMissionResult {
        val result = checkImageForImageMission(image)
        if (result != null) return StartMissionResult(null, result)

        val fileType = image.fileType
        // Every file type other than VIDEO syncs as Photo. OTHER never reaches this point because
        // checkImageForImageMission rejects it.
        val type = when (fileType) {
            FlashFileTypeMode.VIDEO.type -> SyncTaskType.Video
            FlashFileTypeMode.JPEG.type, FlashFileTypeMode.RAW.type -> SyncTaskType.Photo
            else -> SyncTaskType.Photo
        }
        val mission = SyncMission(type, albumId, categoryId, image.key, image.objectRef, image.filename,
            image.serialNumber, priority)
        return startMission(mission)
    }
    //远程获取大图 执行任务
    fun startANewLoadLargePhotoMission(image: Image, priority: IMission.MissionPriority): StartMissionResult {
        //传进来的数据 是不是合法 （等级，设备序列号，文件类型）
        val result = checkImageForImageMission(image)
        if (result != null) return StartMissionResult(null, result)
        //构件需要传的属性
        val mission = LoadLargePhotoMission(image.key, image.objectRef, FlashFileTypeMode.getByValue(image.fileType),
            image.serialNumber, priority)
        return startMission(mission)
    }
    //远程获取图片 缩略图
    fun startANewLoadThumbnailMission(image: Image, priority: IMission.MissionPriority): StartMissionResult {
        // 图片是否合法，不合法，不能启动任务
        val result = this.checkImageForImageMission(image)
        if (result != null) return StartMissionResult(null, result)

        val mission = LoadThumbnailMission(image.key, image.objectRef, image.objectFormat, image.serialNumber, priority)
        return this.startMission(mission)
    }
    //通知AI挑图记录一个新对象
    fun recordedTheNewObject() {
        aiPickImageChecker.recordANewObject()
    }
    //启动一个图片上传任务的
    fun startANewUploadMission(
        image: Image,
        albumId: Long,
        categoryId: Long,
        uploadQuality: UploadQuality,
        uploadMode: UploadMode,
        priority: IMission.MissionPriority,
        tpMode: TransportProtocolMode,
        isCheckRepeat: Boolean,
        isAIPick: Boolean,
        uploadBatchId: Long?,
        skipRetrieveOriginalObject: Boolean = false
    ): StartMissionResult {
        val result = this.checkImageForImageMission(image)
        if (result != null) return StartMissionResult(null, result)

        val mission = UploadMission(
            image.key,
            image.objectRef,
            image.filename,
            FlashFileTypeMode.getByValue(image.fileType),
            image.objectFormat,
            image.width,
            image.height,
            albumId,
            categoryId,
            image.serialNumber,
            uploadQuality,
            uploadMode,
            priority,
            isCheckRepeat,
            isAIPick,
            skipRetrieveOriginalObject,
            tpMode,
            uploadBatchId
        )

        // The retrieve-original result is filled from the local original file. If reading EXIF or
        // building the data throws, the error is logged and the mission still starts without it.
        if (skipRetrieveOriginalObject) {
            try {
                val imageExif = ImageExif.getImageExif(image.originalPath)
                val fakeOutputData = OriginalImageRetrievableMission.RetrieveOriginalSuccessData(
                    image.originalPath,
                    image.crc64Code,
                    imageExif,
                    image.thumbnailPath,
                    ObjectCacheManager.ObjectDataSource.CACHE,
                    image.extraInfo
                )
                mission.retrieveOriginalImageOutputData = fakeOutputData
            } catch (e: Exception) {
                GL.e(TAG, "Failed to build RetrieveOriginalSuccessData manually.", e)
            }
        }

        GL.i(TAG, "🚚 Start UploadMission ${mission.missionId} on priority:${mission.priority}")
        return startMission(mission)
    }
    //启动一个交片任务
    fun startANewDeliverMission(
        image: Image,
        albumId: Long,
        ixvebexId: Long,
        uploadQuality: UploadQuality,
        priority: IMission.MissionPriority
    ): StartMissionResult {
        val result = this.checkImageForImageMission(image)
        if (result != null) return StartMissionResult(null, result)

        val mission = DeliverMission(
            image.key,
            image.objectRef,
            image.filename,
            image.width,
            image.height,
            albumId,
            ixvebexId,
            FlashFileTypeMode.getByValue(image.fileType),
            image.serialNumber,
            uploadQuality,
            priority
        )
        return this.startMission(mission)
    }

    //检查任务里面的 图片信息是否符合条件
    private fun checkImageForImageMission(image: Image): StartMissionResultCode? {
        // Only level 0 is rejected, so any other value passes, negative ones included.
        if (image.level == 0) return StartMissionResultCode.IMAGE_LEVEL_LESS_THAN_1
        // Exact string comparison: the literal "UNKNOWN" and the empty string are rejected.
        if (image.serialNumber == "UNKNOWN" || image.serialNumber == "") return StartMissionResultCode.DEVICE_SERIAL_NUMBER_ERROR
        if (image.fileType == FlashFileTypeMode.OTHER.type) return StartMissionResultCode.NOT_SUPPORT_FILE_TYPE
        return null
    }

    //启动任务，按优先级放入对应的队列
    private fun startMission(mission: IMission): StartMissionResult {
        // Only missionMap is checked. Normal and low-priority missions enter the map later, in
        // updateMissions, so the same missionId can be queued twice here. The second copy is
        // dropped when it is moved into the map, and queuedMissions counts every accepted call.
        if (!missionMap.containsKey(mission.missionId)) {
            mission.initialize()
            when (mission.priority) {
                // User-facing missions skip the starting queue. They enter missionMap, saving
                // their checkpoint, right away, so a repeat call with the same missionId gets
                // MISSION_EXIST at once.
                IMission.MissionPriority.USER_BRING_TO_TOP, IMission.MissionPriority.USER_INTERACTIVE -> {
                    if (addToMissionMap(mission)) {
                        highPriorityWaitingMissionQueue.add(mission)
                    }
                }
                IMission.MissionPriority.OTHER_MISSION_S_DEPENDENCE, IMission.MissionPriority.NORMAL -> {
                    normalMissionStartingQueue.add(mission)
                }
                // These wait until missionMap is empty, that is, until no other mission is
                // running.
                IMission.MissionPriority.FOR_POSSIBLE_FUTURE_USE -> {
                    lowPriorityMissionStartingQueue.add(mission)
                }
            }
            missionStatistics.queuedMissions += 1
            return StartMissionResult(mission, StartMissionResultCode.SUCCESS)
        } else {
            //已经有正在运行的相同的任务 直接退出
            return StartMissionResult(mission, StartMissionResultCode.MISSION_EXIST)
        }
    }
    // 把任务加入 missionMap，需要时先保存 checkpoint
    private fun addToMissionMap(mission: IMission): Boolean {
        // The checkpoint is saved before the map check. A failed save is only logged; the mission
        // still runs but has no row to restore from.
        if (mission.shouldUseCheckpoint()) {
            val checkpoint = mission.createMissionCheckpoint()
            if (!checkpoint.save()) {
                GL.w(TAG, "Failed to save Checkpoint of Mission(${mission.missionId})")
            }
        }
        // 任务是否移动成功
        val missionAdded: Boolean = synchronized(missionMapLock) {
            if (!missionMap.containsKey(mission.missionId)) {
                missionMap[mission.missionId] = mission
                return@synchronized true
            } else {
                GL.w(TAG, "Drop a mission because it it already exist in mission map.")
                return@synchronized false
            }
        }
        if (missionAdded) {
            listener.onImportantMissionEvent(mission, "启动：${mission.missionName}")
        } else {
            listener.onImportantMissionEvent(mission, "丢（重）：${mission.missionName}")
        }
        return missionAdded
    }
    // 把运行中的任务从 mission map 中移除
    private fun removeFromMission(mission: IMission, deleteCheckpoint: Boolean) {
        if (mission.shouldUseCheckpoint()) {
            if (deleteCheckpoint) {
                // Deletes every checkpoint row of this class with this missionId.
                LitePal.deleteAll(mission.checkpointKClass.java, "missionId=?", mission.missionId)
            }
        }
        synchronized(missionMapLock) {
            missionMap.remove(mission.missionId)
        }
    }
    //恢复图片任务的检查点
    fun restoreImageMissionCheckpoints(
        missionCheckpointKClass: KClass<out IMissionCheckpoint>,
        albumId: Long,
        categoryId: Long,
        imageKey: String,
        serialNumber: String
    ): Boolean {
        // The newest checkpoint, by createTime desc, for this album, category, image and device is
        // used.
        val missionCheckpoint = LitePal.where(
            "albumId=? and categoryId=? and imageKey=? and deviceSerialNumber=?",
            albumId.toString(),
            categoryId.toString(),
            imageKey,
            serialNumber
        )
            .order("createTime desc").findFirst(missionCheckpointKClass.java)
        return if (missionCheckpoint != null) {
            val mission = missionCheckpoint.restoreMission()
            listener.onImportantMissionEvent(mission, "恢复：${mission.missionName}")
            // Goes through startMission, so a mission already in missionMap is not started twice.
            // This method still returns true whenever a row was found.
            startMission(mission)
            true
        } else {
            false
        }
    }
    //设置任务的 优先度 最优先的 并先执行
    fun bringToTopPriority(missionId: String) {
        // Only missions in missionMap can be raised. Normal and low-priority missions still in a
        // starting queue are not found; only an error is logged.
        val mission = findMissionOrLogErrorOnNull(missionId, "bringAnUploadMissionToTopPriority()") ?: return
        mission.modifyPriorityTo(IMission.MissionPriority.USER_BRING_TO_TOP)
        mission.updateBringToTopTime()

        // 如果任务是图片任务，callback
        if (mission is IImageMission) {
            listener.onImportantMissionEvent(mission, "优先：" + mission.missionName)
            listener.onMissionBroughtToTop(mission)
        }
        // 把当前子流程的任务移到对应队列的头部
        synchronized(mission) {
            val subroutine = mission.routine.currentSubRoutine
            when (subroutine) {
                is SingleSubRoutine -> bringTaskToHeadOfQueueIfExist(mission.missionId, subroutine.taskType)
                is ConcurrentSubRoutine -> {
                    for (task in subroutine.taskTypeSet) {
                        bringTaskToHeadOfQueueIfExist(mission.missionId, task)
                    }
                }
                else -> {
                    GL.e(TAG, "Unknown subroutine type:$subroutine", Throwable())
                }
            }
        }
    }
    fun stopAllUploadMissions() {
        GL.i(TAG, "🤚🤚🤚 stop all UploadMissions..............")
        synchronized(missionMapLock) {
            // pause() only keeps new passes of updateMissionsForever from starting; a pass already
            // running continues while missions are cancelled.
            pause()
            missionMap.values.forEach {
                if (it is UploadMission) {
                    it.cancelGracefully()
                    GL.i(TAG, "🤚 Stop mission:${it.filename} - ${it.missionId} - ${it.stage}")
                }
            }
            resume()
        }
    }
    fun setConfirmType(isVideo: Boolean) {
        confirmUploadChecker.confirmType = if (isVideo) UploadConfirmer.ConfirmType.VIDEO else UploadConfirmer.ConfirmType.PHOTO
    }
    // 强制继续上传重复图片
    fun setForceContinueDuplicateImageMission(mission: DuplicateCheckableMission, forceContinue: Boolean) {
        mission.isDuplicateButForceContinue = forceContinue
        // The subroutine is completed before the stage update so the next handling advances
        // instead of hitting the "not complete" branch. forceContinue = false cancels the mission.
        mission.routine.currentSubRoutine?.completeRoutine()
        if(forceContinue) {
            updateMissionStage(mission, MissionStage.DUPLICATE_CHECK_SUCCESS)
        } else {
            updateMissionStage(mission, MissionStage.CANCELLED)
        }
    }

    /**
     * 循环调度任务，直到 stop
     */
    private suspend fun updateMissionsForever() {
        // The stop flag is read only here, between passes. A pass sleeps 200 ms while paused or
        // idle (updateMissionsOneTurn, which also tells the listener); otherwise passes follow
        // each other back to back, separated only by yield().
        while (true) {
            // 是否触发停止
            if (stop) {
                break
            }
            // 是否暂停
            if (pause) {
                delay(200)
            } else {
                try {
                    // 通过协程 一直执行任务
                    withTimeout(20000) {
                        updateMissionsOneTurn()
                    }

                } catch (e: Exception) {
                    GL.e(TAG, "Error while updateMissions()", e)
                }

            }
        }
    }

    // 处理高优先级和等待中的任务，每轮最多处理 MAX_HANDLE_MISSION 个左右
    internal suspend fun updateMissions() {
        var handledCount = 0
        debugLog("[--------------------]", 0)

        if (!highPriorityWaitingMissionQueue.isEmpty()) {
            debugLog("[=-------------------]", 1)
            var count = 0
            while (true) {
                // The check is "greater than", so a pass handles up to 101 missions
                // (MAX_HANDLE_MISSION + 1) before it yields. The count is shared with the
                // waiting-queue loop below.
                if (handledCount > MAX_HANDLE_MISSION) {
                    debugLog("[--------------------]", 100)
                    yield()
                    return
                }
                debugLog("[=+------------------]", 10)
                val mission = highPriorityWaitingMissionQueue.poll()
                if (mission == null) {
                    // A pass that hands on any high-priority mission returns right after draining
                    // that queue. The starting queue, the waiting queue and low-priority missions
                    // then wait for a later pass.
                    if (count != 0) {
                        GL.v(TAG, "We pushed $count [HIGH]mission on.")
                        debugLog("[==------------------]", 100)
                        yield()
                        return
                    }
                    break
                }

                handleMission(mission)
                debugLog("[=*------------------]", 10)
                count++
                handledCount++
            }
        }
        debugLog("[===-----------------]", 15)

        startMissionInStartMissionQueue()

        debugLog("[====----------------]", 20)

        while (!waitingMissionQueue.isEmpty()) {
            if (handledCount > MAX_HANDLE_MISSION) {
                debugLog("[====----------------]", 100)
                yield()
                return
            }
            debugLog("[======+-------------]", 30)
            val mission = waitingMissionQueue.poll() ?: break
            debugLog("[======*-------------]", 30)
            handleMission(mission)
            handledCount++
            debugLog("[======#-------------]", 30)
            // Waiting missions are handled one at a time. The pass ends as soon as a high-priority
            // mission appears, so user-facing missions cut in between two background ones.
            if (!highPriorityWaitingMissionQueue.isEmpty()) {
                debugLog("[=======-------------]", 100)
                yield()
                return
            }
        }
        debugLog("[==========----------]", 50)

        // Low-priority missions start only when missionMap is empty, at most
        // NUMBER_OF_LOW_PRIORITY_MISSION_START_TOGETHER (5) per pass.
        if (missionMap.isEmpty()) {
            debugLog("[============--------]", 60)
            startALowPriorityMission()
        }

        debugLog("[============--------]", 100)

        // 让出协程，给其他协程执行的机会
        yield()
    }

    private fun startALowPriorityMission(): List<IMission> {
        val missionList = mutableListOf<IMission>()
        for (i in 0 until NUMBER_OF_LOW_PRIORITY_MISSION_START_TOGETHER) {
            val flexMission = lowPriorityMissionStartingQueue.poll() ?: break
            synchronized(missionMapLock) {
                // addToMissionMap takes missionMapLock again. JVM monitors are reentrant, so the
                // nested lock does not block.
                if (addToMissionMap(flexMission)) {
                    waitingMissionQueue.add(flexMission)
                }
            }
            // The returned list also contains missions that were dropped as duplicates.
            missionList.add(flexMission)
        }
        return missionList
    }

    private fun startMissionInStartMissionQueue() {
        synchronized(missionMapLock) {
            var count = 0
            while (normalMissionStartingQueue.isNotEmpty()) {
                val mission = normalMissionStartingQueue.poll() ?: break
                if (addToMissionMap(mission)) {
                    waitingMissionQueue.add(mission)
                    count++
                } else {
                    GL.d(TAG, "Duplicate mission add to missionMap, mission:${mission.missionId}")
                }
            }
            if (count != 0) {
                GL.v(TAG, "Start $count new mission(s)")
            }
        }
    }

    // 处理mission路由
    private fun handleMission(mission: IMission) {
        when {
            // Error stages keep the checkpoint row so the mission can be restored with
            // restoreImageMissionCheckpoints. Complete, cancelled and both AI-pick end stages
            // delete it. The error test comes first, so an error stage is never counted as
            // complete or cancelled.
            mission.stage.error -> {
                missionStatistics.errorMissions++

                removeFromMission(mission, false)
            }
            mission.stage == MissionStage.COMPLETE -> {
                missionStatistics.completedMissions++

                removeFromMission(mission, true)
            }

            mission.stage == MissionStage.CANCELLED -> {
                missionStatistics.cancelMissions++

                removeFromMission(mission, true)
            }


            // A mission that fails or does not pass AI picking is counted as cancelled, not as an
            // error, and its checkpoint is deleted.
            mission.stage == MissionStage.AI_PICK_NOT_PASS ||
                    mission.stage == MissionStage.AI_PICK_FAIL-> {
                missionStatistics.cancelMissions++
                removeFromMission(mission, true)
            }

            else -> {
                continueMission(mission)
            }
        }

    }
    //更新任务的阶段
    private fun updateMissionStage(mission: IMission, newStage: MissionStage, error: AppErrorCode? = null) {
        synchronized(mission) {
            if (error != null) mission.error = error
            mission.stage = newStage

            listener.onImportantMissionEvent(mission, "${newStage.displayName}: ${mission.missionName}")

            // Only final stages put the mission back on a waiting queue, and that is the only way
            // it gets handled again and moved to its next subroutine. Priority is read at this
            // moment, so a mission raised by bringToTopPriority comes back through the
            // high-priority queue.
            if (newStage.isFinalStage) {
                if (setOf(IMission.MissionPriority.USER_INTERACTIVE, IMission.MissionPriority.USER_BRING_TO_TOP)
                        .contains(mission.priority)) {
                    highPriorityWaitingMissionQueue.add(mission)
                } else {
                    waitingMissionQueue.add(mission)
                }
            }

        }
        // Called after the mission lock is released, so the listener runs without holding the
        // mission monitor.
        listener.onMissionStageChange(mission)
    }

    /**
     * Returns true in every branch. A task type the mission does not support does not stop it; the
     * mission moves to a *_NOT_SUPPORT stage. AI_PICK and RESAMPLE_VIDEO go to a failure stage
     * instead, and AI_PICK_FAIL ends the mission in handleMission.
     */
    private fun triggerTask(mission: IMission, type: TaskType): Boolean {
        // Only USER_BRING_TO_TOP puts the task at the head of its queue; USER_INTERACTIVE tasks
        // queue at the tail.
        val highPriority = mission.priority == IMission.MissionPriority.USER_BRING_TO_TOP

        when (type) {
            GET_THUMBNAIL -> {
                if (mission !is ThumbnailRetrievableMission) {
                    updateMissionStage(mission, MissionStage.RETRIEVE_THUMBNAIL_NOT_SUPPORT)
                    return true
                } else {
                    // The WAITING stage is set before queueing, so the listener sees waiting
                    // before onTaskStart reports executing.
                    updateMissionStage(mission, MissionStage.RETRIEVE_THUMBNAIL_WAITING)
                    addTaskToQueue(GetImageThumbnailTask(mission), highPriority)
                    return true
                }
            }
            SYNCHRONIZE_STATUS -> {
                if (mission !is StatusSyncableMission) {
                    updateMissionStage(mission, MissionStage.SYNCHRONIZE_STATUS_NOT_SUPPORT)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.SYNCHRONIZE_STATUS_WAITING)
                    addTaskToQueue(SyncStatusTask(mission), highPriority)
                    return true
                }
            }
            CHECK_DUPLICATE -> {
                if (mission !is DuplicateCheckableMission) {
                    updateMissionStage(mission, MissionStage.DUPLICATE_CHECK_NOT_SUPPORT)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.DUPLICATE_CHECK_WAITING)
                    addTaskToQueue(DeduplicateTask(mission), highPriority)
                    return true
                }
            }
            GET_DETAIL -> {
                if (mission !is OriginalImageRetrievableMission) {
                    updateMissionStage(mission, MissionStage.RETRIEVE_ORIGINAL_IMAGE_NOT_SUPPORT)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.RETRIEVE_ORIGINAL_IMAGE_WAITING)
                    addTaskToQueue(GetImageDetailTask(mission), highPriority)
                    return true
                }
            }
            COMPRESS_IMAGE -> {
                if (mission !is ImageCompressibleMission) {
                    updateMissionStage(mission, MissionStage.COMPRESS_IMAGE_NOT_SUPPORT)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.COMPRESS_IMAGE_WAITING)
                    addTaskToQueue(CompressionTask(mission), highPriority)
                    return true
                }
            }
            UPLOAD_IMAGE -> {
                if (mission !is FileUploadableMission) {
                    updateMissionStage(mission, MissionStage.UPLOAD_TO_OSS_NOT_SUPPORT)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.UPLOAD_TO_OSS_WAITING)
                    addTaskToQueue(UploadTask(mission), highPriority)
                    return true
                }
            }
            CONFIRM_UPLOAD -> {
                if (mission !is UploadConfirmableMission) {
                    updateMissionStage(mission, MissionStage.CONFIRM_UPLOAD_NOT_SUPPORT)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.CONFIRM_UPLOAD_WAITING)
                    addTaskToQueue(ConfirmUploadTask(mission), highPriority)
                    return true
                }
            }
            CONFIRM_DELIVER -> {
                if (mission !is DeliverConfirmableMission) {
                    updateMissionStage(mission, MissionStage.CONFIRM_DELIVER_NOT_SUPPORT)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.CONFIRM_DELIVER_WAITING)
                    addTaskToQueue(ConfirmDeliverTask(mission), highPriority)
                    return true
                }
            }
            AI_PICK -> {
                if (mission !is AiPickMission) {
                    updateMissionStage(mission, MissionStage.AI_PICK_FAIL)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.AI_PICK_WAITING)
                    addTaskToQueue(AiPickTask(mission), highPriority)
                    return true
                }
            }
            RESAMPLE_VIDEO -> {
                if (mission !is VideoResamplableMission) {
                    updateMissionStage(mission, MissionStage.RESAMPLE_VIDEO_ERROR)
                    return true
                } else {
                    updateMissionStage(mission, MissionStage.RESAMPLE_VIDEO_WAITING)
                    addTaskToQueue(ResampleTask(mission), highPriority)
                    return true
                }
            }
            // NotImplementedError is an Error, not an Exception. The catch in
            // updateMissionsForever does not handle it, so reaching this ends the scheduling
            // coroutine.
            UNKNOWN -> throw NotImplementedError()
        }
    }

    private fun continueMission(mission: IMission): Boolean {
        val routine = mission.routine
        synchronized(mission) {
            // Cancellation is checked before advancing, so a mission that should be cancelled
            // never triggers its next task.
            if (mission.shouldBeCancel()) {
                updateMissionStage(mission, MissionStage.CANCELLED)
            } else {
                val subroutine = routine.currentSubRoutine
                // A routine with no current subroutine completes the mission at once.
                if (subroutine == null) {
                    updateMissionStage(mission, MissionStage.COMPLETE)
                    return true
                }

                // Reached when the mission is handled again while its current subroutine is still
                // running. Nothing is triggered and the mission is not requeued here; a later
                // final stage requeues it.
                if (!subroutine.isComplete) {
                    // Sub routine is not complete!
                    mission.clearModifiedTag()
                    GL.w(TAG, "Subroutine($subroutine) of Mission(${mission.missionId}) @ stage:${mission.stage} not complete and being continue")
                    return false
                } else {
                    val nextSubroutine = routine.forwardToNextSubRoutine()
                    if (nextSubroutine == null) {
                        updateMissionStage(mission, MissionStage.COMPLETE)
                        return true
                    }

                    var triggerSuccess = true
                    when(nextSubroutine) {
                        is SingleSubRoutine -> {
                            triggerSuccess = triggerTask(mission, nextSubroutine.taskType)
                        }
                        is ConcurrentSubRoutine -> {
                            // Every task type of a concurrent subroutine is queued. Their results
                            // are not combined, so triggerSuccess stays true.
                            for(task in nextSubroutine.taskTypeSet) {
                                triggerTask(mission, task)
                            }
                        }
                        else -> {
                            updateMissionStage(mission, MissionStage.UNKNOWN_ERROR)
                        }
                    }
                    return triggerSuccess
                }
            }
        }
        return true
    }

    //--------------------------------Task Queue Methods ------------------------------------------

    private fun setQueueForType(queue: UniqueTaskQueueManager<out QueueTask>, type: TaskType) {
        taskQueueMap[type] = queue
    }

    private fun addTaskToQueue(
        task: QueueTask,
        topPriority: Boolean = false
    ): Boolean {
        // Recorded before the queue lookup, and the result is not checked. A re-entry is only
        // logged, and the task is still queued.
        taskIn(task.missionId, task.type)
        // A TaskType never passed to setQueueForType has no queue. The task is dropped with an
        // error log, and the taskIn record stays.
        val queueManager = taskQueueMap[task.type] as UniqueTaskQueueManager<QueueTask>? ?: run {
            GL.e(TAG, "addTaskToQueue(${task}, $topPriority) failed, Queue for type:${task.type} not exist!!", Throwable())
            return false
        }
        return when(queueManager.queueATask(task, topPriority)) {
            QueueATaskResult.TASK_EXIST -> {
                false
            }
            QueueATaskResult.QUEUE_TASK_SUCCESS -> {
                true
            }
        }
    }

    private fun bringTaskToHeadOfQueueIfExist(missionId: String, type: TaskType): Boolean {
        val queue = taskQueueMap[type] as UniqueTaskQueueManager<QueueTask>? ?: run {
            GL.e(TAG, "bringTaskToHeadOfQueueIfExist($missionId, $type) failed, Queue for type not exist!!", Throwable())
            return false
        }
        return queue.bringTaskForMissionToTopIfExist(missionId)
    }

    //任务纪录表
    private val missionIdTypeMap: MutableMap<String, TaskType> = mutableMapOf()
    private val writeLock = Any()
    //记录任务进入队列，任务已存在时记录日志并返回 false
    private fun taskIn(missionId: String, newStage: TaskType): Boolean {
        val oldTaskType = synchronized(writeLock) {
            if (missionIdTypeMap[missionId] == null) {
                missionIdTypeMap[missionId] = newStage
                return@synchronized null
            } else {
                return@synchronized missionIdTypeMap[missionId]
            }
        }
        if (oldTaskType != null) {
            GL.e(TAG, "监测到 TASK($missionId) 重入 type($oldTaskType) , newStage($newStage)")
        }
        return oldTaskType == null
    }

    private fun taskOut(missionId: String): Boolean {
        val oldTaskType = synchronized(writeLock) {
            return@synchronized missionIdTypeMap.remove(missionId)
        }
        if (oldTaskType == null) {
            GL.w(TAG, "监测到 TASK($missionId) 不存在！")
        }
        return oldTaskType != null
    }

    //--------------------------------------------------------------------------------
    //---------------------------- Task Queue Manager Listener------------------------
    //--------------------------------------------------------------------------------


    override fun shouldStartTask(task: QueueTask): Boolean {

        // A task whose mission is no longer in missionMap is not started.
        val mission = findMissionOrLogErrorOnNull(task.missionId, "shouldStartTask") ?: return false
        return !mission.shouldBeCancel()
    }

    override fun onTaskStart(task: QueueTask) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onTaskStart()") ?: return
        when (val type = task.type) {
            GET_THUMBNAIL ->
                updateMissionStage(mission, MissionStage.RETRIEVE_THUMBNAIL_EXECUTING)
            SYNCHRONIZE_STATUS ->
                updateMissionStage(mission, MissionStage.SYNCHRONIZE_STATUS_EXECUTING)
            CHECK_DUPLICATE ->
                updateMissionStage(mission, MissionStage.DUPLICATE_CHECK_EXECUTING)
            GET_DETAIL ->
                updateMissionStage(mission, MissionStage.RETRIEVE_ORIGINAL_IMAGE_EXECUTING)
            COMPRESS_IMAGE ->
                updateMissionStage(mission, MissionStage.COMPRESS_IMAGE_EXECUTING)
            UPLOAD_IMAGE ->
                updateMissionStage(mission, MissionStage.UPLOAD_TO_OSS_EXECUTING)
            // CONFIRM_UPLOAD keeps its waiting stage when it starts. CONFIRM_DELIVER falls through
            // to else and keeps its stage too.
            CONFIRM_UPLOAD ->
                updateMissionStage(mission, MissionStage.CONFIRM_UPLOAD_WAITING)
            AI_PICK ->{
                updateMissionStage(mission, MissionStage.AI_PICKING)
            }
            RESAMPLE_VIDEO ->{
                updateMissionStage(mission, MissionStage.RESAMPLE_VIDEO_EXECUTING)
            }
            UNKNOWN -> GL.e(TAG, "Unknown task type: ${task::class.java.simpleName} onTaskSuccess()", Throwable())
            else -> {}
        }
    }

    override fun onTaskRetry(task: QueueTask, error: AppErrorCode, retryTimes: Int) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onTaskRetry()") ?: return
        when (val type = task.type) {
            // Only upload and upload-confirmation retries are shown as a stage; other task types
            // retry without a stage change.
            UPLOAD_IMAGE ->
                updateMissionStage(mission, MissionStage.UPLOAD_TO_OSS_FAILED_WILL_RETRY_SOON)
            CONFIRM_UPLOAD ->
                updateMissionStage(mission, MissionStage.CONFIRM_UPLOAD_FAILED_WILL_RETRY_SOON)
            else -> return
        }
    }

    override fun onTaskSuccess(task: QueueTask) {
        taskOut(task.missionId)
        // AI_PICK falls through to else; its stage is set by the onAiPickImageCheckerBatchWork*
        // callbacks. The empty success handlers for dedupe and both confirmations likewise leave
        // the result to their batch callbacks.
        when (val type = task.type) {
            GET_THUMBNAIL -> onGetImageThumbnailTaskExecuteSuccess(task as GetImageThumbnailTask)
            SYNCHRONIZE_STATUS -> onSyncStatusTaskExecuteSuccess(task as SyncStatusTask)
            CHECK_DUPLICATE -> onDeduplicateTaskExecuteSuccess(task as DeduplicateTask)
            GET_DETAIL -> onGetImageDetailTaskExecuteSuccess(task as GetImageDetailTask)
            COMPRESS_IMAGE -> onCompressionTaskExecuteSuccess(task as CompressionTask)
            UPLOAD_IMAGE -> onUploadTaskExecuteSuccess(task as UploadTask)
            CONFIRM_UPLOAD -> onConfirmUploadTaskExecuteSuccess(task as ConfirmUploadTask)
            CONFIRM_DELIVER -> onConfirmDeliverTaskExecuteSuccess(task as ConfirmDeliverTask)
            RESAMPLE_VIDEO -> onResampleVideoTaskExecuteSuccess(task as ResampleTask)

            UNKNOWN -> GL.e(TAG, "Unknown task type: ${task::class.java.simpleName} onTaskSuccess()", Throwable())
            else -> {}
        }
    }

    override fun onTaskFailed(task: QueueTask, error: AppErrorCode) {
        taskOut(task.missionId)
        GL.e(TAG, "Task(type:${task::class.java.simpleName}, missionId:${task.missionId}) executed failed: $error.")
        // AI_PICK failures also land in else, and the mission stage is not changed here.
        when (val type = task.type) {
            GET_THUMBNAIL -> onGetImageThumbnailTaskExecuteFailedWithError(task as GetImageThumbnailTask, error)
            SYNCHRONIZE_STATUS -> onSyncStatusTaskExecuteFailedWithError(task as SyncStatusTask, error)
            CHECK_DUPLICATE -> onDeduplicateTaskExecuteFailedWithError(task as DeduplicateTask, error)
            GET_DETAIL -> onGetImageDetailTaskExecuteFailedWithError(task as GetImageDetailTask, error)
            COMPRESS_IMAGE -> onCompressionTaskExecuteFailedWithError(task as CompressionTask, error)
            UPLOAD_IMAGE -> onUploadTaskExecuteFailedWithError(task as UploadTask, error)
            CONFIRM_UPLOAD -> onConfirmUploadTaskExecuteFailedWithError(task as ConfirmUploadTask, error)
            CONFIRM_DELIVER -> onConfirmDeliverTaskExecuteFailedWithError(task as ConfirmDeliverTask, error)
            RESAMPLE_VIDEO -> onResampleVideoTaskExecuteFailedWithError(task as ResampleTask, error)
            UNKNOWN -> GL.e(TAG, "Unknown task type: ${task::class.java.simpleName} onTaskFailed()", Throwable())
            else -> {}
        }
    }

    override fun onTaskCancelled(task: QueueTask) {
        taskOut(task.missionId)

        val mission = findMissionOrLogErrorOnNull(task.missionId, "onTaskCancelled()") ?: return
        GL.i(TAG, " onTaskCancelled()! ${mission.missionId} ${mission.stage} task:$task")

        // A null error marks the current subroutine complete, and the stage becomes CANCELLING.
        mission.completeSubroutineOrError(MissionStage.CANCELLING, null, true, task.executingTime,
            task.retriedTimes, null)

    }

    override fun onProgress(task: QueueTask, progress: Double, timeConsumed: Long) {
        when (task.type) {
            UPLOAD_IMAGE -> onTaskUploadToOssProgressUpdate(task as UploadTask, progress, timeConsumed)
            // Resample progress reaches the listener only for UploadMission missions; see
            // onTaskProcessingProgressUpdate.
            RESAMPLE_VIDEO -> onTaskProcessingProgressUpdate(task as ProcessingTask, progress, timeConsumed)
            else -> {}
        }
    }

    override fun reportExecuteTime(lastTask: QueueTask, millisecondSpent: Long) {
        taskTimer.record(lastTask.type.displayName, lastTask.missionId, millisecondSpent, TaskTimer.TaskRecordType.EXEC)
    }

    override fun reportIdleTime(nextTask: QueueTask, millisecondSpent: Long) {
        taskTimer.record(nextTask.type.displayName, nextTask.missionId, millisecondSpent, TaskTimer.TaskRecordType.IDLE)
    }

    fun getQueueStatistics(): String {
        val builder = StringBuilder()
        builder.append("同步队列  ：").append(synchronizeQueueManager.statistics).append("\n")
        builder.append("去重队列  : ").append(deduplicateQueueManager.statistics).append("\n")
        builder.append("取L2队列  : ").append(imageThumbnailQueueManager.statistics).append("\n")
        builder.append("取L3队列  : ").append(imageDetailQueueManager.statistics).append("\n")
        builder.append("压缩队列  : ").append(compressionQueueManager.statistics).append("\n")
        builder.append("采样队列  : ").append(resampleQueueManager.statistics).append("\n")
        builder.append("上传队列  : ").append(uploadQueueManager.statistics).append("\n")
        builder.append("确认队列  : ").append(confirmUploadQueueManager.statistics).append("\n")
        builder.append("交片队列  : ").append(confirmDeliverQueueManager.statistics).append("\n")
        builder.append("ai挑图队列  : ").append(aiPickQueueManager.statistics).append("\n")

        return builder.toString()
    }

    /**
     * Looks only at task queues; missions in the mission queues are not counted.
     */
    fun isAllTaskQueueEmpty(): Boolean {
        return synchronizeQueueManager.isEmpty
                && deduplicateQueueManager.isEmpty
                && imageThumbnailQueueManager.isEmpty
                && imageDetailQueueManager.isEmpty
                && compressionQueueManager.isEmpty
                && resampleQueueManager.isEmpty
                && uploadQueueManager.isEmpty
                && confirmUploadQueueManager.isEmpty
                && confirmDeliverQueueManager.isEmpty
                && aiPickQueueManager.isEmpty
    }

    fun resetAllTimeRecord() {
        deduplicateQueueManager.resetTimeRecord()
        imageThumbnailQueueManager.resetTimeRecord()
        imageDetailQueueManager.resetTimeRecord()
        compressionQueueManager.resetTimeRecord()
        resampleQueueManager.resetTimeRecord()
        uploadQueueManager.resetTimeRecord()
        confirmUploadQueueManager.resetTimeRecord()
        confirmDeliverQueueManager.resetTimeRecord()
        aiPickQueueManager.resetTimeRecord()
    }

    //--------------------------------------------------------------------------------
    //---------------------------- Task Timer Entrances---------------------------------
    //--------------------------------------------------------------------------------
    fun getTaskStatistics(): String {
        val builder = StringBuilder()
        val idleTimeStatistics = mutableListOf<TaskTimer.TimeRecordStatisticsData>()
        val execTimeStatistics = mutableListOf<TaskTimer.TimeRecordStatisticsData>()
        // Each tag's statistics go to the exec or idle list by type. Exec lines are printed first,
        // then a separator, then idle lines.
        taskTimer.allTag.forEach {
            val statistics = taskTimer.getStatistics(it)
            when (statistics.type) {
                TaskTimer.TaskRecordType.IDLE -> idleTimeStatistics.add(statistics)
                TaskTimer.TaskRecordType.EXEC -> execTimeStatistics.add(statistics)
                else -> {}
            }
        }
        execTimeStatistics.forEach { builder.append(it).append("\n") }
        builder.append("------------------------\n")
        idleTimeStatistics.forEach { builder.append(it).append("\n") }
        return builder.toString()
    }

    fun clearTaskStatistics() {
        // A new timer replaces the old one, so every earlier record is dropped.
        taskTimer = TaskTimer()
    }

    //--------------------------------------------------------------------------------
    //---------------------------- Mission Statistics-------------------------
    //--------------------------------------------------------------------------------
    class MissionStatistics(
        var errorMissions: Int = 0,
        var queuedMissions: Int = 0,
        var completedMissions: Int = 0,
        var cancelMissions: Int = 0
    ) {
    }

    object MissionManagerDebugger {
        const val DEBUG = false
    }

    fun getMissionStatistics(): String {

        val current = "M:${missionMap.size},"
        val queued = "等:${waitingMissionQueue.size},"
        val highPriorityQueued = "高:${highPriorityWaitingMissionQueue.size},"
        val lowPriorityQueued = "低:${lowPriorityMissionStartingQueue.size}"
        val complete = "完:${missionStatistics.completedMissions},"
        val cancel = "销:${missionStatistics.cancelMissions},"
        val error = "错:${missionStatistics.errorMissions}]"

        // Example: 3 running, 0 waiting, 1 high, 2 low, 10 complete, 1 cancelled and 0 errors give
        // "[M:3,等:0,高:1,低:2完:10,销:1,错:0]"; there is no comma after the low count.
        return "[$current$queued$highPriorityQueued$lowPriorityQueued$complete$cancel$error"
    }



    //完成当前子流程（无错误时）并记录日志，然后更新任务阶段
    private fun IMission.completeSubroutineOrError(nextStage: MissionStage, errorCode: AppErrorCode?, report: Boolean, executeTime: Long, retriedTimes: Int, extraData: Map<String, String>?) {
        // The subroutine is marked complete only when errorCode is null; on error it stays
        // incomplete and only the stage moves. For a ConcurrentSubRoutine, one callback completes
        // the whole set and logs and reports every task type in it.
        this.routine.currentSubRoutine?.let {
            if (errorCode == null) {
                it.completeRoutine()
            }
            when(it) {
                is SingleSubRoutine -> {
                    logErrorIfExist(this.missionId, it.taskType, errorCode)
                    if (report) reportSubroutineTaskLogToSLS(this.missionId, errorCode, it.taskType, executeTime, retriedTimes, extraData)
                }
                is ConcurrentSubRoutine -> {
                    for (task in it.taskTypeSet) {
                        logErrorIfExist(this.missionId, task, errorCode)
                        if (report) reportSubroutineTaskLogToSLS(this.missionId, errorCode, task, executeTime, retriedTimes, extraData)
                    }
                }
            }
        }
        // Runs even when there is no current subroutine, so the stage is set on every callback.
        updateMissionStage(this, nextStage, errorCode)
    }



    private fun logErrorIfExist(missionId: String, taskType: TaskType, errorCode: AppErrorCode?) {
        if (errorCode != null) {
            GL.e(TAG, "Mission($missionId) Subroutine($taskType) error:$errorCode")
        }
    }

    private fun reportSubroutineTaskLogToSLS(missionId: String, errorCode: AppErrorCode?, taskType: TaskType, executeTime: Long, retriedTimes: Int, extraData: Map<String, String>?) {
        // `&&` binds tighter than `||`, so this reads (error present and not BUSINESS_SUCCESS) or
        // logMissionProgress. A successful subroutine is reported only when logMissionProgress is
        // on.
        if (errorCode != null && errorCode != AppErrorCode.BUSINESS_SUCCESS || CorePreferences.logMissionProgress) {
            val type = when(taskType) {
                GET_THUMBNAIL -> UMengEventEnum.GET_INFO_TASK_FINISH
                SYNCHRONIZE_STATUS -> UMengEventEnum.SYNCHRONIZE_TASK_FINISH
                CHECK_DUPLICATE -> UMengEventEnum.DEDUPLICATE_TASK_FINISH
                GET_DETAIL -> UMengEventEnum.GET_DETAIL_TASK_FINISH
                COMPRESS_IMAGE -> UMengEventEnum.COMPRESS_TASK_FINISH
                UPLOAD_IMAGE -> UMengEventEnum.UPLOAD_TASK_FINISH
                CONFIRM_UPLOAD -> UMengEventEnum.CONFIRM_UPLOAD_TASK_FINISH
                CONFIRM_DELIVER -> UMengEventEnum.CONFIRM_DELIVER_TASK_FINISH
                AI_PICK -> UMengEventEnum.AI_PICK_TASK_FINISH
                RESAMPLE_VIDEO -> UMengEventEnum.RESAMPLE_TASK_FINISH
                UNKNOWN -> UMengEventEnum.UNKNOWN_TASK_FINISH
            }
            reportTaskLogToSLS(type, missionId, executeTime, taskType.displayName, errorCode, retriedTimes, extraData)
        }
    }



    private fun reportTaskLogToSLS(eventName: UMengEventEnum, missionId: String, executeTime: Long, taskName: String, errorCode: AppErrorCode?, retriedTimes: Int, extraData: Map<String, String>?) {
        val logExtras = mutableMapOf<String, String>()
        logExtras["timeSpent"] = executeTime.toString()
        // "success" depends only on errorCode being null; any non-null code, BUSINESS_SUCCESS
        // included, gives "no".
        logExtras["success"] = if (errorCode == null) "yes" else "no"
        logExtras["task"] = taskName
        logExtras["retriedTimes"] = retriedTimes.toString()
        logExtras["mission"] = missionId
        // extraData goes in last, so its keys override the standard ones. For example, a "task"
        // key in extraData replaces taskName.
        if (extraData != null) logExtras.putAll(extraData)
        LogConfig.reportLater(eventName, logExtras)
    }

    //--------------------------------------------------------------------------------
    //---------------------------- Server Batch Request Managers Listener-------------
    //--------------------------------------------------------------------------------
    override fun onDuplicateImageCheckerBatchWorkSuccess(resultList: List<DuplicateImageChecker.CheckedResult>) {
        resultList.forEach {
            // Missions that are missing or are not DuplicateCheckableMission are skipped, and the
            // rest of the batch continues.
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onDuplicateImageCheckerBatchWorkSuccess()") as? DuplicateCheckableMission ?: return@forEach
            mission.duplicateCheckedStatus = it.result
            mission.duplicateImageUrl = it.duplicateImageUrl
            val logExtras = mutableMapOf("result" to it.result.name)
            val code: AppErrorCode?
            val stage = when (it.result) {

                // NOT_CHECK in a successful batch is treated as invalid data and ends the
                // subroutine at DUPLICATE_CHECK_ERROR.
                DuplicateCheckStatus.NOT_CHECK -> {

                    GL.w(TAG, "Duplicate checked return NOT_CHECK ???")
                    code = AppErrorCode.INVALID_DATA_ON_DUPLICATE_CHECK_SUCCESS
                    MissionStage.DUPLICATE_CHECK_ERROR
                }
                // A duplicate completes the subroutine and parks the mission until
                // setForceContinueDuplicateImageMission chooses to continue or cancel.
                DuplicateCheckStatus.CHECKED_DUPLICATED -> {
                    code = null;
                    MissionStage.DUPLICATE_CHECK_USER_CONFIRM_WAITING
                }
                DuplicateCheckStatus.CHECKED_NO_DUPLICATED -> {
                    code = null;
                    MissionStage.DUPLICATE_CHECK_SUCCESS
                }
            }

            mission.completeSubroutineOrError(stage, code, true, 0, 0, logExtras)
        }
    }

    override fun onDuplicateImageCheckerBatchWorkFailed(failedList: List<DuplicateImageChecker.CheckedResult>, error: AppErrorCode) {
        failedList.forEach {
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onDuplicateImageCheckerBatchWorkFailed()") as? DuplicateCheckableMission ?: return@forEach
            val logExtras = mutableMapOf("result" to it.result.name)
            mission.completeSubroutineOrError(MissionStage.DUPLICATE_CHECK_ERROR, error, true, 0, 0, logExtras)
        }
        // Raised once per failed batch, after every mission in the batch has been moved to its
        // error stage.
        listener.onBatchRequestFailedTerminatedAlarm(DuplicateImageChecker::class.java.simpleName, error)
    }

    override fun onServerStatusSynchronizerBatchWorkSuccess(resultList: List<ServerStatusSynchronizer.SyncResult>) {
        resultList.forEach {
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onServerStatusSynchronizerBatchWorkSuccess()") as? StatusSyncableMission ?: return@forEach
            // A null imageOnServer leaves statusSyncOutputData null but still ends at
            // SYNCHRONIZE_STATUS_SUCCESS.
            mission.statusSyncOutputData = it.imageOnServer?.let { syncData ->
                StatusSyncableMission.StatusSyncSuccessData(
                    syncData.ixvebexId,
                    syncData.uploadedImageWidth,
                    syncData.uploadedImageHeight,
                    syncData.uploadedImageSize,
                    syncData.uploadedCategory,
                    syncData.uploadedImageStatus,
                    syncData.syncTimestamp,
                    StatusSyncableMission.SyncSourceEnum.SERVER
                )
            }
            mission.completeSubroutineOrError(MissionStage.SYNCHRONIZE_STATUS_SUCCESS, null, false, 0, 0, null)
        }
    }

    override fun onServerStatusSynchronizerBatchWorkFailed(failedList: List<ServerStatusSynchronizer.SyncResult>, error: AppErrorCode) {
        failedList.forEach {
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onServerStatusSynchronizerBatchWorkFailed()") as? StatusSyncableMission ?: return@forEach
            mission.completeSubroutineOrError(MissionStage.SYNCHRONIZE_STATUS_ERROR, error, true, 0, 0, null)
        }
        listener.onBatchRequestFailedTerminatedAlarm(ServerStatusSynchronizer::class.java.simpleName, error)
    }

    override fun onUploadConfirmerListenerBatchWorkSuccess(resultList: List<UploadConfirmer.ConfirmResult>) {
        resultList.forEach {
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onUploadConfirmerListenerBatchWorkSuccess()") as? UploadConfirmableMission ?: return@forEach
            mission.confirmedIxvebexId = it.ixvebexId
            listener.onImageIxvebexIdChange(mission.imageKey, it.ixvebexId)
            listener.onImageUploadedCategoryChange(mission.imageKey, mission.categoryId)
            // The local DB and the listener are updated before COMPLETE, so the status is saved
            // before the mission leaves missionMap.
            LocalStatusSynchronizer.saveLocalImageStatusToLocalDB(
                mission.imageKey,
                it.ixvebexId,
                ImageStatusEnum.IMAGE_UPLOAD_SUCCESS,
                mission.categoryId,
                mission.uploadedWidth,
                mission.uploadedHeight,
                mission.uploadedSize)

            mission.completeSubroutineOrError(MissionStage.COMPLETE, null, true, 0, 0, null)
        }
    }

    override fun onUploadConfirmerListenerBatchWorkFailed(failedList: List<UploadConfirmer.ConfirmErrorResult>, error: AppErrorCode) {
        failedList.forEach {
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onUploadConfirmerListenerBatchWorkFailed()") as? UploadConfirmableMission ?: return@forEach
            mission.completeSubroutineOrError(MissionStage.CONFIRM_UPLOAD_ERROR, error, true, 0, 0, null)
        }
        listener.onBatchRequestFailedTerminatedAlarm(UploadConfirmer::class.java.simpleName, error)
    }

    override fun onDeliverConfirmerBatchWorkSuccess(resultList: List<DeliverConfirmer.ConfirmResult>) {
        resultList.forEach {
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onDeliverConfirmerBatchWorkSuccess()") as? DeliverConfirmableMission ?: return@forEach
            mission.completeSubroutineOrError(MissionStage.COMPLETE, null, true, 0, 0, null)
        }
    }

    override fun onDeliverConfirmerBatchWorkFailed(failedList: List<DeliverConfirmer.ConfirmResult>, error: AppErrorCode) {
        failedList.forEach {
            // Only DeliverMission instances are moved to the error stage; other missions in the
            // list are skipped.
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onDeliverConfirmerBatchWorkFailed()") as? DeliverMission ?: return@forEach
            mission.completeSubroutineOrError(MissionStage.CONFIRM_DELIVER_ERROR, error, true, 0, 0, null)
        }
        listener.onBatchRequestFailedTerminatedAlarm(DeliverConfirmer::class.java.simpleName, error)
    }

    //--------------------------------------------------------------------------------
    //---------------------------- Task Success Complete Handler ---------------------
    //--------------------------------------------------------------------------------


    private fun onSyncStatusTaskExecuteSuccess(task: SyncStatusTask) {
        // Only in local sync mode is the result taken from the task. Otherwise this handler does
        // nothing, and onServerStatusSynchronizerBatchWorkSuccess completes the subroutine.
        if (CorePreferences.localSyncMode) {
            val mission = findMissionOrLogErrorOnNull(task.missionId, "onSyncStatusTaskExecuteSuccess()") as? StatusSyncableMission ?: return
            mission.statusSyncOutputData = task.localDbImageRecord?.let {
                StatusSyncableMission.StatusSyncSuccessData(
                    it.ixvebexId,
                    it.uploadedImageWidth,
                    it.uploadedImageHeight,
                    it.uploadedImageSize,
                    it.uploadedCategoryId,
                    it.status,
                    System.currentTimeMillis(),
                    StatusSyncableMission.SyncSourceEnum.LOCAL)
            }
            mission.completeSubroutineOrError(MissionStage.SYNCHRONIZE_STATUS_SUCCESS, null, false, 0, 0, null)
        }


    }

    private fun onSyncStatusTaskExecuteFailedWithError(task: SyncStatusTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onSyncStatusTaskExecuteSuccess()") ?: return
        mission.completeSubroutineOrError(MissionStage.SYNCHRONIZE_STATUS_ERROR, error, true, task.executingTime, task.retriedTimes, null)
    }

    // 结果由批量检测器的回调处理
    private fun onDeduplicateTaskExecuteSuccess(task: DeduplicateTask) {

    }

    private fun onDeduplicateTaskExecuteFailedWithError(task: DeduplicateTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onDeduplicateTaskExecuteFailedWithError()") ?: return
        mission.completeSubroutineOrError(MissionStage.DUPLICATE_CHECK_ERROR, error, true, task.executingTime, task.retriedTimes, null)
    }

    private fun onGetImageThumbnailTaskExecuteSuccess(task: GetImageThumbnailTask) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onGetImageThumbnailTaskExecuteSuccess()") as? ThumbnailRetrievableMission ?: return
        val outputData = task.getThumbnailSuccessData
        val stage: MissionStage
        var errorCode: AppErrorCode? = null
        // Success without output data is turned into an error stage with an INVALID_DATA code.
        if (outputData != null) {
            mission.thumbnailRetrieveOutputData = outputData
            stage = MissionStage.RETRIEVE_THUMBNAIL_SUCCESS
        } else {
            errorCode = AppErrorCode.INVALID_DATA_ON_RETRIEVE_THUMBNAIL_IMAGE_SUCCESS
            stage = MissionStage.RETRIEVE_THUMBNAIL_ERROR
        }
        // Thumbnail outcomes are never reported, on success or on failure.
        mission.completeSubroutineOrError(stage, errorCode, false, 0, 0, null)
    }

    private fun onGetImageThumbnailTaskExecuteFailedWithError(task: GetImageThumbnailTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onGetImageThumbnailTaskExecuteFailedWithError()") ?: return
        mission.completeSubroutineOrError(MissionStage.RETRIEVE_THUMBNAIL_ERROR, error, false, 0, 0, null)
    }

    private fun onGetImageDetailTaskExecuteSuccess(task: GetImageDetailTask) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onGetImageDetailTaskExecuteSuccess()") as? OriginalImageRetrievableMission ?: return
        val outputData = task.getDetailSuccessData
        val stage: MissionStage
        var errorCode: AppErrorCode? = null
        if (outputData != null) {
            mission.retrieveOriginalImageOutputData = outputData
            stage = MissionStage.RETRIEVE_ORIGINAL_IMAGE_SUCCESS
        } else {
            errorCode = AppErrorCode.INVALID_DATA_ON_RETRIEVE_ORIGINAL_IMAGE_SUCCESS
            stage = MissionStage.RETRIEVE_ORIGINAL_IMAGE_ERROR
        }
        // 只有上传任务才上报获取原图的耗时
        mission.completeSubroutineOrError(stage, errorCode, mission is UploadMission, task.executingTime, task.retriedTimes, null)
    }

    private fun onGetImageDetailTaskExecuteFailedWithError(task: GetImageDetailTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onGetImageDetailTaskExecuteFailedWithError()") ?: return
        mission.completeSubroutineOrError(MissionStage.RETRIEVE_ORIGINAL_IMAGE_ERROR, error, mission is UploadMission, task.executingTime, task.retriedTimes, null)
    }

    private fun onCompressionTaskExecuteSuccess(task: CompressionTask) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onCompressionTaskExecuteSuccess()") as? ImageCompressibleMission ?: return
        val outputData = task.compressedOutputData
        var errorCode: AppErrorCode? = null
        val stage: MissionStage
        if (outputData != null) {
            mission.compressOutputData = outputData
            listener.onImageUploadedInfoChange(mission.imageKey,
                outputData.compressedWidth,
                outputData.compressedHeight,
                outputData.compressedSize)
            stage = MissionStage.COMPRESS_IMAGE_SUCCESS
        } else {
            errorCode = AppErrorCode.INVALID_DATA_ON_COMPRESS_IMAGE_SUCCESS
            stage = MissionStage.COMPRESS_IMAGE_ERROR
        }
        mission.completeSubroutineOrError(stage, errorCode, true, task.executingTime, task.retriedTimes, null)
    }

    private fun onCompressionTaskExecuteFailedWithError(task: CompressionTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onCompressionTaskExecuteFailedWithError()") ?: return
        mission.completeSubroutineOrError(MissionStage.COMPRESS_IMAGE_ERROR, error, true, task.executingTime, task.retriedTimes, null)
    }

    private fun onResampleVideoTaskExecuteSuccess(task: ResampleTask) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onResampleVideoTaskExecuteSuccess()") as? VideoResamplableMission ?: return
        val outputData = task.resampledOutputData
        var errorCode: AppErrorCode? = null
        val stage: MissionStage
        if (outputData != null) {
            mission.resampleOutputData = outputData
            listener.onImageUploadedInfoChange(mission.videoKey,
                outputData.resampleWidth,
                outputData.resampleHeight,
                outputData.resampledSize)
            stage = MissionStage.RESAMPLE_VIDEO_SUCCESS
        } else {
            errorCode = AppErrorCode.INVALID_DATA_ON_RESAMPLE_VIDEO_SUCCESS
            stage = MissionStage.RESAMPLE_VIDEO_ERROR
        }
        mission.completeSubroutineOrError(stage, errorCode, true, task.executingTime, task.retriedTimes, null)
    }

    private fun onResampleVideoTaskExecuteFailedWithError(task: ResampleTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onResampleVideoTaskExecuteFailedWithError()") ?: return
        mission.completeSubroutineOrError(MissionStage.RESAMPLE_VIDEO_ERROR, error, true, task.executingTime, task.retriedTimes, null)
    }


    private fun onUploadTaskExecuteSuccess(task: UploadTask) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onUploadTaskExecuteSuccess()") as? FileUploadableMission ?: return
        val outputData = task.uploadSuccessData
        var errorCode: AppErrorCode? = null
        val stage: MissionStage
        if (outputData != null) {
            mission.uploadOutputData = outputData
            stage = MissionStage.UPLOAD_TO_OSS_SUCCESS
        } else {
            errorCode = AppErrorCode.INVALID_DATA_ON_OSS_UPLOAD_SUCCESS
            stage = MissionStage.UPLOAD_TO_OSS_ERROR
        }
        mission.completeSubroutineOrError(stage, errorCode, true, task.executingTime, task.retriedTimes, null)
    }

    private fun onUploadTaskExecuteFailedWithError(task: UploadTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onUploadTaskExecuteSuccess()") ?: return
        mission.completeSubroutineOrError(MissionStage.UPLOAD_TO_OSS_ERROR, error, true, task.executingTime, task.retriedTimes, null)
    }

    private fun onTaskUploadToOssProgressUpdate(task: UploadTask, progress: Double, timeConsumed: Long) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onTaskUploadToOssProgressUpdate()") as? UploadMission ?: return
        listener.onUploadingImageChange(mission.imageKey, progress, timeConsumed)
    }

    private fun onTaskProcessingProgressUpdate(task: ProcessingTask, progress: Double, timeConsumed: Long) {
        val mission = findMissionOrLogErrorOnNull(task.taskMissionId, "onTaskProcessingProgressUpdate()") as? UploadMission ?: return
        listener.onProcessingProgressChange(mission.imageKey, progress, timeConsumed)
    }

    // 结果由批量确认器的回调处理
    private fun onConfirmUploadTaskExecuteSuccess(task: ConfirmUploadTask) {

    }

    private fun onConfirmUploadTaskExecuteFailedWithError(task: ConfirmUploadTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onConfirmUploadTaskExecuteFailedWithError()") ?: return
        mission.completeSubroutineOrError(MissionStage.CONFIRM_UPLOAD_ERROR, error, true, task.executingTime, task.retriedTimes, null)
    }

    // 结果由批量确认器的回调处理
    private fun onConfirmDeliverTaskExecuteSuccess(task: ConfirmDeliverTask) {

    }

    private fun onConfirmDeliverTaskExecuteFailedWithError(task: ConfirmDeliverTask, error: AppErrorCode) {
        val mission = findMissionOrLogErrorOnNull(task.missionId, "onConfirmDeliverTaskExecuteFailedWithError()") ?: return
        mission.completeSubroutineOrError(MissionStage.CONFIRM_DELIVER_ERROR, error, true, task.executingTime, task.retriedTimes, null)
    }

    /**
     * Looks only in missionMap, so a mission still in a starting queue counts as missing and an
     * error is logged.
     */
    private fun findMissionOrLogErrorOnNull(missionId: String, logPoint: String): IMission? {
        return missionMap[missionId].also {
            if (it == null) {
                GL.e(TAG, "Can't find a mission for missionId:$missionId at $logPoint")
            }
        }
    }

    override fun onAiPickImageCheckerBatchWorkSuccess(resultList: List<AiPickImageChecker.AiPickResult>) {
        resultList.forEach {
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onAiPickImageCheckerBatchWorkSuccess()") ?: return@forEach
            // isCanUpload false gives AI_PICK_NOT_PASS, which handleMission counts as cancelled.
            mission.completeSubroutineOrError(
                if(it.isCanUpload) MissionStage.AI_PICK_PASS else MissionStage.AI_PICK_NOT_PASS,
                null, true, 0, 0, null)
        }
    }

    /**
     * Unlike the other batch failures, no onBatchRequestFailedTerminatedAlarm is raised here.
     */
    override fun onAiPickImageCheckerBatchWorkFailedWithError(failedList: List<AiPickImageChecker.AiPickResultErrorResult>, error: AppErrorCode) {
        failedList.forEach {
            val mission = findMissionOrLogErrorOnNull(it.missionId, "onAiPickImageCheckerBatchWorkFailedWithError()") ?: return@forEach
            mission.completeSubroutineOrError(MissionStage.AI_PICK_FAIL, error, true, 0, 0, null)
        }
    }

    private fun debugLog(message: String, percentage: Int) {
    }

}
