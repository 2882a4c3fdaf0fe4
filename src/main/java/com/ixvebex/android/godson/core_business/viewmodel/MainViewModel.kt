/*
 * Drives the main upload and delivery screen. It polls USB and wireless links, starts the camera
 * through CoreAPIV2, and turns core camera events, mission stage callbacks and WebSocket
 * photo-status messages into the Image list and the status LiveData the UI observes. It also
 * starts sync, upload, thumbnail, large-photo and deliver missions through MissionManager. The
 * init block starts RxJava throttles, the mission manager, the core event subscription and
 * single-thread schedulers that check USB, IP, connectivity and the waiting sets once per second,
 * and onCleared shuts each of them down. The pollers act only after refreshData has set
 * transportProtocolMode; refreshData also sets launchMode, the album and the WebSocket connection.
 * imageList is shared between the main thread and background threads under imageListLock, and
 * images still waiting for level 1 data sit in sets that the one-second checker and
 * onObjectChangeEvent drain.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.FileUtils
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.enums.WebSocketControlMessageType
import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.service.WebSocketClient
import com.ixvebex.android.common_support.util.AndroidUtil
import com.ixvebex.android.common_support.util.DateUtil
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.common_support.util.OSSFastUploadUtil
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.cameras.PtpCamera
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.PtpConstants
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO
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
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core.services.GodsonIpManager
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core.utils.CoreLog
import com.ixvebex.android.godson.core.utils.ImageUtil
import com.ixvebex.android.godson.core.utils.PtpUtil
import com.ixvebex.android.godson.core.utils.ThreadUtil
import com.ixvebex.android.godson.core_business.constant.CoreConfig
import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.data.mission.IImageMission
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.StatusSyncableMission
import com.ixvebex.android.godson.core_business.data.mission.impl.UploadMission
import com.ixvebex.android.godson.core_business.enums.BatchUploadTypeEnum
import com.ixvebex.android.godson.core_business.enums.ColumnStyleEnum
import com.ixvebex.android.godson.core_business.enums.SelectLoadingQuantityEnum
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.AiPickModeNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.AiRetouchNotifyEvent
import com.ixvebex.android.godson.core_business.event.AutoSyncAllInLocalSyncModeEvent
import com.ixvebex.android.godson.core_business.event.AutoSyncWarningEvent
import com.ixvebex.android.godson.core_business.event.BatchRequestFrequentlyFailedEvent
import com.ixvebex.android.godson.core_business.event.CacheableEvent
import com.ixvebex.android.godson.core_business.event.CameraInfoErrorEvent
import com.ixvebex.android.godson.core_business.event.CameraSerialNumberErrorEvent
import com.ixvebex.android.godson.core_business.event.CameraTimeErrorEvent
import com.ixvebex.android.godson.core_business.event.DeliverEncounterSomeProblemEvent
import com.ixvebex.android.godson.core_business.event.DeliverProgressUpdateEvent
import com.ixvebex.android.godson.core_business.event.FileDiscardedByFormatFilterEvent
import com.ixvebex.android.godson.core_business.event.FtpErrorEvent
import com.ixvebex.android.godson.core_business.event.ImageItemChangeEvent
import com.ixvebex.android.godson.core_business.event.InitialLoadingProgressUpdateEvent
import com.ixvebex.android.godson.core_business.event.InvalidAlbumOrCategoryDataEvent
import com.ixvebex.android.godson.core_business.event.InvalidCustomizeInitialLoadingQuantityEvent
import com.ixvebex.android.godson.core_business.event.InvalidImageDataEvent
import com.ixvebex.android.godson.core_business.event.MTPDeviceErrorEvent
import com.ixvebex.android.godson.core_business.event.MultiCategoriesAndImageListStyleConflictEvent
import com.ixvebex.android.godson.core_business.event.NikonMirrorLessCameraHelperEvent
import com.ixvebex.android.godson.core_business.event.NotEnoughCloudStorageSpaceEvent
import com.ixvebex.android.godson.core_business.event.ObjectListChangeEvent
import com.ixvebex.android.godson.core_business.event.OperationNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.RestoreAlbumUploadSettingEvent
import com.ixvebex.android.godson.core_business.event.ShowAiPickNotPassCensusEvent
import com.ixvebex.android.godson.core_business.event.ShowConnectivityErrorDialogEvent
import com.ixvebex.android.godson.core_business.event.ShowFirstTimeSettingEvent
import com.ixvebex.android.godson.core_business.event.SomeObjectAddedInOtherStorageEvent
import com.ixvebex.android.godson.core_business.event.SonyDatabaseErrorEvent
import com.ixvebex.android.godson.core_business.event.SyncAsLastTimeEvent
import com.ixvebex.android.godson.core_business.event.TooManyPhotosToBeLoadedForAutomaticallyLoadAllEvent
import com.ixvebex.android.godson.core_business.event.UnknownMainOperationEvent
import com.ixvebex.android.godson.core_business.event.UploadAllModeInitialLoadEvent
import com.ixvebex.android.godson.core_business.event.UploadModeNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.UploadQualityNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.VibrationReminderEvent
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.manager.StartMissionResult
import com.ixvebex.android.godson.core_business.manager.StartMissionResultCode
import com.ixvebex.android.godson.core_business.model.data.adapter.BoolTypeAdapter
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.core_business.model.mission.impl.DeliverMission
import com.ixvebex.android.godson.core_business.model.mission.impl.LoadLargePhotoMission
import com.ixvebex.android.godson.core_business.model.mission.impl.LoadThumbnailMission
import com.ixvebex.android.godson.core_business.model.mission.impl.SyncMission
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.core_business.service.CameraConnectHistoryManager
import com.ixvebex.android.godson.core_business.service.OssClient
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.model.data.ActivityAlbumData
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.AppLocalCategory
import com.ixvebex.android.godson.model.data.Camera
import com.ixvebex.android.godson.model.data.CameraInfo
import com.ixvebex.android.godson.model.data.Category
import com.ixvebex.android.godson.model.data.DeliverRequirement
import com.ixvebex.android.godson.model.data.DeliverRequirementSummarize
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.ImageListCategoryCounter
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.model.data.SelectPhotoStrategy
import com.ixvebex.android.godson.model.data.Storage
import com.ixvebex.android.godson.model.data.StorageCardSlot
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.data.UserInfo
import com.ixvebex.android.godson.model.enums.AiRetouchState
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.CloudStorageStatus
import com.ixvebex.android.godson.model.enums.DuplicateFileStrategyEnum
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.*
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.Companion.getEnumByStatus
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.Companion.mapServerImageStatusToImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusGroup
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import com.ixvebex.android.godson.model.enums.SettingSourceEnum
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadAllStrategyNameEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.model.remote.LogConfig
import com.ixvebex.android.godson.service.DeliverRequirementQuerier
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.timerTask
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.litepal.LitePal

/**
 * Listens to WebSocket photo-status and control messages and to MissionManager stage and progress
 * callbacks. Many methods run on the schedulers started in init or on coroutine threads, so
 * LiveData updates here go through postValue or a main-looper Handler. Methods that write value
 * directly must run on the main thread.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
class MainViewModel constructor(application: Application) : BaseViewModel(application),
    IWebSocketListener, MissionManagerListener {

    /**
     * Chosen in refreshData. UploadMode builds the upload list and starts sync and upload
     * missions. DeliverMode matches camera images by key against server deliver requirements and
     * starts deliver missions instead; both waiting-set checkers do nothing in DeliverMode.
     */
    enum class BusinessMode {
        UploadMode, DeliverMode,
    }

    /**
     * Passed to DeliverRequirementQuerier for both the summary and the requirement list; only the
     * enum itself is passed on, and its int value is not read here.
     */
    enum class DeliverType(val value: Int) {
        DISPLAYED_AND_RETOUCHED(0),
        DISPLAYED_ONLY(1),
        RETOUCHED_ONLY(2)
    }

    /**
     * A photo-status message whose server id did not match the local image. receivedTime lets
     * checkUnhandledMessageQueue retry it only after imageStatusChangeWebSocketMessageHandleDelay,
     * 10,000 ms, has passed.
     */
    private class UnhandledImageStatusChangeWebSocketMessage(
        val messageBody: JSONObject,
        val receivedTime: Long
    )

    companion object {
        private const val TAG = "MainViewModel"
        private const val MILLISECONDS_IN_ONE_HOUR = 3600 * 1000
        private const val UNKNOWN_CAMERA_MODEL = "UNKNOWN"
        private const val DEFAULT_DEVICE_SERIAL_NUMBER = "DEFAULT_SN"

        // Battery level log interval
        private const val batteryCapacityLogInterval = 60

        // Alert is sent when the number of objects reaches this gate
        private const val NUMBER_OF_OBJECT_GATE_TO_SEND_ALERT = 1500

        /**
         * Ten minutes, 600,000 ms; checkCameraTime compares against a local value of the same size
         * rather than this constant.
         */
        private const val CAMERA_TIME_DIFF_ALERT_GATE = 10 * 60 * 1000

        private const val TOP_PRIORITY = 1L

        private const val CORE_API_CALL_BUSY_DELAY = 1000L

        private const val IMAGE_LIST_STATISTICS_UPDATE_THROTTLE_INTERVAL = 1L

        // 设备连接中断后等待15秒，弹出未连接提醒窗口
        private const val SHOW_NO_CONNECT_DEVICE_DIALOG_TIMEOUT = 15_000L
 
        // 重连相机次数
        private const val RECONNECT_ERROR_CAMERA_MAXIMAL_TIMES = 3
        
        // 相机状态
        private const val CAMERA_STATUS_ACTIVE = "2"
        
        private const val CAMERA_STATUS_ERROR = "1"
        
        private const val DUPLICATE_DECISION_VALID_PERIOD = 5 * 60 * 1000L

        // 上次选择的列表样式
        private const val IMAGE_LIST_STYLE_CHOSEN_LAST_TIME_KEY = "image_list_style_chosen_last_time"

        /**
         * One-shot delay for the timer armed by startNoUsbConnectionCheckingTimer: 15,000 ms after
         * construction it runs checkNoUsbConnection if the transport is PTPMode by then.
         */
        private const val NO_CONNECTION_TIME_OUT = 15_000L

        /**
         * Five minutes, 300,000 ms. A decision recorded without a batch id in
         * setDuplicateStrategyDecision is returned by getDuplicateStrategyDecision only until this
         * much time has passed.
         */
        private const val DUPLICATE_DECISION_COOL_DOWN_TIME = 5 * 60 * 1000

        /**
         * Example: with the end time 3 hours away, checkAIRetouchStatusAndSendNotification
         * schedules the warning after 2 hours (3 h minus this 1 h) and the end notice after 3
         * hours.
         */
        private const val AI_RETOUCH_WILL_END_SOON_WARNING_TIME_MS = 1 * 60 * 60 * 1000L // 1 Hour
    }

    /**
     * Budget of failed USB starts. startCameraWithUsb decrements it on each failed startCamera
     * call and stops trying at 0. It returns to 3 when the camera is found ACTIVE with USB OK, and
     * when a USB device is attached.
     */
    private var cameraReconnectTimesRemain = RECONNECT_ERROR_CAMERA_MAXIMAL_TIMES

    private val ONE_SECOND = 1000L

    /**
     * Start of the 30-second window (PERIOD_OF_TIME) in which onBatchRequestFailedTerminatedAlarm
     * counts timeout failures. Starting at 0 makes the first failure always open a new window.
     */
    private var periodOfTimeStart = 0L

    /**
     * Custom count entered for the initial load. synchronizeImageListFromCoreByDecision stores it
     * for SELECT_CUSTOM, and it is reused when the last decision is replayed.
     */
    var customizeQuantityForInitialLoading: Int? = null

    /**
     * Last loading-quantity choice. While it is null,
     * synchronizeImageListFromCoreAsUserDecideLastTime loads nothing and returns 0.
     */
    private var userDecisionForInitialLoading: SelectLoadingQuantityEnum? = null

    // 用户取消上传的图片集合
    private var userCancelledUploadImageSet = mutableSetOf<String>()

    /**
     * Battery level when this instance was built; logBatteryConsumeInformation subtracts the
     * current level from it to log how much was used since.
     */
    private val batteryCapacityWhenVMCreated =
        AndroidUtil.getCachedBatteryRemainCapacity(true, getApplication())

    // 周期内失败的次数
    private var counterOfFailureInPeriodOfTime: Long = 0

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // START:: 核心监控指标
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 是否曾经连接过任意设备
    internal var hasEverConnectAnyDevice = false

    /**
     * This counter and the others down to timeOfGettingFocusAfterThisVMInstanceCreated are read
     * only by logBatteryConsumeInformation. They are atomic, so increments from the throttle
     * subscriber and from mission callbacks need no lock.
     */
    private val numberOfOriginalImageLoadedAfterThisVMInstanceCreated = AtomicInteger(0)

    private val numberOfUploadMissionManagerCompletedAfterThisVMInstanceCreated =
        AtomicInteger(0)

    private val numberOfWholeImageListRefreshAfterThisVMInstanceCreated =
        AtomicInteger(0)

    private val numberOfCategoryCountUpdatedAfterThisVMInstanceCreated =
        AtomicInteger(0)

    /**
     * Counts ticks of the status updater. logBatteryConsumeInformation logs on the tick whose
     * previous count is a multiple of 60, which is the first tick and every 60th tick after it.
     */
    private val imageListUIUpdatedCounter = AtomicInteger(0)

    /**
     * Total milliseconds the activity held focus, added to by onActivityFocusChange each time
     * focus is lost.
     */
    private val timeOfGettingFocusAfterThisVMInstanceCreated = AtomicLong(0L)

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // END:: 核心监控指标
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private var lastTimeGetFocus = 0L

    /**
     * Each emission requests a checkCache run. The subscriber built in initAllCacheCheckSubscriber
     * throttles them to at most one per second, so the updater ticks and every upload stage change
     * cannot scan the image list more often than that.
     */
    private var allCachedCheckThrottle: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Set in onSubscribe when initAllCacheCheckSubscriber subscribes. onCleared disposes it, which
     * relies on that subscription having been made in init.
     */
    private lateinit var allCachedCheckObserver: Disposable

    /**
     * Events kept for later display. cacheEvent skips an event that is already present by equals,
     * and reactivateACachedEvent posts them back to EventBus one per call, oldest first.
     */
    private var eventCacheQueue = ConcurrentLinkedQueue<CacheableEvent>()

    // 手动赋值和手动清空的时候，需要同步本对象和imageList，这里使用这个字段作为锁
    private val imageListLock = Any()

    /**
     * Each emission asks for a full list refresh. initImageListThrottle applies throttleLatest, so
     * a burst of image changes produces one re-publish of imageList and one group count per
     * second, with a last run for the latest request.
     */
    private val imageListRefreshThrottle = PublishSubject.create<Boolean>()

    private lateinit var imageListRefreshObserver: Disposable

    /**
     * IP typed by the user. When it is set and differs from destinationIp, getConnectIp copies it
     * into destinationIp on its next call, so it overrides any address found by scanning.
     */
    private var userDefinedDestinationIp: String? = null

    /**
     * Address the IP checker polls. getConnectIp uses it before any scanned candidate, and
     * startIpStatusChecker stores a candidate here once that candidate's status comes back OK.
     */
    var destinationIp: String? = null

    /**
     * When true, a later object-list change loads with the user's previous decision instead of
     * posting ObjectListChangeEvent to ask again.
     */
    var syncSameNumberOfPhotoNextTime = false

    /**
     * Pending one-shot timers for the AI retouch notices. checkAIRetouchStatusAndSendNotification
     * cancels both before scheduling new ones, so only the latest album state produces events.
     */
    private var aiRetouchEndTimer: Timer? = null

    private var aiRetouchWillEndSoonTimer: Timer? = null

    /**
     * Timer from startNoUsbConnectionCheckingTimer; onCleared cancels it so the 15-second check
     * cannot fire after clearing.
     */
    private var noConnectionTimer: Timer? = null

    // == debug info ==
    private var debugInfoRefresher: ScheduledExecutorService? = null

    // == Main business object == start
    internal val repository = HTTPRequest()

    /**
     * The manager receives this instance as its listener while properties declared further down
     * are still uninitialized. missionManager.start() is called only in init, after all of them.
     */
    internal val missionManager: MissionManager = MissionManager(application.applicationContext, this)

    /**
     * Read by the camera event handler, the waiting-set checkers and onManagerIdle to choose the
     * upload or deliver path; only refreshData changes it.
     */
    internal var launchMode = BusinessMode.UploadMode

    private var deliverType = DeliverType.DISPLAYED_AND_RETOUCHED

    /**
     * Time of the last decision made without a batch id; together with
     * DUPLICATE_DECISION_COOL_DOWN_TIME it bounds how long lastDuplicateDecision stays in force.
     */
    private var lastDuplicateCheckBoxTime = 0L

    private var lastDuplicateDecision = DuplicateFileStrategyEnum.LET_USER_DECIDE

    /**
     * Upload missions that reach DUPLICATE_CHECK_USER_CONFIRM_WAITING are added here by
     * handleUploadMissionStageChange. forceContinueDuplicateImageMission and
     * cancelDuplicateImageMission pass the user's answer for such a mission to the manager.
     */
    var duplicateQueues: PriorityBlockingQueue<DuplicateCheckableMission> =
        PriorityBlockingQueue()

    // level 1 waiting for mission
    private val waitingForLevel1Set: MutableSet<Long> = LinkedHashSet()

    /**
     * Size of waitingForLevel1Set captured when the initial load is issued.
     * postInitialLoadingProgressUpdateEvent reports it as the total and subtracts the current set
     * size to get the done count.
     */
    @Volatile
    private var numberOfImageToBeLoadedInInitializeLoading = AtomicInteger(0)

    /**
     * Uploads requested for images still at level 0, each with the strategy and status filter to
     * apply once level 1 data arrives. checkWaitingSet drains it every second, and refreshData
     * clears it when the album or category changes.
     */
    private val waitingForLevel1ThenUploadImageRefSet = HashSet<WaitingForStartMission>()

    /**
     * Object refs of images added while in AI pick mode; checkAIPickWaitingSet starts an AI pick
     * upload for each one once it leaves level 0.
     */
    private val waitingForLevel1ThenAIPickRefSet = HashSet<Long>()

    /**
     * Deliver requirements grouped by image key, in server order, filled by
     * getDeliverRequirements. getNextDeliverRequirementByImageKey polls from these queues and
     * removes a key once its queue is empty. All access happens under this map's lock.
     */
    private val waitingForLevel1ThenDeliverImageKeyRequirementMap: MutableMap<String, LinkedBlockingDeque<DeliverRequirement>> =
        LinkedHashMap()

    /**
     * Keys that have a deliver mission running, with the requirement it serves.
     * onObjectChangeToHigherThanLevel1InDeliverMode starts nothing for a key already here, so one
     * mission per key runs at a time. handleDeliverMissionStageChange removes the entry on
     * completion or on a final error.
     */
    private val waitingForDeliverMap: MutableMap<String, DeliverRequirement> = LinkedHashMap()

    /**
     * Number of requirements this card's list can deliver, shown as the total in
     * DeliverProgressUpdateEvent. onManagerIdle moves requirements whose image never reached level
     * 1 from here into deliverRequirementNotInThisCard.
     */
    private var totalNumberOfDeliverRequirement = AtomicInteger(0)

    private var deliverRequirementNotInThisCard = AtomicInteger(0)

    @Volatile
    private var completeDeliverMissionNumber = AtomicInteger(0)

    @Volatile
    private var errorDeliverMissionNumber = AtomicInteger(0)

    /**
     * Requirements not yet matched to a level 1 image. getDeliverRequirements sets it to the list
     * size, and each image reaching level 1 subtracts its queue size. onManagerIdle treats
     * whatever remains as not on this card.
     */
    @Volatile
    private var noLevel1RequirementNumber = AtomicInteger(0)

    /**
     * Latest upload mission id per image key, written when an upload starts successfully, so
     * bringToTopPriorityByUser can move that mission to the front.
     */
    private val imageKeyToUploadMissionIdMap = ConcurrentHashMap<String, String>()

    /**
     * Duplicate decisions per upload batch id, read by getDuplicateStrategy; unknown batches get
     * LET_USER_DECIDE.
     */
    private var uploadBatchDuplicateStrategyMap: MutableMap<Long, DuplicateFileStrategyEnum> = LinkedHashMap()

    // level 2
    private var deliverRequirementSummarize: DeliverRequirementSummarize? = null

    var previewIndex = 0

    // == Main business object == done

    val imageList = NonNullLiveData<MutableList<Image>>(ArrayList())

    /**
     * Restored by refreshData from the value saved under IMAGE_LIST_STYLE_CHOSEN_LAST_TIME_KEY,
     * and saved again by setImageListStyle.
     */
    val imageListStyle = NonNullLiveData(ColumnStyleEnum.ONE_COLUMN)

    /**
     * Card slots rebuilt from each StorageListChangedEvent and numbered by their position in the
     * core list; cleared when the camera changes.
     */
    var cameraStorageList = NonNullLiveData<List<StorageCardSlot>>(ArrayList())

    var uploadQuality = NonNullLiveData(UploadQuality.default)

    /**
     * Current upload mode, set through changeUploadSettings after checkUploadModeSupported, except
     * that refreshData forces UPLOAD_MODE_FTP in FTP transport.
     */
    var uploadMode = NonNullLiveData(UploadMode.UPLOAD_MODE_CHOOSE)

    /**
     * Fields of the held Camera are changed in place in several places and then re-published
     * through refreshCameraUI, which re-sets the same value so that observers run.
     */
    var camera = NonNullLiveData(Camera())

    /**
     * Album shown in the header. Network callbacks and the debug refresher mutate its fields in
     * place and then re-publish it with notifyObserver or postValue.
     */
    val albumInfo = NonNullLiveData(Album())

    /**
     * Set by the UI; the USB status poller does nothing while it is false.
     */
    val isActivityInFrontStage = NonNullLiveData(false)

    /**
     * Text shown as the user line: nickname and phone, or the mission-updater debug text while
     * statistics are shown.
     */
    var userInfo = NonNullLiveData("")

    /**
     * Physical link state, posted by the USB poller, the IP poller or FTP client events depending
     * on the transport.
     */
    var connectionStatus = NonNullLiveData(PhysicalConnectionStatus.NOT_CONNECT)

    /**
     * Latest important mission event name, shown in place of the category name while
     * startShowStatistics runs.
     */
    private var debugProgressInfo = NonNullLiveData("")

    private var debugMissionUpdaterWorking =
        NonNullLiveData("")

    var cameraStatus =
        NonNullLiveData(ICamera.CameraStateEnum.NOT_CREATED)

    var ftpServerIpInfo = NonNullLiveData("")

    /**
     * Loading stage shown to the user; onManagerIdle moves it from START_INITIAL_LOADING to
     * LOAD_END once no image waits for level 1.
     */
    var businessProgress = NonNullLiveData(BusinessProgressEnum.NONE)

    /**
     * False while a connectivity error dialog is showing. checkUsbConnectivity posts a new
     * ShowConnectivityErrorDialogEvent only while it is true, and sets it to false on the main
     * thread. Nothing in this class sets it back to true.
     */
    var hasLastConnectivityErrorDialogFinished = NonNullLiveData<Boolean>(true)

    /**
     * Owner's cloud storage from the last successful getAlbumStorageInfo call. It stays null until
     * then, and a null value lets startUploadMission proceed without a space check.
     */
    var cloudStorageInfo = MutableLiveData<Storage>()

    /**
     * Number of connected FTP clients, taken from the core's connect and disconnect events;
     * negative counts are ignored.
     */
    var connectedFtpClient = NonNullLiveData<Int>(0)

    /**
     * Whether to show the notice that every uploading image already has its original cached
     * locally. checkCache sets and clears it, and each successful upload start clears it.
     */
    var showAllCacheNotice = NonNullLiveData(false)

    /**
     * Per-group image counts, rebuilt by updateImageGroupCount after each throttled full refresh.
     */
    var imageListCategoryCounter =
        NonNullLiveData(ImageListCategoryCounter())

    /**
     * Candidate camera IPs from scanning. When no destinationIp is known, getConnectIp removes one
     * per call, so the IP poller tries a different candidate each second. Entries are added only
     * while destinationIp is null and may repeat.
     */
    private var possibleDestinationIps = mutableListOf<String?>()

    private lateinit var cameraEventObserver: Disposable

    /**
     * Each executor below owns one background thread. The scheduled ones each run one periodic job
     * started in init, with a fixed delay, so a slow tick postpones the next one instead of
     * overlapping it. onCleared calls shutdownNow on each.
     */
    private val imageListUIUpdater = Executors.newSingleThreadScheduledExecutor()!!

    private val cameraStarter = Executors.newSingleThreadExecutor()!!

    private val connectivityChecker = Executors.newSingleThreadScheduledExecutor()!!

    private val usbStatusChecker = Executors.newSingleThreadScheduledExecutor()!!

    private val ipStatusChecker = Executors.newSingleThreadScheduledExecutor()!!

    private val queueGroupManagerChecker = Executors.newSingleThreadScheduledExecutor()!!

    private val waitingSetChecker = Executors.newSingleThreadScheduledExecutor()!!

    /**
     * Last USB status read by the USB poller; checkUsbConnectivity and startCameraWithUsb compare
     * against it. It is NOT_CONNECT at construction, and the poller first updates it one second
     * after init starts it.
     */
    private var usbStatus = GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT

    // ip manager
    private var ipStatus = GodsonIpManager.IpConnectionStatus.NOT_CONNECT

    /**
     * Image whose upload progress changed last; set on the main thread from
     * onUploadingImageChange.
     */
    var uploadingImage = MutableLiveData<Image>()

    var currentList: List<Image> = ArrayList()

    /**
     * UNKNOWN until refreshData sets it; every poller and several checks branch on it.
     */
    var transportProtocolMode = NonNullLiveData(TransportProtocolMode.UNKNOWN)

    /**
     * When images reach level 1, PHOTO keeps only JPEG and RAW objects and VIDEO keeps only video
     * objects. Changing it through changeUploadSettings reloads the list.
     */
    var uploadType = NonNullLiveData(UploadTypeEnum.PHOTO)

    private var ipStatusChecking = true

    /**
     * Length of the window for counting batch request timeouts: 30,000 ms.
     */
    private val PERIOD_OF_TIME = 30 * 1000L

    // 统计周期内通知超过5次
    private val ALARM_GATE = 5

    // 队列存储还没有被处理过的图片状态变化的WebSocket消息
    private val unhandledWebSocketMessageQueue = ConcurrentLinkedQueue<UnhandledImageStatusChangeWebSocketMessage>()

    // 图片状态变化的WebSocket消息在队列中的暂缓时长
    private val imageStatusChangeWebSocketMessageHandleDelay = 10000

    /**
     * Remembers the last USB and camera state pair seen while a connectivity error dialog would be
     * due, so the dialog pops only after the same pair repeats.
     */
    private var connectivityRecord = ConnectivityRecord(
        GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT,
        ICamera.CameraStateEnum.NOT_CREATED
    )

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block runs
     * after every property above is set. The schedulers and subscriptions it starts read those
     * properties.
     */
    init {
        GL.i(TAG, "this:$this init")
        // Registers this instance as the WebSocket listener; refreshData later connects or closes
        // the socket.
        WebSocketClient.getInstance().init(this)
        AppLocalCategoryManager.resetUsedCounter()
        // Both throttles are subscribed before anything emits, because PublishSubject drops items
        // sent before a subscription exists. onCleared disposes the Disposables these
        // subscriptions store.
        initAllCacheCheckSubscriber()
        initImageListThrottle()
        OssClient.prepare(getApplication(), Token.getToken())
        // Started before the schedulers, whose ticks start missions through it.
        missionManager.start()
        startObserveCameraEvent()
        // The updater's ticks feed allCachedCheckThrottle and so rely on the subscription made
        // above.
        startImageStatusUpdater()
        startConnectivityChecker()
        startUsbStatusChecker()
        startIpStatusChecker()
        startQueueGroupManagerChecker()
        startWaitingSetChecker()
        // Arms the one-shot 15-second check while USB still reads NOT_CONNECT.
        startNoUsbConnectionCheckingTimer()
    }

    /**
     * In upload loading the stages run LOADING_IMAGE_LIST, INITIAL_SUCCESS once the list is shown,
     * START_INITIAL_LOADING after initialBatchLoad is issued, and LOAD_END once no image waits for
     * level 1. The other values report camera and card state.
     */
    enum class BusinessProgressEnum {
        NONE, STARTING_CAMERA, NO_CAMERA_CONNECT, CAMERA_ERROR, SETTING_ACTIVE_STORAGE_CARD,
        LOADING_STORAGE_CARD_LIST, LOADING_IMAGE_LIST, SHUTDOWN_CAMERA, INITIAL_SUCCESS, NO_STORAGE_CARD,
        START_INITIAL_LOADING, LOAD_END
    }

    /**
     * Invoked from the coroutine that loaded the categories, with an empty list and
     * FAILED_TO_LOAD_ALL_CATEGORIES on failure. The callback in refreshData posts to the main
     * looper before touching LiveData.
     */
    interface LoadAllCategoriesCallback {
        fun callback(error: AppErrorCode, categoryList: List<Category>)
    }

    /**
     * String values sent in the USB status report when a device is attached or detached.
     */
    enum class UsbDeviceAttached(val value: String) {
        YES("1"), NO("0")
    }

    /**
     主操作的触发位置
     */
    enum class MainOperationFromWhere(val title: String) {

        /**
         * title appears only in the log lines of doMainActionByImageStatus; the enum value chooses
         * between the list and large-view upload reasons.
         */
        IMAGE_LIST("图片列表"),

        LARGE_PHOTO_VIEWER("大图浏览")
    }

    /**
     今日全部图片筛选器
     */
    object SelectTodayStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL_TODAY) {

        /**
         * Finds local midnight by shifting now by the raw zone offset, flooring to a whole
         * 86,400,000 ms day and shifting back. With an offset of 28,800,000 and now at
         * 100,000,000, local time is 128,800,000, the floor is 86,400,000, and midnight is
         * 57,600,000. rawOffset does not include daylight saving.
         */
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>): Boolean {

            // 获取 0:00
            val zeroStamp = (System.currentTimeMillis() + TimeZone.getDefault().rawOffset) / 86400000 * 86400000 - TimeZone.getDefault().rawOffset

            // An image must match the status set and be captured strictly after midnight and less
            // than one day after it. A missing captureDate falls back to zeroStamp in the first
            // test, which then gives 0 and fails, so undated images are never selected.
            return statusMatcher?.contains(image.status) ?: false &&
                    ((image.captureDate ?: zeroStamp) - zeroStamp) > 0 &&
                    ((image.captureDate ?: 0L) - zeroStamp) < 86400000
        }
    }

    /**
     未上传图片筛选器
     */
    object SelectNotUploadStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL) {

        /**
         * Selects by status alone. It is also the filter startUploadMission attaches when an image
         * is still below level 1.
         */
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>): Boolean {
            return statusMatcher?.contains(image.status) ?: false
        }
    }

    /**
     已上传图片筛选器
     */
    object SelectUploadedStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL) {

        /**
         * Same status-only test as SelectNotUploadStrategy; reuploadAllUploadedImage passes it the
         * UPLOADED statuses.
         */
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>): Boolean {
            return statusMatcher?.contains(image.status) ?: false
        }
    }

    /**
     受保护图片筛选器
     */
    object SelectProtectedStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL_PROTECTED) {

        /**
         * Also requires a non-zero protectedStatus, which onObjectChangeEvent copies from the
         * object at level 1 and the PROTECTED_OBJECT_FOUND handler sets to 1.
         */
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>): Boolean {
            return statusMatcher?.contains(image.status) ?: false && (image.protectedStatus != 0)
        }
    }

    /**
     等待启动的上传任务
     */
    inner class WaitingForStartMission(
            val imageRef: Long,
            val strategy: SelectPhotoStrategy,
            val statusMatcher: Set<ImageStatusEnum>,
            val reason: UploadMissionStartReason,
            val uploadBatchId: Long?
    )

    /**
     * 相机和 USB 连接情况的数据记录
     */
    private class ConnectivityRecord(var usbStatus: GodsonUsbManager.UsbConnectionStatus, var cameraStatus: ICamera.CameraStateEnum) {
        /**
         * Number of consecutive updates that repeated the same USB and camera pair; it resets to 0
         * whenever either part changes.
         */
        var connectivityErrorTimes = 0

        /**
         * Example: starting from NOT_CONNECT with NOT_CREATED, an update with USB ERROR changes
         * the pair and resets the count to 0. Three more identical ERROR updates then give 1, 2
         * and 3.
         */
        fun update(newRecord: ConnectivityRecord) {
            if (cameraStatus == newRecord.cameraStatus
                && usbStatus == newRecord.usbStatus
            ) {
                connectivityErrorTimes++
            } else {
                cameraStatus = newRecord.cameraStatus
                usbStatus = newRecord.usbStatus
                connectivityErrorTimes = 0
            }
        }

        /**
         * True only when the count equals the gate exactly, so one unchanged streak pops the
         * dialog once. Counts of 4 and above return false until the pair changes.
         */
        fun isJustOverGate(): Boolean {
            return connectivityErrorTimes == CONNECTIVITY_ERROR_DIALOG_POPUP_GATE
        }

        companion object {
            /**
             * Repeats of an unchanged pair needed before the connectivity error dialog shows.
             */
            const val CONNECTIVITY_ERROR_DIALOG_POPUP_GATE = 3
        }
    }

    /**
     * Must run on the main thread, because it writes imageListStyle, and albumInfo on an album
     * change, with value. It applies the transport mode first, then the deliver type, reloads
     * album data only when the album or category id changed, and finally connects or closes the
     * WebSocket.
     */
    fun refreshData(newAlbumId: Long, newSepId: Long, launchMode: BusinessMode, deliverType: DeliverType? = null,
                    tpMode: TransportProtocolMode, forceAccelerate: Boolean = false) {
        this.launchMode = launchMode
        TaskPreferences.forceUseAccelerateEndpoint = forceAccelerate
        transportProtocolMode.postValue(tpMode)
        // PTPMode stops the FTP server directly on the calling thread, while FTP and wireless
        // modes go through a coroutine that callCoreAPIFunctionWithCoroutine moves to
        // Dispatchers.IO.
        when (tpMode) {
            TransportProtocolMode.PTPMode -> {
                CoreAPIV2.stopFtpServer()
            }
            TransportProtocolMode.FTPMode -> {
                // In FTP transport the upload mode is forced to UPLOAD_MODE_FTP;
                // checkUploadModeSupportForFtp also accepts choose mode.
                uploadMode.postValue(UploadMode.UPLOAD_MODE_FTP)
                // 启动FTP Server
                launchCoroutine {
                    callCoreAPIFunctionWithCoroutine("startFtpServer") {
                        CoreAPIV2.startFtpServer()
                    }
                }
            }
            TransportProtocolMode.PTPWirelessMode -> {
                launchCoroutine {
                    callCoreAPIFunctionWithCoroutine("stopFtpServer") {
                        CoreAPIV2.stopFtpServer()
                    }
                }
            }
            TransportProtocolMode.UNKNOWN -> {
                GL.e(TAG, "Unknown tpMode:$tpMode.")
            }
            else -> {}
        }
        if (launchMode == BusinessMode.DeliverMode) {
            if (deliverType == null) {
                GL.e(TAG, "NULL deliverType on mode:$launchMode", Throwable())
            }
            deliverType!!
            this.deliverType = deliverType
        }
        // A change of album or category resets album-scoped state: a fresh Album saved as a new
        // local row, log ids, album details, categories in upload mode, cloud storage and user
        // info. Both level-1 waiting sets are cleared too, so uploads queued for the old album
        // cannot start under the new one.
        if (newAlbumId != albumInfo.value.idN || newSepId != albumInfo.value.sepId) {

            val newAlbumInfo = Album(newAlbumId, newSepId)
            albumInfo.value = newAlbumInfo
            saveAlbumInfoToLocalDB(newAlbumInfo)
            updateLogConfig(newAlbumId, newSepId)
            this.getAlbumInfo(newAlbumId)
            if (launchMode == BusinessMode.UploadMode) {
                this.loadCurrentCategory(newAlbumId, newSepId)
                // The callback arrives on the coroutine that loaded the categories, so the album
                // update is posted to the main looper before notifyObserver sets the value.
                loadAllCategoriesInCurrentAlbum(object : LoadAllCategoriesCallback {
                    override fun callback(error: AppErrorCode, categoryList: List<Category>) {
                        Handler(Looper.getMainLooper()).post {
                            albumInfo.value.categoryNumber = categoryList.size
                            getAppLocalCategoryList(categoryList)
                            notifyObserver(albumInfo)
                        }
                    }
                })
            }
            getAlbumStorageInfo(newAlbumId)
            loadUserInfo()
            synchronized(waitingForLevel1ThenUploadImageRefSet) {
                waitingForLevel1ThenUploadImageRefSet.clear()
            }
            synchronized(waitingForLevel1ThenAIPickRefSet) {
                waitingForLevel1ThenAIPickRefSet.clear()
            }
        }
        // The FTP cache tag is the album id string from generateTag. It is set on every call in
        // FTP mode, even when the album did not change.
        if (tpMode == TransportProtocolMode.FTPMode) {
            CoreAPIV2.setFtpServerCacheTag(generateTag(this.albumInfo.value))
        }
        // Read with ONE_COLUMN as the default, reported with the transport mode, then applied
        // below.
        val imageListStyleLastTime = SpUtil.getInt(IMAGE_LIST_STYLE_CHOSEN_LAST_TIME_KEY, ColumnStyleEnum.ONE_COLUMN.column)
        // 上报进入上传页面
        LogConfig.reportLater(
            UMengEventEnum.ENTER_UPLOAD_PAGE,
            mapOf(
                LogName.list_style.name to imageListStyleLastTime.toString(),
                LogName.tp_mode.name to tpMode.toString()
            )
        )
        // 恢复上次选择的列表样式
        imageListStyle.value = ColumnStyleEnum.getEnumByValue(imageListStyleLastTime)
        // In local sync mode the socket is closed, so no server photo-status messages arrive;
        // otherwise it connects for the current album with the stored token.
        if (CorePreferences.localSyncMode) {
            WebSocketClient.getInstance().closeConnection(reason = "Local sync mode do not use web socket.")
        } else {
            WebSocketClient.getInstance().connect(albumInfo.value.idN, Token.getToken())
        }
    }

    // 本地缓存
    private suspend fun loadFtpCache(list: List<*>) {
        // Builds the list from FTP cache entries, skipping entries that are not maps or are
        // invalid. Unlike the camera path, every image is added to waitingForLevel1Set whatever
        // its level. Images at level 1 or above also get a checkpoint restore or a sync mission.
        val newImageList: MutableList<Image> = mutableListOf()
        val freshIds = mutableListOf<Long>()
        for (imageExtra in list) {
            if (imageExtra !is Map<*, *>) {
                continue
            }
            val image =
                constructNewImageInstanceFromImageData(imageExtra) ?: continue
            synchronized(waitingForLevel1Set) {
                waitingForLevel1Set.add(image.objectRef)
            }
            newImageList.add(image)
            if (image.level >= 1) {
                // 上传的任务 没上传的进入上传队列
                restoreUploadCheckpointOrStartSyncMission(image)
            }
            freshIds.add(image.objectRef)
        }
        // The list update is queued to the main thread before the 500 ms pause. After the pause,
        // not-yet-started low-priority missions are dropped and LOAD_END is posted directly,
        // without waiting for onManagerIdle.
        this@MainViewModel.updateImageListAndUpdateUI(newImageList)
        delay(500)
        // FTP模式才考虑missionManger
        missionManager.clearAllHaveNotBeenStartedLowPriorityMissions()
        numberOfImageToBeLoadedInInitializeLoading.set(waitingForLevel1Set.size)
        businessProgress.postValue(BusinessProgressEnum.LOAD_END)
    }

    /**
     * Builds the user line from the last saved UserInfo; nothing is posted when none is stored.
     */
    private fun loadUserInfo() {
        val userInfo: UserInfo? = LitePal.findLast(UserInfo::class.java)
        userInfo?.apply {
            // Phones longer than 10 characters are masked when their first four characters and
            // positions 7 to 10 match one of the pairs below. The masked form is the first three
            // characters, four asterisks and positions 7 to 10. Any other phone, or a substring
            // failure, falls through to the plain nickname and phone.
            if (phone.length > 10) {
                try {
                    val firstEight = phone.substring(0, 4)
                    val lastEight = phone.subSequence(7, 11)

                    if (firstEight == "1300" && lastEight == "0001"
                        || firstEight == "1301" && lastEight == "0002"
                        || firstEight == "1301" && lastEight == "0003"
                        || firstEight == "1302" && lastEight == "0004"
                    ) {
                        val txt =
                            "$nick ${phone.substring(0, 3)}****${
                                phone.substring(
                                    7,
                                    11
                                )
                            }"
                        this@MainViewModel.userInfo.postValue(txt)
                        return
                    }
                } catch (e: Exception) {
                    GL.e(TAG, "Failed to show encrypted phone.", e)
                }
            }
            val txt = "$nick $phone"
            this@MainViewModel.userInfo.postValue(txt)
        }
    }

    /**
     * clearSavedState makes LitePal treat the album as unsaved, so save inserts a new row;
     * restoreAlbumInfoFromLocalDB reads the last row back.
     */
    private fun saveAlbumInfoToLocalDB(album: Album) {
        album.clearSavedState()
        album.save()
    }

    private fun restoreAlbumInfoFromLocalDB(): Album? {
        return LitePal.findLast(Album::class.java)
    }

    /**
     * The category id goes into LogConfig.sepId, the field this class uses for categories
     * throughout.
     */
    private fun updateLogConfig(albumId: Long, categoryId: Long) {
        LogConfig.albumId = albumId.toString()
        LogConfig.sepId = categoryId.toString()
    }

    /**
     * Writes albumInfo through notifyObserver, which calls setValue, so callers must be on the
     * main thread; the style check may then post the conflict event.
     */
    fun updateCategory(categoryId: Long, categoryName: String, numberOfCategoryInAlbum: Int) {
        albumInfo.value.sepId = categoryId
        albumInfo.value.sepName = categoryName
        albumInfo.value.categoryNumber = numberOfCategoryInAlbum
        LogConfig.sepId = categoryId.toString()
        notifyObserver(albumInfo)

        checkCategoryDisplayAndRecyclerStyle()
    }

    /**
     * Maps each category whose idN parses as a Long to its existing local category. Categories
     * with non-numeric ids or no local entry are left out, so the map can be smaller than the
     * list.
     */
    fun getAppLocalCategoryList(categoryList: List<Category>): Map<Long, AppLocalCategory> {
        return buildMap {
            categoryList.forEach { category ->
                val categoryId = category.idN.toLongOrNull()
                if (categoryId != null) {
                    val appLocalCategory = AppLocalCategoryManager.getExistAppLocalCategory(categoryId)
                    if (appLocalCategory != null) {
                        put(categoryId, appLocalCategory)
                    }
                }
            }
        }
    }

    /**
     * Persists the column count under the same key refreshData reads, then sets the LiveData with
     * value, so this must run on the main thread.
     */
    fun setImageListStyle(style: ColumnStyleEnum) {
        SpUtil.putInt("image_list_style_chosen_last_time", style.column)
        imageListStyle.value = style
        checkCategoryDisplayAndRecyclerStyle()
    }

    /**
     * Several columns are allowed only while the album has a single category; with two or more
     * categories, any style other than one column posts the conflict event.
     */
    private fun checkCategoryDisplayAndRecyclerStyle() {
        if (imageListStyle.value != ColumnStyleEnum.ONE_COLUMN && albumInfo.value.categoryNumber > 1) {
            EventBus.getDefault().post(MultiCategoriesAndImageListStyleConflictEvent())
        }
    }

    fun resetAllTimeRecords() {
        missionManager.resetAllTimeRecord()
    }

    fun clearAllStatistics() {
        missionManager.clearTaskStatistics()
    }

    /**
     * Replaces any earlier refresher. Every 5 ms after a 1 ms start, it overwrites the album title
     * with mission statistics, the category name with the last mission event and the user line
     * with the updater text. stopShowStatistics stops the refresher.
     */
    fun startShowStatistics() {
        debugInfoRefresher?.shutdownNow()
        val newDebugInfoRefresher = Executors.newSingleThreadScheduledExecutor()
        val delay = 5L
        newDebugInfoRefresher.scheduleWithFixedDelay({
            albumInfo.value.apply {
                title = missionManager.getMissionStatistics()
                sepName = debugProgressInfo.value
                albumInfo.postValue(this)
            }
            userInfo.postValue(debugMissionUpdaterWorking.value)
        }, 1, delay, TimeUnit.MILLISECONDS)
        debugInfoRefresher = newDebugInfoRefresher
    }

    fun stopShowStatistics() {
        debugInfoRefresher?.shutdownNow()
    }

    /**
     * Logs queue and task statistics together, but returns only the queue part.
     */
    fun showTaskStatistics(): String {
        val q = missionManager.getQueueStatistics()
        val s = missionManager.getTaskStatistics()
        val sb = StringBuilder()
        sb.append("=====================STATISTICS========================\n")
            .append("-- RECORDING : ").append(if (TaskPreferences.DEBUG_MODE) "ON" else "OFF").append("--\n")
            .append("--------------------QUEUES--------------------\n")
            .append(q + "\n")
            .append("---------------------TASKS--------------------\n")
            .append(s + "\n")
            .append("=======================================================")
        GL.i(TAG, "👀\n$sb")
        return q
    }

    /**
     * Adds the time since the last focus gain at each loss. Focus gained at 10,000 and lost at
     * 25,000 adds 15,000; a loss before any gain adds nothing.
     */
    fun onActivityFocusChange(hasFocus: Boolean) {
        if (hasFocus) {
            lastTimeGetFocus = System.currentTimeMillis()
        } else if (lastTimeGetFocus != 0L) {
            val lostFocusDuration = System.currentTimeMillis() - lastTimeGetFocus
            timeOfGettingFocusAfterThisVMInstanceCreated.addAndGet(lostFocusDuration)
        }
    }

    fun clearEventCacheQueue() {
        eventCacheQueue.clear()
    }

    /**
     * Returns true only when the event was not already queued by equals; duplicates are dropped.
     */
    fun cacheEvent(event: CacheableEvent): Boolean {
        var newEventCached = false
        if (!eventCacheQueue.contains(event)) {
            eventCacheQueue.add(event)
            newEventCached = true
            GL.i(TAG, "cache an event ${event::class.java.simpleName}")
        }
        return newEventCached
    }

    /**
     * Posts the oldest cached event again, one per call; does nothing when the queue is empty.
     */
    fun reactivateACachedEvent() {
        val cachedEvent = eventCacheQueue.poll()
        cachedEvent?.let {
            GL.i(TAG, "Reactivate a cached event:${it::class.java.simpleName}")
            EventBus.getDefault().post(cachedEvent)
        }
    }

    /**
     * Stops the FTP server and the WebSocket, cancels the timers, disposes the three subscriptions
     * and shuts down every scheduler before stopping the mission manager and the camera.
     * stopCamera blocks this thread until the core call returns.
     */
    override fun onCleared() {
        GL.i(TAG, "this:$this cleared")
        CoreAPIV2.stopFtpServer()
        WebSocketClient.getInstance().closeConnection(reason = "MainViewModel cleared")
        noConnectionTimer?.cancel()
        aiRetouchEndTimer?.cancel()
        aiRetouchEndTimer = null
        aiRetouchWillEndSoonTimer?.cancel()
        aiRetouchWillEndSoonTimer = null
        allCachedCheckObserver?.dispose()
        imageListRefreshObserver?.dispose()
        cameraEventObserver?.dispose()
        imageListUIUpdater.shutdownNow()
        cameraStarter.shutdownNow()
        connectivityChecker.shutdownNow()
        usbStatusChecker.shutdownNow()
        ipStatusChecker.shutdownNow()
        queueGroupManagerChecker.shutdownNow()
        waitingSetChecker.shutdownNow()
        debugInfoRefresher?.shutdownNow()
        missionManager.stop()
        stopCamera()
        super.onCleared()
    }

    /**
     * runBlocking holds the calling thread, which is the main thread when called from onCleared,
     * until stopCameraAndLog returns.
     */
    private fun stopCamera() {
        runBlocking {
            stopCameraAndLog()
        }
    }

    // 任务队列管理组检查
    private fun startQueueGroupManagerChecker() {
        // Every minute, writes queue statistics to the log at level 2 (VERBOSE) when every queue
        // is empty and at level 4 (INFO) otherwise.
        queueGroupManagerChecker.scheduleWithFixedDelay({
            missionManager.isAllTaskQueueEmpty().run {
                val text = missionManager.getQueueStatistics()
                GodsonLogWriter.writeLog(
                    if (this) 2 else 4,
                    TAG,
                    text,
                    null
                )
            }
        }, 1L, 1L, TimeUnit.MINUTES)
    }

    private fun startWaitingSetChecker() {
        // Once per second, retries uploads and AI picks waiting for level 1 data; both checks do
        // nothing outside UploadMode.
        waitingSetChecker.scheduleWithFixedDelay({
            checkWaitingSet()
            checkAIPickWaitingSet()
        }, 1L, 1L, TimeUnit.SECONDS)
    }

    /**
     * Records a possible camera ip while no destination ip is set.
     */
    internal fun foundPossibleCameraIp(cameraIp: String?) {
        // Candidates are kept only while no destinationIp is known; null and repeated addresses
        // are added as given.
        if (destinationIp == null) {
            possibleDestinationIps.add(cameraIp)
        }
    }

    fun setUserDefinedDestinationIp(ip: String?) {
        userDefinedDestinationIp = ip
        GL.i(TAG, "User set ip as $ip")
    }

    /**
     * Clears the polled address and posts a placeholder camera with zero ids and PTP_IP mode, so
     * the UI drops the old camera details.
     */
    fun setResetDestinationIp() {
        GL.i(TAG, "reset destinationIp from $destinationIp to null")
        destinationIp = null
        val cameraInfo =
            CameraInfo(0, 0, "0", "0.0.0", "", PtpCamera.ConnectionMode.PTP_IP.value)
        val newCamera = Camera()
        newCamera.cameraInfo = cameraInfo
        camera.postValue(newCamera)
    }

    fun pauseIpStatusChecker() {
        ipStatusChecking = false
        GL.i(
            TAG,
            "pauseIpStatusChecker userDefinedIp:$userDefinedDestinationIp destinationIp:$destinationIp"
        )
    }

    fun resumeIpStatusChecker() {
        ipStatusChecking = true
        GL.i(
            TAG,
            "resumeIpStatusChecker userDefinedIp:$userDefinedDestinationIp destinationIp:$destinationIp"
        )
    }

    // 如果已经找到连接ip，则后面全部使用连接ip来检查状态
    private fun getConnectIp(): String? {
        // A user-set IP takes priority: it replaces destinationIp here and posts a placeholder
        // camera whose info text shows the address, and the chain below then returns it.
        if (userDefinedDestinationIp != null && destinationIp != userDefinedDestinationIp) {
            GL.i(
                TAG,
                "change destinationIp from $destinationIp to $userDefinedDestinationIp"
            )
            destinationIp = userDefinedDestinationIp
            val cameraInfo =
                CameraInfo(
                    0,
                    0,
                    "0",
                    "0.0.0",
                    "连接:$userDefinedDestinationIp",
                    PtpCamera.ConnectionMode.PTP_IP.value
                )
            val newCamera = Camera()
            newCamera.cameraInfo = cameraInfo
            camera.postValue(newCamera)
        }

        // Returns destinationIp if set, otherwise removes and returns the first scanned candidate,
        // otherwise null. Example: with no destination and candidates [A, B], successive calls
        // return A, then B, then null, unless A or B was stored by an OK status.
        return destinationIp?.also {
            buildString {
                append("[")
                possibleDestinationIps.forEach { ip ->
                    append("$ip ")
                }
                append("]")
            }
            GL.v(
                TAG,
                "Get status from destination IP:$destinationIp "
            )
        } ?: possibleDestinationIps.removeFirstOrNull()?.also {
            GL.i(
                TAG,
                "Get status from the first possible destination IP:$it"
            )
        } ?: run {
            GL.d(
                TAG,
                "No possible destination ip."
            )
            null
        }
    }

    private fun startIpStatusChecker() {
        // Runs once per second while in PTPWirelessMode. With no address it posts NOT_CONNECT and
        // scans for candidates, blocking this scheduler thread until the scan ends; otherwise it
        // asks the core for that address's status.
        ipStatusChecker.scheduleWithFixedDelay({
            fun startIpStatusCheckerAction(viewModel: MainViewModel) {
                if (transportProtocolMode.value != TransportProtocolMode.PTPWirelessMode) return
                val connectIp: String? = getConnectIp()

                // 如果根本没有配置ip
                if (connectIp == null) {
                    connectionStatus.postValue(PhysicalConnectionStatus.NOT_CONNECT)
                    // 开始扫描ip
                    runBlocking { viewModel.checkPossibleCameraIps() }
                    return
                }

                val result = CoreAPIV2.getIpStatus(connectIp)
                GL.l(
                    if (result.errorCode == FlashCoreError.SUCCESS.code) 2 else 6,
                    TAG,
                    "getIpStatus -> errorCode: " + result.errorCode + ", data: " + result.data + ", message: " + result.message,
                    null
                )

                if (result.errorCode == FlashCoreError.SUCCESS.code) {
                    // The status arrives untyped in a map; anything other than an
                    // IpConnectionStatus is logged and ignored, leaving ipStatus unchanged.
                    val ipStatusCandidate = (result.data as Map<String, *>)["status"]
                    val ipStatus =
                        if (ipStatusCandidate is GodsonIpManager.IpConnectionStatus) ipStatusCandidate else null
                    if (ipStatus == null) {
                        GL.e(
                            TAG,
                            "Incorrect data from core.getUsbStatus data:${result.data}",
                            Throwable()
                        )
                    } else {
                        GL.l(
                            if (this.ipStatus != ipStatus) 4 else 2,
                            TAG,
                            "ipStatus changed ${this.ipStatus} -> $ipStatus",
                            null
                        )

                        // 如果找到了ip，则直接使用此ip作为目标进行检查
                        if (ipStatus == GodsonIpManager.IpConnectionStatus.OK) {
                            // An address that answered OK becomes the fixed target, so later ticks
                            // stop consuming scan candidates.
                            this@MainViewModel.destinationIp = connectIp
                        }

                        // ipStatus feeds checkIpConnectivity, which starts the camera once it
                        // reads OK.
                        this@MainViewModel.ipStatus = ipStatus
                        connectionStatus.postValue(getPhysicalConnectionStatus(ipStatus))
                    }
                }
            }

            startIpStatusCheckerAction(this@MainViewModel)
        }, 1L, 1L, TimeUnit.SECONDS)
    }

    /**
     * TRYING_TO_CONNECT is shown to the UI as NOT_CONNECT; the other states map one to one.
     */
    private fun getPhysicalConnectionStatus(ipConnectionStatus: GodsonIpManager.IpConnectionStatus): PhysicalConnectionStatus {
        return when (ipConnectionStatus) {
            GodsonIpManager.IpConnectionStatus.NOT_CONNECT -> PhysicalConnectionStatus.NOT_CONNECT
            GodsonIpManager.IpConnectionStatus.TRYING_TO_CONNECT -> PhysicalConnectionStatus.NOT_CONNECT
            GodsonIpManager.IpConnectionStatus.CONNECTING -> PhysicalConnectionStatus.CONNECTING
            GodsonIpManager.IpConnectionStatus.DISCONNECTED -> PhysicalConnectionStatus.DISCONNECTED
            GodsonIpManager.IpConnectionStatus.OK -> PhysicalConnectionStatus.OK
            GodsonIpManager.IpConnectionStatus.CONNECT_FAILED -> PhysicalConnectionStatus.CONNECT_FAILED
            GodsonIpManager.IpConnectionStatus.ERROR -> PhysicalConnectionStatus.ERROR
        }
    }

    private fun startUsbStatusChecker() {
        // Polls the core once per second, only in PTPMode and while the activity is in front.
        // Exceptions are caught and logged, because an exception escaping a scheduled task would
        // cancel all its later runs.
        usbStatusChecker.scheduleWithFixedDelay({
            if (transportProtocolMode.value != TransportProtocolMode.PTPMode) {
                return@scheduleWithFixedDelay
            }
            if (!isActivityInFrontStage.value) {
                GL.v(TAG, "$this App in backstage, do not ask for usb permission.")
                return@scheduleWithFixedDelay
            }
            try {
                val result = CoreAPIV2.getUsbStatus()
                GL.l(if (result.errorCode == FlashCoreError.SUCCESS.code) Log.VERBOSE else Log.ERROR, TAG, "getUsbStatus -> errorCode: ${result.errorCode}, data: ${result.data}, message: ${result.message}", null)
                if (result.errorCode == FlashCoreError.SUCCESS.code) {
                    // The status arrives untyped in a map; a value that is not a
                    // UsbConnectionStatus is logged and usbStatus keeps its previous value.
                    val usbStatusRaw = (result.data as Map<String, *>)["status"]
                    val usbStatus = usbStatusRaw as? GodsonUsbManager.UsbConnectionStatus
                    if (usbStatus != null) {
                        GL.l(if (this.usbStatus != usbStatus) Log.INFO else Log.VERBOSE, TAG, "usbStatus changed ${this.usbStatus} -> $usbStatus", null)
                        this.usbStatus = usbStatus
                        connectionStatus.postValue(getPhysicalConnectionStatus(usbStatus))
                    } else {
                        GL.e(TAG, "Incorrect data from core.getUsbStatus data:${result.data}", Throwable())
                    }
                }
            } catch (exception: Exception) {
                GL.e(TAG, "USB status cycle encounter some problem.", exception)
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    /**
     * POWER_OFF is shown as NOT_CONNECT; every other USB state has a matching
     * PhysicalConnectionStatus.
     */
    private fun getPhysicalConnectionStatus(usbConnectionStatus: GodsonUsbManager.UsbConnectionStatus): PhysicalConnectionStatus {
        return when (usbConnectionStatus) {
            GodsonUsbManager.UsbConnectionStatus.CONNECTING -> PhysicalConnectionStatus.CONNECTING
            GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT -> PhysicalConnectionStatus.NOT_CONNECT
            GodsonUsbManager.UsbConnectionStatus.DISCONNECTED -> PhysicalConnectionStatus.DISCONNECTED
            GodsonUsbManager.UsbConnectionStatus.REQUESTING_PERMISSION -> PhysicalConnectionStatus.REQUESTING_PERMISSION
            GodsonUsbManager.UsbConnectionStatus.PERMISSION_GRANTED -> PhysicalConnectionStatus.PERMISSION_GRANTED
            GodsonUsbManager.UsbConnectionStatus.PERMISSION_REJECTED -> PhysicalConnectionStatus.PERMISSION_REJECTED
            GodsonUsbManager.UsbConnectionStatus.POWER_OFF -> PhysicalConnectionStatus.NOT_CONNECT
            GodsonUsbManager.UsbConnectionStatus.OK -> PhysicalConnectionStatus.OK
            GodsonUsbManager.UsbConnectionStatus.CONNECT_FAILED -> PhysicalConnectionStatus.CONNECT_FAILED
            GodsonUsbManager.UsbConnectionStatus.ERROR -> PhysicalConnectionStatus.ERROR
        }
    }

    private fun startConnectivityChecker() {

        // Runs checkCameraConnectivity every second; FTP and UNKNOWN transports do nothing there.
        connectivityChecker.scheduleWithFixedDelay({ checkCameraConnectivity() }, 1, 1, TimeUnit.SECONDS)
    }

    private fun checkCameraConnectivity() {
        when (transportProtocolMode.value) {
            TransportProtocolMode.PTPMode -> checkUsbConnectivity()
            TransportProtocolMode.PTPWirelessMode -> checkIpConnectivity()
            else -> {}
        }
    }

    private fun checkUsbConnectivity() {

        // Starts the camera when USB permission is granted and the camera is not running (not
        // created, stopped, error, fatal or paused), or when USB reads OK and no camera has been
        // created yet. startCameraWithUsb blocks this scheduler thread and itself skips a camera
        // that is active or still starting.
        if (usbStatus == GodsonUsbManager.UsbConnectionStatus.PERMISSION_GRANTED && cameraStatus.value in setOf(
                ICamera.CameraStateEnum.NOT_CREATED,
                ICamera.CameraStateEnum.STOPPED,
                ICamera.CameraStateEnum.ERROR,
                ICamera.CameraStateEnum.FATAL,
                ICamera.CameraStateEnum.PAUSE
            )
        ) {
            startCameraWithUsb()
        } else if (usbStatus == GodsonUsbManager.UsbConnectionStatus.OK && cameraStatus.value == ICamera.CameraStateEnum.NOT_CREATED) {
            startCameraWithUsb()
        }
        // shouldPopUpErrorConnectDialog advances connectivityRecord. The flag is read again inside
        // the post, on the main thread, so two queued posts cannot both open a dialog.
        if (shouldPopUpErrorConnectDialog(usbStatus, cameraStatus.value)) {
            Handler(Looper.getMainLooper()).post {
                if (hasLastConnectivityErrorDialogFinished.value) {
                    hasLastConnectivityErrorDialogFinished.value = false
                    EventBus.getDefault().post(ShowConnectivityErrorDialogEvent())
                }
            }
        }
    }

    private fun checkIpConnectivity() {
        // Starts the wireless camera when the IP poller saw OK and the camera is not running;
        // nothing happens while destinationIp is null.
        if (ipStatus == GodsonIpManager.IpConnectionStatus.OK && cameraStatus.value in setOf(
                ICamera.CameraStateEnum.NOT_CREATED,
                ICamera.CameraStateEnum.STOPPED,
                ICamera.CameraStateEnum.ERROR,
                ICamera.CameraStateEnum.FATAL,
                ICamera.CameraStateEnum.PAUSE
            )
        ) {
            destinationIp?.let { startCameraWithIp(it) }
        }
    }

    fun triggerRequestPermission() = launchCoroutine {
        callCoreAPIFunctionWithCoroutine("requestPermission") {
            triggerRequestPermissionAction()
        }
    }

    /**
     * Runs once from init. If the transport is PTPMode after 15 seconds, checkNoUsbConnection runs
     * in a coroutine; in any other mode the timer just ends.
     */
    private fun startNoUsbConnectionCheckingTimer() {
        if (usbStatus == GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT) {
            noConnectionTimer = Timer()
            noConnectionTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (transportProtocolMode.value == TransportProtocolMode.PTPMode) {
                        launchCoroutine {
                            checkNoUsbConnection()
                        }
                    }
                }
            }, NO_CONNECTION_TIME_OUT)
        }
    }

    private fun setCoreLogLevel(logLevel: Int) {
        GodsonLogWriter.setLogLevel(logLevel)
        GL.d(TAG, "logLevel  -> $logLevel")
    }

    /**
     * Returns the warning event to post, or null when nothing needs showing or the query failed.
     * Events built with true are fatal and stop getDeliverRequirements; low space, no room and
     * overdrawing only warn.
     */
    private fun isCloudStorageStatusValidForDeliver(getStorageResult: BaseResponse<Storage>): DeliverEncounterSomeProblemEvent? {
        val emptyData = getStorageResult.data
        val httpResponseCode = getStorageResult.code
        when (httpResponseCode) {
            HttpResponseCode.SUCCESS.code -> {
                val result = emptyData
                // A success code without data is logged and returns null, the same as a normal
                // status.
                return if (result == null) {
                    GL.e(
                        TAG, "query owner's cloud storage status failed with httpResponseCode:" +
                                "${getStorageResult.code}:${getStorageResult.msg} and emptyData:$emptyData"
                    )
                    return null
                } else {
                    when (result.getStatus()) {
                        CloudStorageStatus.LESS_THAN_10G -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储空间即将不足(小于10G），可能导致交片失败",
                                false
                            )
                        }

                        CloudStorageStatus.NOT_ENOUGH_ROOM -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储空间不足，可能无法完成交片",
                                false
                            )
                        }

                        CloudStorageStatus.OVERDRAWING -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储透支中，可能导致交片失败",
                                false
                            )
                        }

                        CloudStorageStatus.NOT_ENOUGH_OVERDRAW_AMOUNT -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储透支额不足，无法交片",
                                true
                            )
                        }

                        CloudStorageStatus.ACCOUNT_FROZEN -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储空间不足，账户已冻结，无法交片",
                                true
                            )
                        }

                        CloudStorageStatus.NORMAL -> {
                            null
                        }
                    }
                }
            }
            // A deleted album is fatal for delivery.
            HttpResponseCode.ALBUM_DELETED.code -> {
                // 相册不存在或已被删除，无法交片
                return DeliverEncounterSomeProblemEvent(
                    "相册不存在或已被删除，无法交片",
                    true
                )
            }

            else -> {
                GL.e(
                    TAG, "query owner's cloud storage status failed with httpResponseCode:" +
                            "${getStorageResult.code}:${getStorageResult.msg}"
                )
                return null
            }
        }
    }

    fun triggerCapture() = launchCoroutine {
        callCoreAPIFunctionWithCoroutine("triggerCapture") {
            triggerCaptureFromCore()
        }
    }

	/*
	 * 恢复相册上次退出的上传设置，如果数据库中为空，则弹出默认的对话框。
	 */
	private fun restoreSettingsAndPopupSettingDialog(albumId: Long) {
		// Looks up the last saved ActivityAlbumData row for this album. With none, the first-time
		// setting dialog is requested. Otherwise the stored type, quality and mode are applied
		// through changeUploadSettings and announced with RestoreAlbumUploadSettingEvent.
		val setting = LitePal.where("albumId=?", "$albumId")
			.findLast(ActivityAlbumData::class.java)
		if (setting == null) {
			EventBus.getDefault().post(ShowFirstTimeSettingEvent())
		} else {
			val uploadQualityEnum = UploadQualityEnum.getEnumByValue(setting.uploadQualityEnum)
			val uploadQuality: UploadQuality
			// Preset qualities take size and quality from the enum; custom ones use the stored
			// longer edge and value.
			if (uploadQualityEnum.isPreset) {
				uploadQuality = UploadQuality(
					uploadQualityEnum,
					uploadQualityEnum.size,
					uploadQualityEnum.quality
				)
			} else {
				uploadQuality = UploadQuality(
					uploadQualityEnum,
					setting.uploadQualityLoggerEdge,
					setting.uploadQualityValue
				)
			}
			val uploadTypeEnum = UploadTypeEnum.getEnumByValue(setting.uploadType)
			val uploadMode = UploadMode.getEnumByValue(setting.uploadMode)
			// RESTORE_FROM_DB is not POPUP_DIALOG, so an unsupported stored mode falls back to
			// choose mode instead of failing.
			changeUploadSettings(
				SettingSourceEnum.RESTORE_FROM_DB,
				uploadTypeEnum,
				uploadQuality,
				uploadMode
			)
			EventBus.getDefault().post(
				RestoreAlbumUploadSettingEvent(
					uploadTypeEnum,
					uploadQuality,
					uploadMode
				)
			)
		}
	}

	/**
	 * Cancels every mission before the core is asked about the new camera, then builds CameraInfo
	 * from the core's map. A failed status call leaves the old camera on screen.
	 */
	private fun onCameraChange(event: CameraChangedEvent) {
		missionManager.cancelAllTasks()
		launchCoroutine {
			var connectionMode = PtpCamera.ConnectionMode.PTP_USB
			when (val coreApiResult = callCoreAPIFunctionWithCoroutine("getCameraStatus") {
				CoreAPIV2.getCameraStatus()
			}) {
				else -> {
					if (coreApiResult.errorCode == FlashCoreError.SUCCESS.code) {
						// vendorId and productId are cast without a null check and throw if they
						// are missing or not Int; serial, version and name are optional.
						val vendorId = coreApiResult.data["vendorId"] as Int
						val modelId = coreApiResult.data["productId"] as Int
						val deviceSerial = coreApiResult.data["deviceSerial"] as? String
						val deviceVersion = coreApiResult.data["deviceVersion"] as? String
						val model = coreApiResult.data["productName"] as? String ?: "unknown-device"
						// The connection mode stays PTP_USB unless the core reports another
						// ConnectionMode.
						if (coreApiResult.data["usbMode"] is PtpCamera.ConnectionMode) {
							connectionMode = coreApiResult.data["usbMode"] as PtpCamera.ConnectionMode
						}
						val cameraInfo = CameraInfo(
							vendorId = vendorId,
							modelId = modelId,
							serialNumber = deviceSerial,
							deviceVersion = deviceVersion,
							model = model,
							usbMode = connectionMode.value
						)
						val camera = Camera()
						camera.cameraInfo = cameraInfo
						// make the live data always post an update
						camera.changeCamera = !(this@MainViewModel.camera.value.changeCamera)
						// The camera and the cleared card list are set on the main thread. The
						// image-list clear and the settings reset queue their own main-thread work
						// from inside this post.
						Handler(Looper.getMainLooper()).post {
							this@MainViewModel.camera.value = camera
							cameraStorageList.value = ArrayList()
							updateImageListAndUpdateUI()
							changeUploadSettings(SettingSourceEnum.RESET_CURRENT_SETTING)
						}
						// Vendor-specific preferences and the helper check run on the coroutine
						// thread, right after the post is queued.
						adjustCorePreferencesByCameraVendor(cameraInfo.vendorId, cameraInfo.modelId)
						// The history entry uses the model from the event, not the product name
						// the core just returned.
						putCameraListToSharedPreference(event.newCamera.model)
						showModelHelper(cameraInfo.vendorId, cameraInfo.modelId)
					}
				}
			}
		}
	}

	/**
	 * Only over USB PTP: vendor 1200 with a product constant name starting with the prefix checked
	 * below posts the helper event.
	 */
	private fun showModelHelper(vendorId: Int, modelId: Int) {
		when (transportProtocolMode.value) {
			TransportProtocolMode.PTPMode -> {
				// 1200 (0x04B0)：Nikon 的 USB vendor id
				if (vendorId == 1200) {
					val productName = PtpConstants.constantToName(PtpConstants.Product::class.java, modelId)
					if (productName.startsWith("NikonZ")) {
						EventBus.getDefault().post(NikonMirrorLessCameraHelperEvent())
					}
				}
			}
			else -> {
				// DO NOTHING
			}
		}
	}

	/**
	 * Vendor 1356 loads without retrieveLevel1First, and every other vendor turns it on. The flag
	 * lives in CorePreferences, so the last camera connected decides it.
	 */
	private fun adjustCorePreferencesByCameraVendor(vendorId: Int, modelId: Int) {
		when (vendorId) {
			// 1356 (0x054C)：Sony 的 USB vendor id
			1356 -> {
				CorePreferences.retrieveLevel1First = false
			}
			else -> {
				CorePreferences.retrieveLevel1First = true
			}
		}
	}

	/**
	 * 将当前的 Camera 添加到，连接过的历史记录之中
	 */
	private fun putCameraListToSharedPreference(cameraModel: String) {
		CameraConnectHistoryManager.addANewHistoryEntry(cameraModel)
	}

	/**
	 * 从 Core 刷新获取到当前的 Camera 信息
	 */
	private fun refreshCameraInfo(event: CameraStatusChangedEvent) {
		// Calls the core synchronously on the caller's thread. On success the current Camera is
		// updated in place on the main thread, and ACTIVE also resets the upload settings and
		// requests the card list. CORE_BUSY retries the whole status change after 1000 ms, and any
		// other error is dropped.
		val getCameraResult = CoreAPIV2.getCameraStatus()
		GL.v(
			TAG, "getCameraStatus -> errorCode: ${getCameraResult.errorCode}, " +
					"data: ${getCameraResult.data}, " +
					"message: ${getCameraResult.message}"
		)
		when (getCameraResult.errorCode) {
			FlashCoreError.SUCCESS.code -> {
				val cameraData = getCameraResult.data
				// 在主线程更新当前 Camera 的信息
				Handler(Looper.getMainLooper()).post {
					camera.value.apply {
						// Same casts as onCameraChange: a missing vendor or product id throws
						// inside the main-thread post.
						val vendorId = cameraData["vendorId"] as Int
						val modelId = cameraData["productId"] as Int
						val deviceSerial = cameraData["deviceSerial"] as? String
						val deviceVersion = cameraData["deviceVersion"] as? String
						val model = cameraData["productName"] as? String ?: "unknown-device"
						val usbMode = (cameraData["usbMode"]
								as? PtpCamera.ConnectionMode) ?: PtpCamera.ConnectionMode.PTP_USB
						cameraInfo = CameraInfo(
							vendorId = vendorId,
							modelId = modelId,
							serialNumber = deviceSerial,
							deviceVersion = deviceVersion,
							model = model,
							usbMode = usbMode.value
						)
						refreshCameraUI()
					}
				}
				// Runs on the caller's thread, so changeUploadSettings saves the album settings
				// here before its own main-thread post.
				if (event.newStatus == ICamera.CameraStateEnum.ACTIVE) {
					// 相机激活时，将相机设置复原
					changeUploadSettings(SettingSourceEnum.RESET_CURRENT_SETTING)
					// 获得相机的卡槽
					getStorageList()
				}
			}
			FlashCoreError.CORE_BUSY.code -> {
				// 1s 后再次更新Camera的信息
				Timer().schedule(object : TimerTask() {
					override fun run() {
						onCameraStatusChanged(event)
					}
				}, 1000)
			}
		}
	} // refreshCameraInfo

	/**
	 * 从网络端查询交付片的信息
	 */
	fun getDeliverRequirements() {
		// 获取所有 image requirement，将其存入 BlockingQueue
		try {
			val album = albumInfo.value.idN
			// Album id 0 means no album is loaded; the exception is caught at the end of this
			// method and only logged.
			if (album == 0L) {
				throw Exception("Invalid album id: $album")
			}
			launchCoroutine {
				// 首先，获取 Storage 的信息，判断云上的卡是否可以交片
				val getStorageResultAsync = async { getDeliverRequirementsStorageResult(this@MainViewModel, album) }
				val getStorageResult = getStorageResultAsync.await()
				val validationResult = isCloudStorageStatusValidForDeliver(getStorageResult)
				validationResult?.let { EventBus.getDefault().post(it) }
				// validationResult?.fatal is null when there is no warning, so only a fatal event
				// stops here; warnings are posted and delivery continues.
				val canDownloadImage = validationResult?.fatal
				if (canDownloadImage == true) {
					return@launchCoroutine
				}
				// 获取云上交片整体信息，最多尝试 3 次
				var summarize: DeliverRequirementSummarize? = null
				// Up to three attempts back to back with no pause; the first non-null summary is
				// used.
				for (i in 0 until 3) {
					summarize = DeliverRequirementQuerier.querySummarize(album, deliverType)
					if (summarize != null) {
						break
					}
				}
				if (summarize == null) {
					val message = "无法获取交片信息，请检查网络，稍后重试。"
					val deliverEncounterSomeProblemEvent = DeliverEncounterSomeProblemEvent(message, true)
					EventBus.getDefault().post(deliverEncounterSomeProblemEvent)
					return@launchCoroutine
				}
				deliverRequirementSummarize = summarize
				// The total first shows the server's undelivered count; it is replaced below by
				// the number of requirements listed for this device.
				totalNumberOfDeliverRequirement.set(summarize.unGiveCount)
				postDeliverProgressUpdateEvent()
				// 获取交片需求列表
				val deliverRequirementsThisVersion =
					DeliverRequirementQuerier.query(album, "DEFAULT_SN", deliverType)
				// Example: 50 undelivered on the server and 40 listed here give 10 not on this
				// card and a total of 40. The completed and error counts restart at 0.
				deliverRequirementNotInThisCard.set(
					summarize.unGiveCount - deliverRequirementsThisVersion.size
				)
				totalNumberOfDeliverRequirement.set(deliverRequirementsThisVersion.size)
				// 重置
				completeDeliverMissionNumber.set(0)
				errorDeliverMissionNumber.set(0)
				postDeliverProgressUpdateEvent()
				if (deliverRequirementsThisVersion.isEmpty()) {
					GL.i(TAG, "No deliver requirement at all.")
					return@launchCoroutine
				}
				// noLevel1RequirementNumber starts at the listed count. Requirements for one image
				// key queue in order, and the image list is then reloaded from the core so that
				// level changes can be matched to them.
				synchronized(waitingForLevel1ThenDeliverImageKeyRequirementMap) {
					noLevel1RequirementNumber.set(deliverRequirementsThisVersion.size)
					// 重新配置 Requirement Status Map
					deliverRequirementsThisVersion.forEach { requirement ->
						waitingForLevel1ThenDeliverImageKeyRequirementMap[requirement.imageKey]?.apply {
							add(requirement)
							GL.i(
								TAG,
								"Deliver Required ($size): ${requirement.imageKey}"
							)
						} ?: run {
							val requirementQueue = LinkedBlockingDeque<DeliverRequirement>()
							requirementQueue.add(requirement)
							waitingForLevel1ThenDeliverImageKeyRequirementMap[requirement.imageKey] = requirementQueue
							GL.i(
								TAG,
								"Deliver Required (1): ${requirement.imageKey}"
							)
						}
					}
				}
				// image list from Core
				synchronizeImageListFromCore()
			}
		} catch (e: Exception) {
			GL.e(
				TAG,
				"Failed to query for all deliver status.",
				e
			)
		}
	}

    /**
     * 注册并监听来自core的事件
     */
    private fun startObserveCameraEvent() {
        // Dispatches every core event by name. onSubscribe stores the Disposable that onCleared
        // disposes.
        CoreAPIV2.observeCameraEventWith(object : Observer<ICoreEvent> {
            override fun onSubscribe(d: Disposable) {
                GL.i(TAG, "Subscribing camera events")
                cameraEventObserver = d
            }

            override fun onNext(iCameraEvent: ICoreEvent) {
                GL.v(TAG, "CameraEventName -> $iCameraEvent，  level：${iCameraEvent?.level}")
                when (iCameraEvent?.name) {
                    ICoreEvent.EventName.CAMERA_CHANGED -> {
                        iCameraEvent as CameraChangedEvent
                        onCameraChange(iCameraEvent)
                    }
                    ICoreEvent.EventName.USB_STATUS_CHANGED -> {
                        iCameraEvent as UsbConnectivityChangeEvent
                        // Any status other than NOT_CONNECT marks that a device was seen at least
                        // once; nothing resets the flag.
                        if (iCameraEvent.newStatus != GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT) {
                            hasEverConnectAnyDevice = true
                        }
                    }
                    ICoreEvent.EventName.USB_DEVICE_ATTACHED -> {
                        // A newly attached device restores the full budget of three camera start
                        // attempts.
                        cameraReconnectTimesRemain = 3
                        LogConfig.reportLater(
                            UMengEventEnum.USB_STATUS_CHANGE,
                            mutableMapOf(LogName.usb.name to UsbDeviceAttached.YES.value)
                        )
                    }
                    ICoreEvent.EventName.USB_DEVICE_DETACHED -> {
                        // A detach matters only outside FTP: it pauses the camera state and, if
                        // the disconnection reminder is on, posts the vibration event.
                        if (transportProtocolMode.value != TransportProtocolMode.FTPMode) {
                            LogConfig.reportLater(
                                UMengEventEnum.USB_STATUS_CHANGE,
                                mutableMapOf(LogName.usb.name to UsbDeviceAttached.NO.value)
                            )
                            cameraStatus.postValue(ICamera.CameraStateEnum.PAUSE)
                            if (PreferenceSettingManager.current.isRemindDisconnection) {
                                GL.e(TAG, "断开连接")
                                EventBus.getDefault().post(VibrationReminderEvent())
                            }
                        }
                    }
                    ICoreEvent.EventName.NEW_CAMERA_INFO_ACQUIRED -> {
                        // An event of another type ends this onNext call without handling.
                        iCameraEvent as? NewCameraInfoAcquiredEvent ?: return
                        // The upload name combines manufacturer, model, product id, device
                        // version, the current time and a random number below 9,999,999, so two
                        // reports of the same model get distinct names.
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
                        // A cleared object list only requests a throttled refresh; the list itself
                        // is replaced when the new list arrives.
                        refreshImageListUI()
                    }
                    ICoreEvent.EventName.OBJECT_LIST_CHANGED -> {
                        iCameraEvent as? ObjectListChangedEvent ?: return
                        when (launchMode) {
                            BusinessMode.UploadMode -> {
                                // An empty camera list clears the UI and ends loading at once.
                                if (iCameraEvent.numberOfObjectInList == 0) {
                                    updateImageListAndUpdateUI(ArrayList())
                                    businessProgress.postValue(BusinessProgressEnum.LOAD_END)
                                    return
                                }
                                // For vendor 1356, USB PTP mode ends loading without loading any
                                // image, MTP marks the device as MTP, and any other mode is
                                // treated as not MTP.
                                val isMTPDevice =
                                    if ((camera.value.cameraInfo)?.vendorId == 1356) {
                                        val usbMode = (camera.value.cameraInfo)!!.usbMode
                                        when (usbMode) {
                                            PtpCamera.ConnectionMode.PTP_USB.value -> {
                                                businessProgress.postValue(BusinessProgressEnum.LOAD_END)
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
                                // With automatic loading, every object is loaded. The warning
                                // appears until has_initial_load_intro_shown is true, except in
                                // local sync mode, which instead posts its own event for non-MTP
                                // devices.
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

                                    if (PreferenceSettingManager.current.localSyncMode && !isMTPDevice) {
                                        EventBus.getDefault()
                                            .post(AutoSyncAllInLocalSyncModeEvent())
                                    }
                                    GL.i(TAG, "🐟 自动加载所有图片，相机内共有：${iCameraEvent.numberOfObjectInList}")
                                    synchronizeImageListFromCore()
                                } else {
                                    // Without automatic loading, a saved choice to do the same
                                    // next time replays the previous decision and reports the
                                    // count; otherwise the UI is asked how many images to load.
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
                                val cameraInfo = camera.value.cameraInfo
                                if (cameraInfo != null) {
                                    // Deliver mode refuses vendor 1356 in USB PTP mode and a
                                    // camera without info; any other camera fetches requirements,
                                    // which then reload the image list.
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
                        val storageCardSlots = ArrayList(
                            iCameraEvent.storageList.mapIndexed { index, storage -> StorageCardSlot(index, storage.mStorageName, storage.mStorageId) })
                        cameraStorageList.postValue(storageCardSlots)
                        if (iCameraEvent.storageList.size > 0) {
                            // Keeps the active card if it is still listed, otherwise takes the
                            // first card. Example: active card 3 with cards [1, 2] selects 1.
                            val currentStorageId = camera.value.activeStorageId
                            // 当前存储卡不在新列表中时，改用第一张卡
                            val targetId = currentStorageId?.let { id -> storageCardSlots.firstOrNull { it.storageId == id }?.storageId }
                                ?: iCameraEvent.storageList[0].mStorageId
                            setActiveStorageCard(targetId)
                        } else {
                            // With no card the list is emptied and NO_STORAGE_CARD is shown.
                            updateImageListAndUpdateUI()
                            businessProgress.postValue(BusinessProgressEnum.NO_STORAGE_CARD)
                            refreshCameraUI()
                        }

                    }
                    ICoreEvent.EventName.ACTIVE_STORAGE_CHANGED -> {
                        iCameraEvent as ActiveStorageChangedEvent
                        // Mutates the current Camera in place; refreshCameraUI then re-publishes
                        // it.
                        camera.value.activeStorageId = iCameraEvent.newStorage.mStorageId
                        updateImageListAndUpdateUI()
                        refreshCameraUI()

                    }
                    ICoreEvent.EventName.ACTIVE_STORAGE_SET -> {
                        // A completed card selection reloads the list for that card.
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
                            image.protectedStatus = 1
                            // A newly protected image is uploaded when it is not uploaded, failed
                            // AI pick, was cancelled, or ended in an upload, server or other
                            // error. Uploaded and in-progress images are left alone.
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
                    // These two failures are ignored.
                    ICoreEvent.EventName.UNKNOWN_FAILURE, ICoreEvent.EventName.FAILED_TO_GET_OBJECT_LIST -> {}
                    ICoreEvent.EventName.FAILED_TO_GET_OBJECT_INFO -> {
                        iCameraEvent as FailedToGetObjectInfoEvent
                        GL.e(TAG, "FAILED_TO_GET_OBJECT_INFO -> ${iCameraEvent.objectHandle}")
                        launchCoroutine { markObjectInfoError(iCameraEvent) }
                    }
                    ICoreEvent.EventName.FAILED_TO_GET_OBJECT_THUMBNAIL -> {
                        iCameraEvent as FailedToGetObjectThumbnailEvent
                        GL.e(
                            TAG, "FAILED_TO_GET_OBJECT_THUMBNAIL -> ${iCameraEvent.objectHandle}"
                        )
                        launchCoroutine { markThumbnailError(iCameraEvent) }
                        val cameraInfo = camera.value.cameraInfo
                        // Sony 相机仍连着时，取缩略图失败视为相机数据库异常
                        if (cameraInfo != null && cameraInfo.vendorId == 1356) {
                            // For vendor 1356 the core is asked synchronously for the USB status.
                            // If that call succeeds and the status is anything other than
                            // DISCONNECTED, including an unreadable value, the database error
                            // event is posted.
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
                        launchCoroutine { uploadTaggedImage(iCameraEvent) }
                    }
                    ICoreEvent.EventName.FAILED_TO_GET_OBJECT_DATA -> {
                        iCameraEvent as FailedToGetObjectDataEvent
                        launchCoroutine { handleFailedToGetObjectData(iCameraEvent) }

                    }
                    ICoreEvent.EventName.FAILED_TO_EXECUTE_COMMAND -> {
                        iCameraEvent as FailedToExecuteCommandEvent
                        // A failed command sets the shared command interval to 100 ms.
                        // startImageStatusUpdater computes its period only once, so the running
                        // updater keeps its period.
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
                        businessProgress.postValue(BusinessProgressEnum.LOAD_END)
                        EventBus.getDefault().post(MTPDeviceErrorEvent())
                    }
                    ICoreEvent.EventName.FTP_CLIENT_CONNECTED -> {
                        iCameraEvent as ANewFtpClientConnectedEvent
                        // Negative counts are not shown. Any positive count means a camera is
                        // connected, so the link and the camera are shown as active.
                        if (iCameraEvent.numberOfConnectedClientAfter >= 0) {
                            connectedFtpClient.postValue(iCameraEvent.numberOfConnectedClientAfter)
                        }
                        if (iCameraEvent.numberOfConnectedClientAfter > 0) {
                            connectionStatus.postValue(PhysicalConnectionStatus.OK)
                            cameraStatus.postValue(ICamera.CameraStateEnum.ACTIVE)
                        }
                    }
                    ICoreEvent.EventName.FTP_CLIENT_DISCONNECTED -> {
                        iCameraEvent as OneOfTheConnectedFtpClientDisconnectedEvent
                        if (iCameraEvent.numberOfConnectedClientAfter >= 0) {
                            connectedFtpClient.postValue(iCameraEvent.numberOfConnectedClientAfter)
                        }
                        // Zero remaining clients pauses the camera state; otherwise the link stays
                        // OK.
                        if (iCameraEvent.numberOfConnectedClientAfter == 0) {
                            connectionStatus.postValue(PhysicalConnectionStatus.DISCONNECTED)
                            cameraStatus.postValue(ICamera.CameraStateEnum.PAUSE)
                        } else {
                            connectionStatus.postValue(PhysicalConnectionStatus.OK)
                            cameraStatus.postValue(ICamera.CameraStateEnum.ACTIVE)
                        }
                    }
                    ICoreEvent.EventName.FTP_SERVER_ADDRESS_UPDATED -> {
                        iCameraEvent as FtpServerAddressUpdatedEvent
                        // Shows the first address, with " ?" appended when there are several.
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

                        // For several addresses, multiIp gets a comma, the address and a newline
                        // per entry; for [A, B] it becomes ",A\n,B\n". With one address or none it
                        // stays empty.
                        var multiIp = ""
                        if (iCameraEvent.addressList.size > 1) {
                            iCameraEvent.addressList.forEach {
                                multiIp = "$multiIp,$it" + "\n"
                            }
                        }
                        ftpServerIpInfo.postValue(multiIp)

                        // A placeholder camera with zero ids carries the address text and the
                        // ERROR connection mode value.
                        val camera = Camera()
                        val status = PtpCamera.ConnectionMode.ERROR.value
                        val cameraInfo = CameraInfo(0, 0, "0", "0.0.0", ipString, status)
                        camera.cameraInfo = cameraInfo
                        this@MainViewModel.camera.postValue(camera)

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
                        launchCoroutine { handleFtpFileReceived(iCameraEvent) }
                    }
                    ICoreEvent.EventName.CORE_REPORT -> {
                        iCameraEvent as CoreReportEvent
                        GL.i(TAG, "上报：REASON: ${iCameraEvent.type} DATA:${iCameraEvent.data}")
                    }
                    else -> {
                        GL.e(TAG, "Unknown Event received ！！ -> ${iCameraEvent?.name}")
                    }
                }
            }

            // An onError ends the RxJava subscription, after which this instance handles no
            // further core events.
            override fun onError(e: Throwable) {
                GL.e(TAG, "Camera Event Observer onError()", e)
            }

            override fun onComplete() {
                GL.v(TAG, "Camera Event Observer Complete")
            }
        })
    }

    /**
     * Only ACTIVE and ERROR are reported. LogConfig records the state and model name, then the
     * report runs on Dispatchers.Default.
     */
    private fun reportDeviceConnectivityToServer(status: ICamera.CameraStateEnum) {
        // only the active and error states are reported
        val isConnect = when (status) {
            ICamera.CameraStateEnum.ACTIVE -> true
            ICamera.CameraStateEnum.ERROR -> false
            else -> null
        } ?: return
        LogConfig.connect_status = status.toString()
        LogConfig.camera_mode = camera.value.cameraInfo?.model ?: "UNKNOWN"
        launchCoroutine {
            withContext(Dispatchers.Default) {
                ReportDeviceConnectivity(this@MainViewModel, isConnect)()
            }
        }
    }

    fun onObjectChangeEvent(event: CameraObjectChangedEvent) {
        val ptpObjectDTO = event.ptpObjectDTO
        try {
            // Changes for objects not in the list are ignored without a warning.
            val image = findImageFromListByObjectRef(ptpObjectDTO.objectRef, false)
            if (image == null)
                return

            // image.level takes the DTO level first, and the checks below copy only the fields
            // that level guarantees, each level adding to the ones before. Example: a LEVEL_2
            // object gets key and ref, the file details and the thumbnail path, but not
            // originalPath or crc64Code.
            image.level = ptpObjectDTO.level.level
            if (ptpObjectDTO.level == null) {
                return
            }

            // IMAGE_LOADING_INFO should equals IMAGE_COMPARING
            if (ptpObjectDTO.level == PtpObjectDTO.ObjectLevel.LEVEL_0) {
                image.localStatus =
                    ImageStatusEnum.IMAGE_LOADING_INFO
            }
            if (ptpObjectDTO.level.isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_0)) {
                image.apply {
                    key = ptpObjectDTO.key.toString()
                }
                image.objectRef = ptpObjectDTO.objectRef
            }
            if (ptpObjectDTO.level.isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_1)) {
                image.apply {
                    filename = ptpObjectDTO.filename.toString()
                    width = ptpObjectDTO.imageWidth
                    height = ptpObjectDTO.imageHeight
                    thumbnailWidth = ptpObjectDTO.thumbnailWidth
                    thumbnailHeight = ptpObjectDTO.thumbnailHeight
                    fileType = ptpObjectDTO.objectType
                    objectFormat = ptpObjectDTO.objectFormat
                    protectedStatus = ptpObjectDTO.protectionStatus
                    originSize = ptpObjectDTO.originalSize
                    // captureDate accepts epoch milliseconds or one of several date strings; an
                    // unreadable date becomes null.
                    captureDate = parseCaptureDate(ptpObjectDTO.captureDate)
                    extraInfo = ptpObjectDTO.extraInfo
                }
            }
            if (ptpObjectDTO.level.isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_2)) {
                image.thumbnailPath = ptpObjectDTO.thumbnailPath.toString()
                if (ptpObjectDTO.isHasFixThumbnailSize)
                    image.hasThumbnailSizeFixedByOrientation = true
            }
            if (ptpObjectDTO.level.isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_3)) {
                image.originalPath = ptpObjectDTO.originalPath.toString()
                image.crc64Code = ptpObjectDTO.crc64Code
            }

            // From level 1 on the object no longer counts as waiting, which advances the
            // initial-load progress and lets onManagerIdle end loading.
            if (image.level >= 1) {
                // stop to listening this object
                if (waitingForLevel1Set.contains(image.objectRef)) {
                    synchronized(waitingForLevel1Set) {
                        waitingForLevel1Set.remove(image.objectRef)
                    }
                }
                // Only upload mode sends an item change here.
                when (launchMode) {
                    BusinessMode.UploadMode -> {
                        this.onObjectChangeToHigherThanLevel1InUploadMode(image)
                        // update the view
                        notifyImageChange(image)
                    }
                    BusinessMode.DeliverMode -> {
                        this.onObjectChangeToHigherThanLevel1InDeliverMode(image)
                    }
                }
            }

        } catch (exp: java.lang.Exception) {
            GL.e(
                TAG,
                "change Object " + exp,
                exp
            )
        }
    }

    /**
     * Called on every change from level 1 up; progress events are posted until loading has ended.
     */
    private fun onObjectChangeToHigherThanLevel1InUploadMode(image: Image) {
        if (businessProgress.value != BusinessProgressEnum.LOAD_END) {
            postInitialLoadingProgressUpdateEvent()
        }
        // handle filter the uninterested types here
        when (uploadType.value) {
            // JPEG and RAW stay for PHOTO uploads and only video stays for VIDEO uploads; other
            // types are removed from the list without notifying the user.
            UploadTypeEnum.PHOTO -> {
                if (!setOf(FlashFileTypeMode.JPEG.type, FlashFileTypeMode.RAW.type)
                        .contains(image.fileType)
                ) {
                    // skip type not support
                    removeObjectFromList(image, false)
                    return
                }
            }

            UploadTypeEnum.VIDEO -> {
                if (image.fileType != FlashFileTypeMode.VIDEO.type) {
                    // skip type not support
                    removeObjectFromList(image, false)
                    return
                }
            }

            else -> {
            }
        }

        // An image still loading info starts syncing with the server; an image added while
        // connected goes straight to not uploaded.
        if (image.status == ImageStatusEnum.IMAGE_LOADING_INFO) {
            image.localStatus =
                ImageStatusEnum.IMAGE_SYNCHRONIZING_WITH_SERVER
            restoreUploadCheckpointOrStartSyncMission(image)
        } else if (image.status == ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED) {
            image.localStatus = ImageStatusEnum.IMAGE_NOT_UPLOADED
        }

        // to downloading thumbnail
        val mayBeCause39:StartMissionResult? = if ( !CorePreferences.retrieveAllTheWayToLevel3 && camera.value.cameraInfo?.usbMode != PtpCamera.ConnectionMode.MASSIVE_STORAGE.value ) {
            // Normal loading takes an image only as far as its thumbnail (level 2). With
            // retrieveAllTheWayToLevel3, or in mass storage mode, the original is loaded up to
            // level 3. A NOT_SUPPORT_FILE_TYPE result removes the image from the list.
            if( image.level < 2 ) {
                missionManager.startANewLoadThumbnailMission(
                    image,
                    IMission.MissionPriority.FOR_POSSIBLE_FUTURE_USE
                )
            } else null
        } else {
            if( image.level != 3 ) {
                val startResult = missionManager.startANewLoadLargePhotoMission(
                    image,
                    IMission.MissionPriority.FOR_POSSIBLE_FUTURE_USE
                )
                startResult
            }else null
        }
        mayBeCause39?.let {
            if (it.code == StartMissionResultCode.NOT_SUPPORT_FILE_TYPE) {
                removeObjectFromList(image, false)
            }
        }
    }

    /**
     * The pending counter drops by the whole queue size before draining starts. With three queued
     * requirements it falls by 3, and the loop below stops at the first start that succeeds; the
     * rest are started one by one as each delivery completes.
     */
    private fun onObjectChangeToHigherThanLevel1InDeliverMode(image: Image) {
        try {
            val albumId = albumInfo.value.idN
            // A delivery already running for this key starts the next requirement when it completes.
            synchronized(waitingForDeliverMap) {
                if (waitingForDeliverMap.containsKey(image.key)) return
            }
            synchronized(waitingForLevel1ThenDeliverImageKeyRequirementMap) {
                val lastDeliverRequirement =
                    waitingForLevel1ThenDeliverImageKeyRequirementMap[image.key]
                if (lastDeliverRequirement != null) {
                    noLevel1RequirementNumber.addAndGet(-lastDeliverRequirement.size)
                }
            }

            // Counts attempts, not successes: each failed start discards that requirement and
            // tries the next one in the queue.
            var numberOfMissionStarted = 0
            while (true) {
                val requirement = getNextDeliverRequirementByImageKey(image.key) ?: break

                numberOfMissionStarted++

                if (startANewDeliverMission(albumId, image, requirement)) {
                    GL.i(
                        TAG,
                        "Deliver($numberOfMissionStarted): start success ${image.key}"
                    )
                    // Marks the key as running, so later level changes for this image return early
                    // instead of starting a second delivery.
                    synchronized(waitingForDeliverMap) {
                        waitingForDeliverMap[image.key] = requirement
                    }
                    break
                } else {
                    GL.e(
                        TAG,
                        "Deliver($numberOfMissionStarted): start failed ${image.key}"
                    )
                }
            }
            if (numberOfMissionStarted == 0) {
                // no requirement for the image
                GL.i(
                    TAG,
                    "Deliver: no requirement for ${image.key}"
                 )
            }

        } catch (exp: Exception) {
            GL.e(
                TAG,
                "Skip image(${image.key}) in deliver (exception throw)",
                exp
            )
        }
    }

    /**
     * Parse the capture date from string to timestamp
     * @param captureDateString capture date as string. Both timestamp string, and YYYYMMDDhhmmss are supported
     * @return null if parse failed
     */
    private fun parseCaptureDate(captureDateString: String?): Long? {
        if (captureDateString == null) {
            return null
        }

        // check if is already timestamp
        val captureDateLong = captureDateString.toLongOrNull()
        // A string that parses as a Long is returned as it is, before any pattern is tried.
        if (captureDateLong != null) {
            return captureDateLong
        }

        // parser by formatter
        val firstFormatter =
            SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.CHINA)
        // Fresh formatters are made on each call, so no SimpleDateFormat state is shared between
        // the threads that reach this method. Patterns with milliseconds come first, because parse
        // reads from the start of the string and may stop early, and a shorter pattern would drop
        // the fraction. Parsing uses the default time zone.
        val secondFormatter =
            SimpleDateFormat("yyyyMMddHHmmss.S", Locale.CHINA)
        //20190917T025608.0
        val thirdFormatter =
            SimpleDateFormat("yyyyMMdd'T'HHmmss.S", Locale.CHINA)
        val fourthFormatter =
            SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS", Locale.CHINA)
        val fifthFormatter =
            SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.CHINA)
        val sixthFormatter=
            SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        try {
            firstFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            secondFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            thirdFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            fourthFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            fifthFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            sixthFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }

        // All six patterns failed; callers store null.
        return null
    }

    /**
     * check if the time of camera is as same as the phone
     *
     * @param exifCaptureTime: time read from picture exif data
     */
    private fun checkCameraTime(image: Image, exifCaptureTime: Long) {
        // FTP images are skipped. Otherwise a CameraTimeErrorEvent is posted when the time the
        // phone saw the object and the EXIF time differ by more than 600,000 ms. Example:
        // 1,000,000 against 400,000 differs by exactly 600,000 and posts nothing; 399,999 would
        // post.
        if(transportProtocolMode.value == TransportProtocolMode.FTPMode){
            return
        }
        // objectAddTime is set in this class only for objects added while connected.
        val objectAddTime = image.objectAddTime
        if (objectAddTime != null) {
            val dateCurrent = objectAddTime.toLong()
            val diffBetweenTwo = abs(dateCurrent - exifCaptureTime)
            // camera is behind or ahead for more than 10 min
            val takeTenMinInMilliSec = 60 * 1000 * 10
            if (diffBetweenTwo > takeTenMinInMilliSec) {
                GL.w(
                    TAG,
                    "Camera time err phoneTime:$dateCurrent(ms) <-> cameraTime:$exifCaptureTime(ms), diff:${diffBetweenTwo.toDouble() / 1000}(s)"
                )

                EventBus.getDefault().post(
                    CameraTimeErrorEvent(
                        dateCurrent,
                        exifCaptureTime
                    )
                )
            }
        }
    }

    private fun startANewDeliverMission(
        albumId: Long,
        image: Image,
        requirement: DeliverRequirement
    ): Boolean {
        // Deliver missions always use the preset for UPLOAD_QUALITY_OD and user-interactive
        // priority; the result code decides success.
        val result = missionManager.startANewDeliverMission(
            image,
            albumId,
            requirement.ixvebexId,
            UploadQuality.getPresetUploadQualityByEnum(
                UploadQualityEnum.UPLOAD_QUALITY_OD
            ),
            IMission.MissionPriority.USER_INTERACTIVE
        )
        if (result.code != StartMissionResultCode.SUCCESS){
            val mission = result.mission
            GL.e(
                TAG,
                "Skip image(${image.key}) in deliver (exception throw)",
                Throwable("start mission failed with code:${result.code} for mission:${mission?.missionId}")
            )
            return false
        }
        GL.i(
            TAG,
            "Successfully start deliver mission for image:${image.key}, ixvebexId:${requirement.ixvebexId}"
        )
        return true
    }

    /**
     * get next requirement for image with key `imageKey`
     *
     * @param imageKey
     * @return null if no more requirement for the image
     */
    private fun getNextDeliverRequirementByImageKey(imageKey: String): DeliverRequirement? {
        // lock the map, get the next requirement
        synchronized(waitingForLevel1ThenDeliverImageKeyRequirementMap) {
            // Polls one requirement under the map lock and removes the key when its queue is
            // empty, either before or after the poll, so an emptied key does not stay in the map.
            val deliverRequirementList = waitingForLevel1ThenDeliverImageKeyRequirementMap[imageKey]
            if (deliverRequirementList != null) {
                if (deliverRequirementList.isEmpty()) {
                    // remove the empty list
                    waitingForLevel1ThenDeliverImageKeyRequirementMap.remove(imageKey)

                    // no requirement for the imageKey
                    return null
                } else {
                    val requirement = deliverRequirementList.poll()

                    if (deliverRequirementList.isEmpty()) {
                        // remove the empty list
                        waitingForLevel1ThenDeliverImageKeyRequirementMap.remove(imageKey)
                    }

                    return requirement
                }
            }
        }
        return null
    }

    fun onObjectAddedEvent(event: ObjectAddedEvent) {
        // A second add for an objectRef already in the list is logged and ignored.
        val exist = findImageFromListByObjectRef(event.objectRef, false)
        if (exist != null) {
            GL.e(
                TAG,
                "objectAdd() add an exist object compare by objectRef:${event.objectRef}"
            )
            return
        }
        // A new object starts at level 0 under DEFAULT_SN, with the add time the core reported.
        val image = Image.constructNewInstance("DEFAULT_SN", event.objectRef, 0)
        image.objectAddTime = event.objectAddedTimestamp
        image.localStatus= ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED

        // Shoot and all modes start an upload at once; if the manager answers
        // IMAGE_LEVEL_LESS_THAN_1, startUploadMission parks the image in the level-1 waiting set.
        // AI pick mode records the object for checkAIPickWaitingSet. Other modes preload the
        // original only when retrieveAllTheWayToLevel3 is set.
        when (uploadMode.value) {
            UploadMode.UPLOAD_MODE_SHOOT,
            UploadMode.UPLOAD_MODE_ALL -> {
                startUploadMission(
                    image, IMission.MissionPriority.USER_INTERACTIVE,
                    if (uploadMode.value == UploadMode.UPLOAD_MODE_SHOOT)
                        UploadMissionStartReason.UPLOAD_WHEN_SHOOT
                    else
                        UploadMissionStartReason.UPLOAD_ALL_SYNC,
                    null
                )
            }

            UploadMode.UPLOAD_AI_PICK -> {
                synchronized(waitingForLevel1ThenAIPickRefSet) {
                    missionManager.recordedTheNewObject()
                    waitingForLevel1ThenAIPickRefSet.add(image.objectRef)
                }
            }

            else -> {
                // load big size jpeg file
                if(CorePreferences.retrieveAllTheWayToLevel3) missionManager.startANewLoadLargePhotoMission(image, IMission.MissionPriority.USER_INTERACTIVE)
            }
        }
        // add the image to list and refresh the list view
        synchronized(imageListLock) {
            // Inserted at index 0, so the newest object comes first. The list is changed under
            // imageListLock without notifying LiveData, and the throttled refresh publishes the
            // change.
            imageList.value.add(0, image)
        }

        refreshImageListUI()
    }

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

    /**
     * Removal happens later on the main thread. removed records whether the image was still in the
     * list, so the toast shows only for a real removal requested with shouldNotifyUser.
     */
    private fun removeObjectFromList(imageInList: Image, shouldNotifyUser : Boolean) {
        GL.i(TAG, "\uD83D\uDCA9Remove image with ref:" + imageInList.objectRef + " filename:" +
                imageInList.filename + ".")

        var removed = false
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            synchronized(imageListLock) {
                removed = imageList.value.remove(imageInList)
            }
            refreshImageListUI()  // After remove the image, update image list.

            if(removed && shouldNotifyUser)
                ToastUtils.showLong("已移除图片：${imageInList.filename} (${imageInList.objectHandle})")
        }
    }

    /**
     * A batch decision is kept for that batch with no expiry; a decision without a batch applies
     * to everything and expires after the cool-down.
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
     * Example: a choice made at time T is returned until T + 300,000 ms; the first call after that
     * resets it to LET_USER_DECIDE.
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

    /**
     * AI pick mode first needs album support. FTP transport then allows only FTP and choose modes.
     * PTP transports reject FTP, accept any mode from a camera without a vendor id, and otherwise
     * ask checkUploadModeSupportForPtp. A refusal posts UploadModeNotSupportedEvent, but an AI
     * pick refusal posts only its own event.
     */
    private fun checkUploadModeSupported(uploadMode: UploadMode, usbMode: Int?, cameraVendorId: Int?): Boolean {
        // AI Pick upload mode needs the album to support AI Pick.
        if (uploadMode == UploadMode.UPLOAD_AI_PICK) {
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
                if(uploadMode == UploadMode.UPLOAD_MODE_FTP) {
                    false
                } else if(cameraVendorId == null) {
                    // If camera doesn't provide vendorId, then it bypass the upload mode check
                    true
                } else {
                    checkUploadModeSupportForPtp(uploadMode, usbMode, cameraVendorId)
                }
            }
            // Before refreshData sets a transport, every mode is refused.
            TransportProtocolMode.UNKNOWN -> false
        }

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
            "refreshStorageList"
        ) {
            getStorageListResult()
        }
    }

    /**
     * Posts the setting stage at once and makes the core call in a coroutine.
     */
    fun setActiveStorageCard(activeStorageId: Int) {
        businessProgress.postValue(BusinessProgressEnum.SETTING_ACTIVE_STORAGE_CARD)
        launchCoroutine {
            setActiveStorageCardBlock(activeStorageId)
        }
    }

    /**
     * Only an image without a local original starts a large-photo load; an unknown key is ignored.
     */
    fun getImageDetailForViewingLargePhoto(key: String) {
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
        // Uses the last upload mission recorded for the key; if no upload started successfully,
        // nothing is moved.
        val missionId = imageKeyToUploadMissionIdMap[imageKey]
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
        // Marks the image as waiting and requests a refresh before starting, so the UI changes
        // even if the start then parks or fails.
        val image = findImageFromListByKey(imageKey) ?: run {
            GL.e(TAG, "Start upload mission failed, Image with key($imageKey) not exist in current image list.")
            return false
        }
        image.localStatus = ImageStatusEnum.IMAGE_WAITING_FOR_START
        refreshImageListUI()

        return startUploadMission(image, IMission.MissionPriority.USER_INTERACTIVE, reason, null)
    }

    /**
     *  Start Uploading restoring for relative image object with specific state.
     */
    private fun restoreUploadCheckpointOrStartSyncMission(image: Image, skipRestoreCheckpoint : Boolean = false) : Boolean {
        // Album or category id 0 and an empty image key are rejected with events. Otherwise,
        // unless skipped, a saved upload checkpoint is resumed when cloud space allows; without a
        // checkpoint a sync mission is started. Returns true when a checkpoint resumed or a sync
        // mission started or already existed.
        val albumId = albumInfo.value.idN
        val categoryId = albumInfo.value.sepId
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
                        // Only the checkpoint path checks cloud space here; a null storage value
                        // passes.
                        val storage = cloudStorageInfo.value
                        if (storage != null && !checkCloudStorageForUpload(storage)) {
                            EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
                            GL.e(TAG, "Failed to restore upload mission, not enough cloud storage space!")
                            return false
                        }
                        missionManager.restoreImageMissionCheckpoints(
                            UploadMission.checkPointKClass, albumId, categoryId, image.key, image.serialNumber
                        )
                    } else false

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
                    StartMissionResultCode.MISSION_EXIST -> {
                        GL.d(TAG, "Sync Mission(${image.key}) already exist.")
                        return true
                    }
                    StartMissionResultCode.DEVICE_SERIAL_NUMBER_ERROR -> EventBus.getDefault().post(CameraSerialNumberErrorEvent())
                    StartMissionResultCode.IMAGE_LEVEL_LESS_THAN_1 -> GL.e(TAG, "Mission start failed, image.level < 1")
                    StartMissionResultCode.NOT_SUPPORT_FILE_TYPE -> GL.e(TAG, "file type:${image.fileType} not support for mission:SyncMission")
                }
            }
        }
        return false
    }

    internal fun startUploadMission(
        image: Image,
        preferPriority: IMission.MissionPriority,
        reason: UploadMissionStartReason,
        uploadBatchId: Long?,
        isAiPickMode: Boolean = false,
        forceSkipDuplicateCheck: Boolean = false
    ): Boolean {
        val albumId: Long
        val categoryId: Long
        try {
            albumId = albumInfo.value!!.idN
            categoryId = albumInfo.value!!.sepId
        } catch (e: NumberFormatException) {
            GL.e(TAG, "Failed to upload because of invalid albumId(${albumInfo.value!!.idN}) or categoryId(${albumInfo.value!!.sepId}).")
            EventBus.getDefault().post(InvalidAlbumOrCategoryDataEvent())
            return false
        }

        // With cloudStorageInfo null the expression gives null, which is not false, so uploads
        // proceed before storage info arrives; only a known, exhausted storage refuses.
        if (cloudStorageInfo.value?.let { checkCloudStorageForUpload(it) } != false) {
            // The duplicate check follows the user setting unless the caller forces it off.
            val shouldCheckRepeat = !forceSkipDuplicateCheck && PreferenceSettingManager.current.isCheckRepeat
            // FTP transport asks the manager to drop the local serial number.
            val bLocalSerialNumberRemoved = (transportProtocolMode.value == TransportProtocolMode.FTPMode)
            image.apply {
                // Priority 0 clears any earlier bring-to-top mark, which onMissionBroughtToTop
                // sets to 1.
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
                        // A new upload means not every uploading image is cached yet, so the
                        // notice is hidden until checkCache shows it again.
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
                    // Selects the image for upload when its level 1 data arrives unless it then
                    // has a load, upload or server error status.
                    val taskSet: Set<ImageStatusEnum> = ImageStatusEnum.values().filter {
                        it.group !in setOf(
                            ImageStatusGroup.LOAD_ERROR,
                            ImageStatusGroup.UPLOAD_ERROR,
                            ImageStatusGroup.SERVER_ERROR
                        )
                    }.toSet()
                    // Parked with SelectNotUploadStrategy; checkWaitingSet retries once level 1
                    // arrives. Returns false because nothing started yet.
                    addImageToWaitingSet(image, SelectNotUploadStrategy, taskSet, reason, uploadBatchId)
                    return false
                }
                StartMissionResultCode.NOT_SUPPORT_FILE_TYPE -> {
                    /* 任务格式不支持 */
                    GL.d(TAG, "Upload Mission(${image.key}) Format(${image.objectFormat}) Not Support.")
                    return false
                }
            }
            // MISSION_EXIST also counts as success.
            return true
        } else {
            EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
            GL.e(TAG, "Failed to start upload mission, not enough cloud storage space!")
            return false
        }
    }

//#region 其他
    private fun uploadLog(): Job {
        // Uploads today's log for the current user and shows the result in a toast.
        return launchCoroutine {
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
        newImageList: MutableList<Image>? = null
    ) {
        // Replaces the list on the main thread under imageListLock, with an empty list when none
        // is given, then requests a throttled refresh. LiveData keeps the given list object
        // itself, so later changes by the caller show up in imageList.
        Handler(Looper.getMainLooper()).post {
            synchronized(imageListLock) {
                if (newImageList != null) {
                    imageList.value = newImageList
                } else {
                    imageList.value = mutableListOf()
                }
            }
            refreshImageListUI()
        }
    }

//#endregion

//#region WebSocket Server - IWebSocketListener
    private fun onCameraStatusChanged(event: CameraStatusChangedEvent) {
        // Posts the status and refreshes the camera first, then ACTIVE reloads camera info
        // synchronously on this thread. ERROR is shown as a camera error only while USB is
        // connected, otherwise as paused with no camera. Every status is passed to
        // reportDeviceConnectivityToServer, which reports only ACTIVE and ERROR.
        cameraStatus.postValue(event.newStatus)
        refreshCameraUI()
        when (event.newStatus) {
            ICamera.CameraStateEnum.ACTIVE -> {
                refreshCameraInfo(event)
                cameraStatus.postValue(event.newStatus)
            }
            ICamera.CameraStateEnum.ERROR -> {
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
            ICamera.CameraStateEnum.FATAL,
            ICamera.CameraStateEnum.STOPPED -> {
                businessProgress.postValue(BusinessProgressEnum.SHUTDOWN_CAMERA)
            }
            else -> {
                cameraStatus.postValue(event.newStatus)
            }
        }
        reportDeviceConnectivityToServer(event.newStatus)
    }

//#endregion

//#region Action about UPLOAD
    fun reuploadAllUploadedImage(): Job {
        // Refused when storage is known to be exhausted, and storage info is then fetched again.
        // Otherwise every image in the UPLOADED group is uploaded again under a batch id taken
        // from the current time.
        return launchCoroutine {
            if (cloudStorageInfo.value?.let { checkCloudStorageForUpload(it) } == false) {
                GL.e(
                    TAG,
                    "🚒 尝试重新上传所有图片(${imageListCategoryCounter.value.uploadedCounter})，云存储空间不足，任务拒绝。"
                )
                EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
                getAlbumStorageInfo(albumInfo.value.idN)
                return@launchCoroutine
            }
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

    // 忽略需要上传的新图片，仅处理上传失败的图片
    fun uploadAllFailedImage() = launchCoroutine {
        // Load, upload and server errors are retried; OTHER_ERROR images are not included.
        if (cloudStorageInfo.value?.let { checkCloudStorageForUpload(it) } == false) {
            GL.e(
                TAG, "\uD83D\uDE92 尝试上传所有失败图片(${imageListCategoryCounter.value.failedCounter})，" +
                        "云存储空间不足，任务拒绝。"
            )
            EventBus.getDefault().post(NotEnoughCloudStorageSpaceEvent())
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

        // The batch id is the start time, shared by every upload this request starts.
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
        // CoroutineScope(Dispatchers.IO) is a standalone scope that onCleared does not cancel.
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
                // Selects images that are still loading or not uploaded; the chosen strategy
                // narrows the selection further.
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
                    // For protected uploads, vendor 1356 in MTP mode filters the list by
                    // protectedStatus, and vendor 1356 in any other mode is unsupported. Other
                    // vendors hand the candidate refs to the core's protection check. Missing
                    // camera info posts an error event.
                    camera.value.cameraInfo?.let { cameraInfo ->
                        // 1356 (0x054C) 为索尼的 USB 厂商 ID
                        if (cameraInfo.vendorId == 1356) {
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

        // Collects refs under the lock, then calls the core outside it, so the list is not held
        // during the call.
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
            checkProtectionStatusForAllImageInListForUpdate(maybeProtectedIdns, batchTime)
        }

    }

    fun stopAllUploadMission() {
        missionManager.stopAllUploadMissions()
    }

    /**
     * 判斷列表所有圖片的是否已經完成了同步任務。
     */
    fun haveImagesInListAllBeenSynchronized(): Boolean {
        // Returns false as soon as one image is still syncing with the server; an empty list
        // counts as synchronized.
        synchronized(imageListLock) {
            for (image in imageList.value) {
                if (image.status.equals(ImageStatusEnum.IMAGE_SYNCHRONIZING_WITH_SERVER)) {
                    return false
                }
            }
        }
        return true
    }

    // 所有强制点上传操作上传方法的通用入口
    private fun uploadAllImageInStatusMatchBy(
        strategy: SelectPhotoStrategy,
        statusMatcher: Set<ImageStatusEnum>,
        uploadBatchId: Long?
    ) {
        // Level-0 images always go to the waiting set, whatever the filter, and are judged when
        // level 1 arrives; other images are filtered now and collected. The scan runs from the
        // last index down to 0 under imageListLock, and uploads then start on an IO coroutine,
        // outside the lock.
        val imageOnleyRamCache : MutableList<Image> = mutableListOf()

        // The strategy name chooses the upload reason recorded with each mission.
        val strategyInNotification = when (strategy.strategyName) {
            UploadAllStrategyNameEnum.ALL_TODAY -> UploadMissionStartReason.UPLOAD_ALL_TODAY
            UploadAllStrategyNameEnum.ALL_PROTECTED -> UploadMissionStartReason.UPLOAD_ALL_PROTECTED
            UploadAllStrategyNameEnum.ALL -> UploadMissionStartReason.UPLOAD_ALL
        }

        synchronized(imageListLock) {

            for (indx in imageList.value.count() - 1 downTo 0) {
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
            this@MainViewModel.uploadImagesByStrategy(
                imageOnleyRamCache,
                strategyInNotification,
                uploadBatchId,
                strategy,
                statusMatcher
            )
        }
    }

    /**
     * Sums the count and the original size of images that failed AI pick, and posts them for the
     * AI pick census.
     */
    private fun updateAiPickStatistics() {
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
            // Counts under imageListLock. Loading and not-uploaded images both count as
            // unuploaded, and the four error groups count as failed; other groups add only to
            // allCounter. If an exception is thrown, nothing is posted.
            ImageListCategoryCounter().apply {
                synchronized(imageListLock) {
                    imageList.value.apply {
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
            GL.e(TAG, "Failed calculateCategoriesCount()", e)
            null
        }?.let {
            imageListCategoryCounter.postValue(it)
        }
    }

    private fun refreshCameraUI() {
        Handler(Looper.getMainLooper()).post {
            // 确保在主线程中执行 UI 操作
            notifyObserver(camera)
        }
    }

    /**
     * Re-sets the same value so observers run after an in-place mutation; setValue requires the
     * main thread.
     */
    private fun <T> notifyObserver(liveData: MutableLiveData<T>) {
        // 重新设置当前值以通知观察者
        liveData.value = liveData.value
    }

    /**
     * On success, copies the album fields into the existing Album and re-publishes it, restores
     * this album's upload settings, arms the AI retouch timers and refreshes the cache tag record.
     */
    private fun getAlbumInfo(albumId: Long) {
        launchCoroutine {
            val result = async { getAlbumInfoRequest(this@MainViewModel, albumId) }.await()

            GL.i(TAG, "getAlbumInfo -> errorCode: ${result.code}, data: ${result.data}, message: ${result.msg}")

            val album = result.data
            if (result.code != FlashCoreError.SUCCESS.code || album == null) {
                GL.e(TAG, "getAlbumInfo -> errorCode: ${result.code}, data: ${result.data}, message: ${result.msg}")
            } else {
                albumInfo.value.idN = album.idN
                albumInfo.value.title = album.title
                albumInfo.value.startDate = album.startDate
                albumInfo.value.endDate = album.endDate
                albumInfo.value.aiRetouchState = album.aiRetouchState
                albumInfo.value.aiRetouchEndTime = album.aiRetouchEndTime

                albumInfo.value.isAdmin = album.isAdmin
                notifyObserver(albumInfo)

                restoreSettingsAndPopupSettingDialog(albumId)

                checkAIRetouchStatusAndSendNotification(album.aiRetouchState, album.aiRetouchEndTime)

                // Called to record the album title and dates; the returned tag is not used.
                generateTag(albumInfo.value)
            }
        }
    }

    /**
     * Both timers are cancelled first, so a repeated call replaces the pending notices rather than
     * adding to them.
     */
    private fun checkAIRetouchStatusAndSendNotification(status: Int, aiRetouchEndTime: Long? = null) {
        aiRetouchWillEndSoonTimer?.cancel()
        aiRetouchWillEndSoonTimer = null

        aiRetouchEndTimer?.cancel()
        aiRetouchEndTimer = null

        if (status == AiRetouchState.AI_RETOUCHING.value) {
            if (aiRetouchEndTime == null) {
                GL.w(TAG, "AI is Retouching (status:$status), but endTime:$aiRetouchEndTime")
                return
            }
            // check the remain time of the endTime.
            val timeRemain = aiRetouchEndTime - System.currentTimeMillis()
            GL.i(TAG, "AI Retouch time remain: " + timeRemain)

            // With more than one hour left, the warning is scheduled for one hour before the end;
            // with less, it is sent at once; with exactly one hour left, no warning is sent. The
            // end notice is then scheduled for the end time. Nothing is scheduled once the end has
            // passed.
            if (timeRemain > 0) {
                // 如果超过一个小时 then 在剩下一个小时时发送提醒通知事件
                val remainTimeAfterOneHour = timeRemain - AI_RETOUCH_WILL_END_SOON_WARNING_TIME_MS
                if (remainTimeAfterOneHour > 0) {
                    GL.i(TAG, "🎨AI RETOUCH WILL END in ${remainTimeAfterOneHour / 1000} seconds")
                    sendAiRetouchWillEndSoonEvent(aiRetouchEndTime, remainTimeAfterOneHour)
                } else if (remainTimeAfterOneHour < 0) {
                    // 如果少于一个小时
                    GL.i(TAG, "🎨AI RETOUCH WILL END in less than one Hour.")
                    sendAiRetouchWillEndSoonEvent(aiRetouchEndTime)
                }

                // AI Retouch on Any State will trigger a end event.
                GL.i(TAG, "🎨AI RETOUCH WILL END in ${timeRemain / 1000} seconds ($aiRetouchEndTime).")
                sendAiRetouchEndEvent(aiRetouchEndTime, timeRemain)
            }
        } else if (status == AiRetouchState.AI_RETOUCH_END.value) {
            GL.i(TAG, "🎨AI Retouch Already end at $aiRetouchEndTime.")
            // An album whose retouch already ended gets the end notice at once.
            aiRetouchEndTime?.let { sendAiRetouchEndEvent(it) }
        }
    }

    /**
     * A zero or negative delay posts at once. Otherwise a new Timer posts once after the delay,
     * and it is kept so it can be cancelled.
     */
    private fun sendAiRetouchWillEndSoonEvent(aiRetouchEndTime: Long, delayTimeMS: Long = 0) {
        if (delayTimeMS <= 0) {
            // send notify about ai retouch will end.
            EventBus.getDefault().post(AiRetouchNotifyEvent(
                AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_WILL_END_IN_LESS_THAN_ONE_HOUR_WARNING,
                aiRetouchEndTime))
        } else {
            val aiRetouchWillEndSoonDelayTimer = Timer()
            aiRetouchWillEndSoonDelayTimer.schedule(
                timerTask {
                    EventBus.getDefault().post(
                        AiRetouchNotifyEvent(
                            AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_WILL_END_IN_LESS_THAN_ONE_HOUR_WARNING,
                            aiRetouchEndTime))
                }, delayTimeMS)
            aiRetouchWillEndSoonTimer = aiRetouchWillEndSoonDelayTimer
        }
    }

    private fun sendAiRetouchEndEvent(aiRetouchEndTime: Long, delayTimeMS: Long = 0) {
        if (delayTimeMS <= 0) {
            // send notify about ai retouch end.
            EventBus.getDefault().post(AiRetouchNotifyEvent(AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_END, aiRetouchEndTime))
        } else {
            val aiRetouchEndDelayTimer = Timer()
            aiRetouchEndDelayTimer.schedule(
                timerTask {
                    EventBus.getDefault().post(
                        AiRetouchNotifyEvent(
                            AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_END,
                            aiRetouchEndTime))
                }, delayTimeMS)
            aiRetouchEndTimer = aiRetouchEndDelayTimer
        }
    }

    /**
     * Applies the current category only when the request succeeds and its id parses as a Long.
     */
    private fun loadCurrentCategory(albumId: Long, categoryId: Long) {
        launchCoroutine {
            val result = async { loadCurrentCategoryRequest(this@MainViewModel, albumId, categoryId) }.await()
            val category = result.data
            val sepId = category?.idN?.toLongOrNull()
            if (result.code != FlashCoreError.SUCCESS.code || category == null || sepId == null) {
                GL.e(TAG, "getClassify -> errorCode: ${result.code}, data: ${result.data}, message: ${result.msg}")
            } else {
                albumInfo.value.sepId = sepId
                albumInfo.value.sepName = category.name
                notifyObserver(albumInfo)
            }
        }
    }

    /**
     * On success, refreshes the local category names and re-publishes the album before calling
     * back; the callback may be null.
     */
    fun loadAllCategoriesInCurrentAlbum(callback: LoadAllCategoriesCallback?): Job {
        return launchCoroutine {
            GL.i(TAG, "Categories Loading (album:${albumInfo.value.idN})")
            val result = async { loadAllCategoriesInCurrentAlbumRequest(this@MainViewModel) }.await()

            val categories = result.data
            GL.i(TAG, "Categories Loaded:$categories")

            if (result.code != FlashCoreError.SUCCESS.code || categories == null) {
                callback?.callback(AppErrorCode.FAILED_TO_LOAD_ALL_CATEGORIES, listOf())
            } else {
                AppLocalCategoryManager.updateAllCategoryName(categories)
                notifyObserver(albumInfo)
                callback?.callback(AppErrorCode.BUSINESS_SUCCESS, categories)
            }
        }
    }

    /**
     * The start is not awaited; checkIpConnectivity calls again every second while the IP status
     * and camera state allow it.
     */
    private fun startCameraWithIp(ip: String) {
        launchCoroutine {
            val tag = generateTag(albumInfo.value)

            val result = CoreAPIV2.startCamera(tag, CoreAPIV2.ConnectionType.IP, ip)

            val logString =
                "startCamera -> errorCode: ${result.errorCode}, data: ${result.data}, message: ${result.message}"

            if (result.errorCode == FlashCoreError.SUCCESS.code) {
                GL.i(TAG, logString)
            } else if (result.errorCode == FlashCoreError.WIRELESS_NETWORK_NOT_CONNECTED.code) {
                GL.i(TAG, "No available PTP/IP connection.")
            } else {
                GL.e(TAG, logString, Throwable())
            }
        }
    }

    /**
     * 启动相机
     * 此API涉及阻塞功能，不能在主线程运行
     */
    private fun startCameraWithUsb() {
        // Blocks the caller; running on the main thread is only logged, not prevented.
        if (ThreadUtil.isRunningOnMainThread()) GL.e(
            TAG,
            "⚠️⚠️⚠️ start camera in Main Thread:YES!!"
        )
        try {
            runBlocking {
                // 查询相机当前状态，查询失败时使用已记录的状态
                val cameraStatus: ICamera.CameraStateEnum = callCoreAPIFunctionWithCoroutine(
                    functionName = "getCameraStatus", coreFunction = { CoreAPIV2.getCameraStatus() }
                ).data["status"] as? ICamera.CameraStateEnum
                    ?: this@MainViewModel.cameraStatus.value
                // USB status from the core, falling back to the last polled value.
                val usbStatus: GodsonUsbManager.UsbConnectionStatus? =
                    callCoreAPIFunctionWithCoroutine(
                        functionName = "getUsbStatus", coreFunction = { CoreAPIV2.getUsbStatus() }
                    ).data["status"] as? GodsonUsbManager.UsbConnectionStatus
                        ?: this@MainViewModel.usbStatus
                // Budget example: three failed startCamera calls take cameraReconnectTimesRemain
                // from 3 to 0. After that this method returns early until a device is attached or
                // the camera is found active with USB OK.
                if (cameraStatus == ICamera.CameraStateEnum.ACTIVE && usbStatus == GodsonUsbManager.UsbConnectionStatus.OK) {
                    GL.i(TAG, "CAMERA start SUCCESS, will not start again.")
                    cameraReconnectTimesRemain = 3
                    return@runBlocking
                }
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
                businessProgress.postValue(BusinessProgressEnum.STARTING_CAMERA)
                val cameraTag = generateTag(albumInfo.value)
                val connectionType = CoreAPIV2.ConnectionType.USB
                val result = CoreAPIV2.startCamera(cameraTag, connectionType)
                val logInfo =
                    "startCamera -> errorCode: ${result.errorCode}, data: ${result.data}, message: ${result.message}"
                if (result.errorCode == FlashCoreError.SUCCESS.code) {
                    GL.i(TAG, logInfo)
                } else {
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
        // The cache tag is the album id. The record also gets the title and a date range, where a
        // same-year range shows the end date without its year; a date error leaves "-".
        val cacheTag = albumInfo.idN.toString()
        val albumName = albumInfo.title
        var cacheTime = "-"
        try {
            val startD: String
            val endD: String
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
        // A null record is only logged; the tag is returned anyway.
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
        // Takes the segment after the first "$" of the lambda's class name, for example "c" from
        // "a.B$c$1"; a name without "$" is returned whole.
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
        // Moves the call to Dispatchers.IO and delegates to the three-argument overload with this
        // instance and the name.
        return withContext(Dispatchers.IO) {
            callCoreAPIFunctionWithCoroutine(
                coreFunction,
                this@MainViewModel,
                functionName
            )
        }
    }

    /**
     * Saves whether to reuse this choice on later list changes, and the choice itself, then loads
     * accordingly; returns the number requested.
     */
    fun synchronizeImageListFromCoreAsUserDecided(
        userDecision: SelectLoadingQuantityEnum,
        customizeQuantity: Int?,
        numberOfNewImage: Int,
        numberOfImageInList: Int,
        doTheSameNextTime: Boolean,
    ): Int {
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
        // Fixed choices use their own quantity, all uses the camera's total and new uses the
        // new-object count. Custom stores the entered number and falls back to the whole camera
        // list when none was given.
        val expectQuantity = when (userDecision) {
            SelectLoadingQuantityEnum.SELECT_50,
            SelectLoadingQuantityEnum.SELECT_100,
            SelectLoadingQuantityEnum.SELECT_200 -> userDecision.quantity

            SelectLoadingQuantityEnum.SELECT_ALL -> numberOfImageInList
            SelectLoadingQuantityEnum.SELECT_NEW -> numberOfNewImage
            SelectLoadingQuantityEnum.SELECT_CUSTOM -> {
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
        // The count only caps how many listed objects become images; loading itself runs in a
        // coroutine.
        synchronizeImageListFromCore(numberOfImageToBeLoaded = expectQuantity)
        return expectQuantity
    }

    /**
     * 从核心层更新图片列表，同时将会触发上传任务入队
     */
    fun synchronizeImageListFromCore(numberOfImageToBeLoaded: Int = Int.MAX_VALUE): Job =
        launchCoroutine { loadImageListFromCore(numberOfImageToBeLoaded) }

    /**
     * Builds images from the core list in order until numberOfImageToBeLoaded valid entries are
     * taken; invalid entries do not count. Level-0 images wait for level 1, images at level 1 and
     * up restore a checkpoint or start a sync, and only refs below level 2 go to initialBatchLoad.
     * Example: a limit of 50 over 200 entries keeps the first 50 valid ones.
     */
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
            val image = constructNewImageInstanceFromImageData((ri as? Map<*, *> ?: continue))
                ?: continue
            // 记录0级图片，等待其载入到1级
            if (image.level == 0) synchronized(waitingForLevel1Set) {
                waitingForLevel1Set.add(image.objectRef)
            }
            imageList.add(image)
            if (image.level >= 1) {
                restoreUploadCheckpointOrStartSyncMission(image)
            }
            // 只有小于2级的图片才需要处理同步
            if (image.level < 2) imageObjectRefList.add(element = image.objectRef)
            imageCount++
            if (imageCount >= numberOfImageToBeLoaded) break
        }

        // 自动载入全部（未指定数量）且超过1500张时，向用户提出提醒
        if (imageCount > 1500 && numberOfImageToBeLoaded == Int.MAX_VALUE) {
            // Warns only for automatic load-all runs of more than 1500 images; a user-chosen count
            // never warns.
            EventBus.getDefault().post(TooManyPhotosToBeLoadedForAutomaticallyLoadAllEvent(imageCount))
        }

        // 更新图片列表并刷新UI
        updateImageListAndUpdateUI(imageList)
        // 延迟500毫秒后再进行同步
        delay(500)
        // After the 500 ms pause the list is shown as INITIAL_SUCCESS, not-yet-started
        // low-priority missions are dropped, and the waiting count becomes the progress total.
        businessProgress.postValue(BusinessProgressEnum.INITIAL_SUCCESS)
        // 清除尚未开始的低优先级任务
        missionManager.clearAllHaveNotBeenStartedLowPriorityMissions()
        // 记录首次载入中等待载入到1级的图片数量
        numberOfImageToBeLoadedInInitializeLoading.set(waitingForLevel1Set.size)
        // Upload-all mode loads oldest first; other modes load newest first.
        val orderBy = if (uploadMode.value == UploadMode.UPLOAD_MODE_ALL) {
            EventBus.getDefault().post(UploadAllModeInitialLoadEvent())
            CoreAPIV2.InitialLoadOrder.OLD_TO_NEW
        } else {
            CoreAPIV2.InitialLoadOrder.NEW_TO_OLD
        }
        val loadingResult = callCoreAPIFunctionWithCoroutine(
            functionName = "initialBatchLoad",
            coreFunction = { CoreAPIV2.initialBatchLoad(imageObjectRefList, orderBy) }
        )
        businessProgress.postValue(BusinessProgressEnum.START_INITIAL_LOADING)
        // START_INITIAL_LOADING is posted even when initialBatchLoad fails; the error code is
        // returned to the caller.
        if (loadingResult.errorCode != FlashCoreError.SUCCESS.code) {
            return AppErrorCode.INITIAL_LOAD_FAILED
        }
        return AppErrorCode.BUSINESS_SUCCESS
    }

    /**
     * Same steps as upload mode, but without a count limit, checkpoints or sync missions. Images
     * already at level 2 or above are matched to deliver requirements at once, and the rest go to
     * the deliver-mode initial load.
     */
    internal suspend fun onObjectListGotInDeliverMode(resultList: ArrayList<*>) : AppErrorCode {

        val loadedImageList = ArrayList<Image>()
        val level1Image = ArrayList<Long>()

        resultList.forEach { each ->
                val imageData = each as? Map<*, *> ?: return@forEach
                val newImage = constructNewImageInstanceFromImageData(imageData) ?: return@forEach
                if (newImage.level == 0)  {
                    synchronized(waitingForLevel1Set) {
                        waitingForLevel1Set.add(newImage.objectRef)
                    }
                }
                loadedImageList.add(newImage)

                if (newImage.level < 2) {
                    level1Image.add(newImage.objectRef)
                } else {
                    // 在经过Level0的流程时发现如果图片直接是Level 2，直接变为待交付
                    onObjectChangeToHigherThanLevel1InDeliverMode(newImage)
                }
            }

        updateImageListAndUpdateUI(loadedImageList)
        delay(500)
        businessProgress.postValue(BusinessProgressEnum.INITIAL_SUCCESS)
        missionManager.clearAllHaveNotBeenStartedLowPriorityMissions()
        numberOfImageToBeLoadedInInitializeLoading.set(waitingForLevel1Set.size)

        val coreResult = callCoreAPIFunctionWithCoroutine("initialBatchLoad") {
            InitialLoadAllLevel1ResultDeliverMode(level1Image)()
        }
        businessProgress.postValue(BusinessProgressEnum.START_INITIAL_LOADING)

        if (coreResult.errorCode != FlashCoreError.SUCCESS.code) {
            return AppErrorCode.INITIAL_LOAD_FAILED
        }

        return AppErrorCode.BUSINESS_SUCCESS
    }

    /**
     * Returns null unless the map has a level and a ref plus every field that level requires:
     * filename, key, width, height and size from level 1, thumbnail path from level 2, and
     * crc64Code and original path from level 3.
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
                // A missing objectFormat defaults to 14337, and fileType is derived from the
                // format.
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

    /**
     * WaitingForStartMission does not override equals, so entries compare by identity and the same
     * image can be queued more than once.
     */
    internal fun addImageToWaitingSet(image: Image,
                                      strategy: SelectPhotoStrategy,
                                      statusMatcher: Set<ImageStatusEnum>,
                                      reason: UploadMissionStartReason,
                                      uploadBatchId: Long?) {
        synchronized(waitingForLevel1ThenUploadImageRefSet) {
            waitingForLevel1ThenUploadImageRefSet.add(
                WaitingForStartMission(image.objectRef, strategy, statusMatcher, reason, uploadBatchId))
        }
    }

    /**
     * Works in two passes under the set's lock: first it collects entries whose image now has a
     * non-zero level, then it removes them and starts an upload for each one that passes its
     * filter. Entries whose image is no longer in the list stay queued.
     */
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

                    if (!waitingList.isEmpty()) {
                        waitingList.forEach {
                            waitingForLevel1ThenUploadImageRefSet.remove(it)
                        }

                        waitingList.forEach {
                            findImageFromListByObjectRef(it.imageRef, false)?.let { newImage ->

                                val condition = it.strategy.filter(newImage, it.statusMatcher)
                                // A strategy filter returning true selects the image for upload.
                                if (condition) {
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
        // Under the set's lock, starts an AI pick upload for each image past level 0 and removes
        // those refs afterwards, because removing from a HashSet inside its forEach would throw
        // ConcurrentModificationException.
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
        // Called when the manager's waiting queue empties. Loading ends only if the initial load
        // was issued and no image waits for level 1. In deliver mode the requirements still
        // unmatched then count as not on this card: with 40 listed and 5 unmatched, the total
        // becomes 35 and not-on-card grows by 5.
        when (launchMode) {
            BusinessMode.UploadMode -> {
                if (businessProgress.value == BusinessProgressEnum.START_INITIAL_LOADING
                    && waitingForLevel1Set.isEmpty()) {
                    businessProgress.postValue(BusinessProgressEnum.LOAD_END)

                    postInitialLoadingProgressUpdateEvent()
                }
            }
            BusinessMode.DeliverMode -> {
                if (businessProgress.value == BusinessProgressEnum.START_INITIAL_LOADING && waitingForLevel1Set.isEmpty()) {
                    businessProgress.postValue(BusinessProgressEnum.LOAD_END)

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

    // Synchronized so that missions ending on other threads post their counts in the order read.
    @Synchronized
    private fun postDeliverProgressUpdateEvent() {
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

    /**
     * Example: 120 images waited at the start and 30 still wait, so done is 90.
     */
    private fun postInitialLoadingProgressUpdateEvent(){
        EventBus.getDefault().post(
            InitialLoadingProgressUpdateEvent(
                total = numberOfImageToBeLoadedInInitializeLoading.get(),
                done = numberOfImageToBeLoadedInInitializeLoading.get() - waitingForLevel1Set.size
        ))
    }

    /**
     * 任务被设置为提前执行
     */
    override fun onMissionBroughtToTop(mission: IImageMission) {
        // Marks the image as prioritized with 1; startUploadMission resets it to 0.
        findImageFromListByKey(mission.imageKey)?.also {
            it.priority = 1L
        }
    }

    override fun onBatchRequestFailedTerminatedAlarm(tag: String, error: AppErrorCode) {
        when(error) {
            AppErrorCode.CHECKING_DUPLICATE_FAILED_WITH_TIMEOUT_EXCEPTION,
            AppErrorCode.STATUS_SYNCHRONIZE_FAILED_WITH_TIMEOUT_EXCEPTION,
            AppErrorCode.CONFIRM_UPLOAD_FAILED_WITH_TIMEOUT_EXCEPTION -> {

                // Counts timeouts in 30-second windows. A failure after the window ends restarts
                // the count at 1; inside the window the count grows, and the sixth failure posts
                // BatchRequestFrequentlyFailedEvent and restarts the window at 0. Other error
                // codes are ignored.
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
            else -> {}
        }
    }

    /**
     * Mission types not listed here are only logged.
     */
    override fun onMissionStageChange(mission: IMission) {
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

    /**
     * A change across status groups needs the counters recomputed, so it requests a full refresh;
     * a change within one group updates only the item.
     */
    private fun updateImageStatus(image: Image, newStatus: ImageStatusEnum?) {
        if (newStatus == null) return
        val oldStatus = image.localStatus
        image.localStatus = newStatus
        if (oldStatus.group != newStatus.group) {
            refreshImageListUI(true)
        } else {
            notifyImageChange(image)
        }
    }

    /**
     * Only emits on the throttle subject; the refresh itself runs in the subscriber, at most once
     * per second.
     */
    private fun refreshImageListUI(updateCategory: Boolean = false) {
        this.imageListRefreshThrottle.onNext(true)
    }

    /**
     * Maps a finished sync to a status. With server data, the ids, uploaded size and category are
     * copied, and the status is mapped from the server or local code according to syncSource.
     * Without data, upload-all mode starts an upload unless the user cancelled this image, and
     * other modes mark the image not uploaded.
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
                        image.category =
                            AppLocalCategoryManager.getExistAppLocalCategory(this.lastUploadedCategoryId)
                        if (this.syncSource == StatusSyncableMission.SyncSourceEnum.SERVER) {
                            mapServerImageStatusToImageStatusEnum(this.uploadedImageStatus)
                        } else {
                            getEnumByStatus(this.uploadedImageStatus)
                        }
                    } else {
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
     * Every stage change also requests a throttled cache check. Each stage maps to an image
     * status, and a null result, as for the duplicate-confirm stage, leaves the status unchanged.
     */
    private fun handleUploadMissionStageChange(mission: UploadMission) {
        val image = findImageFromListByKey(mission.imageKey) ?: return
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
                // Queued for the user to decide; the image status stays as it was.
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
                    AppErrorCode.NOT_ENOUGH_MEMORY_IN_PHONE -> IMAGE_ORIGINAL_ERROR_NOT_ENOUGH_MEMORY
                    else -> IMAGE_ORIGINAL_ERROR
                }
            }
            // At the compression stage the original is local: the EXIF time is checked against the
            // add time, reads from the camera are counted, and originalPath, plus thumbnailPath if
            // present, are taken from the mission.
            MissionStage.COMPRESS_IMAGE_WAITING -> {
                val sourceImagePath = mission.sourceImageUrl
                val exifTimestamp = mission.exif.timestamp
                if (exifTimestamp != null) {
                    exifTimestamp.toLongOrNull()?.let {
                        checkCameraTime(image, it)
                    }
                }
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
                    AppErrorCode.CLOUD_STORAGE_NOT_ENOUGH_SPACE -> IMAGE_CONFIRM_FAILED_NOT_ENOUGH_CLOUD_STORAGE_SPACE
                    AppErrorCode.TOO_MANY_PHOTO_IN_THIS_ALBUM -> IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_ALBUM
                    AppErrorCode.TOO_MANY_PHOTO_IN_THIS_CATEGORY -> IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_CATEGORY
                    else -> IMAGE_CONFIRM_FAILED
                }
            }
            MissionStage.CANCELLING -> IMAGE_UPLOAD_CANCELLING
            MissionStage.CANCELLED -> {
                // The key is remembered so that a later sync in upload-all mode does not upload it
                // again. The sync skips checkpoints, so the cancelled upload is not resumed.
                userCancelledUploadImageSet.add(image.key)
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

    /**
     * A completed thumbnail moves level 1 to 2 and fixes the size. A timeout starts the same load
     * again at the same priority, with no retry limit; other errors are only logged.
     */
    private fun handleLoadThumbnailMissionStageChange(mission: LoadThumbnailMission) {
        val image = findImageFromListByKey(mission.imageKey) ?: return
        when (mission.stage) {
            MissionStage.COMPLETE -> {
                mission.thumbnailRetrieveOutputData?.let {
                    image.thumbnailPath = it.thumbnailPath
                    fixImageThumbnailSize(image, it.orientation)
                    if (image.level == 1) {
                        image.level = 2
                    }
                    notifyImageChange(image)
                }
            }
            MissionStage.RETRIEVE_THUMBNAIL_ERROR -> {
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

    /**
     * A completed original also reloads the thumbnail when the thumbnail path is blank or its file
     * is missing.
     */
    private fun handleLoadLargePhotoMissionStageChange(mission: LoadLargePhotoMission) {
        val image = findImageFromListByKey(mission.imageKey) ?: return
        when (mission.stage) {
            MissionStage.COMPLETE -> {
                if (mission.retrieveSource == ObjectCacheManager.ObjectDataSource.CAMERA) {
                    numberOfOriginalImageLoadedAfterThisVMInstanceCreated.incrementAndGet()
                }
                mission.retrieveOriginalImageOutputData?.let {
                    image.originalPath = it.originalPath
                    image.extraInfo = it.extraInfo ?: ""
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

    /**
     * Completion counts the mission only if its key was still marked running, then starts the next
     * queued requirement for that key. A final error also removes the mark and counts a failure,
     * but starts no further requirement.
     */
    private fun handleDeliverMissionStageChange(mission: DeliverMission) {
        when (mission.stage) {
            MissionStage.COMPLETE -> {
                if (mission.retrieveSource == ObjectCacheManager.ObjectDataSource.CAMERA) {
                    numberOfOriginalImageLoadedAfterThisVMInstanceCreated.incrementAndGet()
                }
                if (waitingForDeliverMap.containsKey(mission.imageKey)) {
                    synchronized(waitingForDeliverMap) {
                        waitingForDeliverMap.remove(mission.imageKey)
                            ?: return@handleDeliverMissionStageChange
                        completeDeliverMissionNumber.incrementAndGet()
                        postDeliverProgressUpdateEvent()
                    }
                }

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
                if (mission.stage.error && mission.stage.isFinalStage) {
                    // count it as a failed deliver mission.
                    synchronized(waitingForDeliverMap) {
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
        // Creates the local category if needed, then re-publishes the album on the main thread.
        image.category = AppLocalCategoryManager.getAppLocalCategoryOrCreate(
            albumInfo.value.idN,
            albumInfo.value.title,
            categoryId
        )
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

    /**
     * Progress is stored on the image, published as uploadingImage on the main thread and sent as
     * an item change.
     */
    override fun onUploadingImageChange(imageKey: String, progress: Double, timeConsumed: Long) {
        val image = findImageFromListByKey(imageKey) ?: return
        image.progress = progress
        Handler(Looper.getMainLooper()).post {
            uploadingImage.value = image
        }
        notifyImageChange(image)
    }

    override fun onProcessingProgressChange(imageKey: String, progress: Double, timeConsumed: Long) {
        val image = findImageFromListByKey(imageKey) ?: return
        // Progress of 0 or below is stored as 0.
        image.processingProgress = if (progress > 0) progress else 0.0
        image.processingTime = timeConsumed
        notifyImageChange(image)
    }

    /**
     * Picks the object type from the upload settings: video for VIDEO, RAW for RAW quality and
     * JPEG otherwise. Local sync mode uses NORMAL caching and any other mode STRICTLY. FTP mode
     * reloads from the FTP cache; camera modes reload only while the camera is ACTIVE.
     */
    private fun refreshImageList() = launchCoroutine {

        refreshImageListUI()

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

        if (transportProtocolMode.value == TransportProtocolMode.FTPMode) {
            businessProgress.postValue(BusinessProgressEnum.LOADING_IMAGE_LIST)

            // Set the file type transferred over FTP
            callCoreAPIFunctionWithCoroutine(CoreAPIV2::setFtpFileTypeMode.name) {
                SetFtpFileTypeModeRequest(fileTypeMode)()
            }

            // Fetch the objects cached from FTP
            val response = callCoreAPIFunctionWithCoroutine(CoreAPIV2::getFtpCacheObjects.name) {
                FtpCacheObjectsRequest()()
            } as CoreAPIResult
            // A failed call or a missing list still posts LOAD_END, so the loading state ends.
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
            RefreshObjectListRequest(fileTypeMode, cacheMode)()
        }
    }

    private fun startImageStatusUpdater() {

        // The period comes from the command interval: 0 or less gives 5000 ms, up to 100 gives 200
        // times the interval (25 gives 5000 ms), and above 100 gives 1000 times it (200 gives
        // 200,000 ms). It is computed once, at construction.
        val checkCacheProgressInterval = if (CorePreferences.commandInterval <= 0) {
            5000L
        } else {
            if (CorePreferences.commandInterval <= 100) {
                CorePreferences.commandInterval * 200L
            } else {
                CorePreferences.commandInterval * 1000L
            }
        }

        // Each tick may log battery use, and always requests a throttled cache check.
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

        // throttleLatest with one second passes the first request at once, then at most one per
        // second, always the latest; checkCache runs on the throttle's scheduler thread.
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
        // Same throttling as the cache check: one refresh at once, then at most one per second for
        // the latest request.
        imageListRefreshThrottle.
                throttleLatest(1, TimeUnit.SECONDS).
                subscribe(object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {
                imageListRefreshObserver = d
            }

            override fun onNext(t: Boolean) {

                numberOfWholeImageListRefreshAfterThisVMInstanceCreated.incrementAndGet()

                GL.i("MainViewModel", "Refreshing...")
                // The list is re-published on the main thread, while the counters are recomputed
                // on this thread under imageListLock.
                Handler(Looper.getMainLooper()).post {
                    notifyObserver(imageList)
                }
                updateImageGroupCount()

                // AI pick statistics are recomputed only in AI pick mode.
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

    /**
     * Works as two states. While the notice is hidden, it is shown once at least one image is
     * uploading and every uploading image has a local original. While it is shown, it is hidden
     * once no image is uploading. Example: two uploading images, one with a blank originalPath,
     * keep the notice hidden.
     */
    private fun checkCache() {

        synchronized(imageListLock) {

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

    /**
     * Logs on the first tick and every 60th tick after it; with the default 5000 ms period that is
     * every 300,000 ms.
     */
    private fun logBatteryConsumeInformation() {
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

    /**
     * Linear scan under imageListLock; the first image with a matching key is returned.
     */
    internal fun findImageFromListByKey(key: String): Image? {

        // Finds the image with the given key

        synchronized(imageListLock) {
            val imageIndex = imageList.value.indexOfFirst { image ->
                image.key == key
            }
            return if (imageIndex >= 0) {
                imageList.value[imageIndex]
            } else {
                GL.w("MainViewModel", "No image found with key:$key from imageList")
                null
            }
        }
    }

    /**
     * Same scan by objectRef; passing false suppresses the warning for a missing object.
     */
    internal fun findImageFromListByObjectRef(objectRef: Long, complainIfNotExist: Boolean = true): Image? {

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

    /**
     * Reads the thumbnail file size only when both dimensions are missing. The swap is guarded by
     * the flag, so repeated completions do not swap back; onObjectChangeEvent sets the flag when
     * the core has already fixed the size.
     */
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

    /**
     * A closed socket is recorded as a failure, the same as a failed connect.
     */
    override fun onClose() {
        LogConfig.websocket_status = "fail"
        GL.i("MainViewModel", "✉️ WebSocket 已关闭")
    }

    /**
     * Handles the new message first, then retries older deferred messages whose delay has passed;
     * deferred messages are checked only when a new one arrives.
     */
    override fun onPhotoStatusChangeMessage(data: JSONObject) {
        handleWebSocketImageStatusChangeMessage(data)
        checkUnhandledMessageQueue()
    }

    override fun onControlMessage(traceId: String, data: JSONObject) {
        try {
            // Any missing field or parse error is caught below and logged.
            val messageTypeName = data.getString("type")
            GL.d(TAG, "✉️ WS received a control message type:$messageTypeName")
            val messageTypeEnum = WebSocketControlMessageType.getEnum(messageTypeName)
            when (messageTypeEnum) {
                WebSocketControlMessageType.LOG_LEVEL -> {
                    val logLevel = data.getString("logLevel")
                    // Unknown level names fall back to INFO.
                    val coreLogLevel = when (logLevel) {
                        "DEBUG" -> Log.DEBUG
                        "INFO" -> Log.INFO
                        "WARN" -> Log.WARN
                        "ERROR" -> Log.ERROR
                        "VERBOSE" -> Log.VERBOSE
                        else -> Log.INFO
                    }
                    setCoreLogLevel(coreLogLevel)
                    GL.d(TAG, "logLevel  -> $coreLogLevel")
                }
                WebSocketControlMessageType.UPLOAD_LOG -> {
                    uploadLog()
                }
                WebSocketControlMessageType.CLEAR_CACHE -> GL.w(TAG, "WebSocketControlMessageType.CLEAR_CACHE is Deprecated!")
                WebSocketControlMessageType.CONTROL_SETTING -> {
                    // body is itself a JSON string. Each recognised key updates the current
                    // settings and unknown keys are logged; the result is saved and then applied.
                    val settingBody = JSONObject(data.getString("body"))
                    val keys = settingBody.keys()

                    val ps = PreferenceSettingManager.current
                    while (keys.hasNext()) {
                        val key = keys.next()
                        when (key) {
                            PreferenceSettings.PreferencesEnum.AUTO_CLEAR_CACHE.settingName -> {
                                val value = settingBody.getString(key)
                                ps.cacheSetting = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.LOW_END_PHONE_MODE.settingName -> {
                                val value = settingBody.getString(key)
                                ps.sliceReading = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.RETRIEVE_MODE.settingName -> {
                                val value = settingBody.getInt(key)
                                ps.commandInterval = value
                            }
                            PreferenceSettings.PreferencesEnum.IMPORTANT_UPDATE_ONLY.settingName -> {
                                val value = settingBody.getString(key)
                                ps.closeUpdateRemind = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.INITIAL_LOAD_ALL_AUTOMATICALLY.settingName -> {
                                val value = settingBody.getString(key)
                                ps.initialLoadAllAutomatically = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.DISCONNECT_ALERT.settingName -> {
                                val value = settingBody.getString(key)
                                ps.isRemindDisconnection = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.DUPLICATE_FILENAME_CHECK.settingName -> {
                                val value = settingBody.getString(key)
                                ps.isCheckRepeat = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.RETRIEVE_ALL_THE_WAY_TO_LEVEL3.settingName -> {
                                val value = settingBody.getString(key)
                                ps.retrieveAllTheWayToLevel3 = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.LOCAL_SYNC_MODE.settingName -> {
                                val value = settingBody.getString(key)
                                ps.localSyncMode = BoolTypeAdapter.toBool(value)
                            }
                            else -> {
                                GL.w(TAG, "setting:$key will not be apply to current preference settings.")
                            }
                        }
                    }
                    GL.i(TAG, "WebSocket modify preference settings to : $ps")
                    PreferenceSettingManager.save(ps, true)
                    PreferenceSettingManager.apply(ps)
                }
                WebSocketControlMessageType.CONNECT_CAMERA,
                WebSocketControlMessageType.UNKNOWN -> GL.w(TAG, "Unknown control message type:$messageTypeName")
                else -> {
                }
            }
        } catch (e: Exception) {
            GL.e(TAG, "✉️ WS exception while parsing control message:$data", e)
        }
    }

    /**
     * 检查消息队列
     * 如果有任何未处理的消息需要处理，检测是否到达自定义延迟时间
     * 如果到达，则处理它，否则等它
     */
    private fun checkUnhandledMessageQueue(): Job
    = launchCoroutine {
        // Handles deferred messages in arrival order and stops at the first one younger than
        // 10,000 ms, since later ones are younger still. Example: messages queued at 0 and 4,000;
        // at 12,000 the first is handled and the second waits. Retried messages run with
        // enqueueIfUnhandled false, so one that still mismatches is dropped.
        while (unhandledWebSocketMessageQueue.isNotEmpty()) {
            // Check the head of the queue without consuming it.
            val messageWrapper = unhandledWebSocketMessageQueue.firstOrNull()
                ?: return@launchCoroutine
            val now = System.currentTimeMillis()
            if (now - messageWrapper.receivedTime < imageStatusChangeWebSocketMessageHandleDelay) {
                return@launchCoroutine
            }
            // Check passed, so now we can remove the message.
            val messageWrapperToExecute = unhandledWebSocketMessageQueue.poll()
                ?: return@launchCoroutine
            handleWebSocketImageStatusChangeMessage(messageWrapperToExecute.messageBody, false)
        }
    }

    /**
     *  处理远程消息
     */

    private fun handleWebSocketImageStatusChangeMessage(message: JSONObject, enqueueIfUnhandled: Boolean = true) {
        // Reads the server id, status code, serial number, image key, timestamp and category id
        // from the message; a missing field throws JSONException to the caller.
        val ixvebexID = message.getString("a")
        val statusCode = message.getInt("s")
        val sn = message.getString("n")
        val key = message.getString("k")
        val messageTimestamp = message.getString("t").toLong()
        val categoryServerId = message.getString("sid")
        // Messages for keys not in the list are dropped.
        val imageFromLocalList = findImageFromListByKey(key) ?: return
        // An empty ixvebexId means the image has no server id yet and is accepted. Only a
        // different, non-empty id puts the message in the queue.
        if (imageFromLocalList.ixvebexId != "" && imageFromLocalList.ixvebexId != ixvebexID
        ) {
            // On a mismatch, a first-time message is deferred with its arrival time, and a retried
            // one is dropped.
            if (enqueueIfUnhandled) {
                unhandledWebSocketMessageQueue.add(
                    UnhandledImageStatusChangeWebSocketMessage(
                        message,
                        System.currentTimeMillis()
                    )
                )
            }
            return
        }
        // A different serial number means another device; the message is ignored.
        if (imageFromLocalList.serialNumber != sn) {
            GL.w(
                TAG,
                "Ignore WebSocket message about an image not in this device (sn:${imageFromLocalList.serialNumber} ? $sn) "
            )
            return
        }
        imageFromLocalList.updateServerSideStatus(
            ImageStatusEnum.mapServerImageStatusToImageStatusEnum(statusCode),
            messageTimestamp
        )
        // Associate the image with a category.
        val albumAppLocalId = albumInfo.value.idN
        val albumServerId = albumInfo.value.title
        // The category id string must parse as a Long, otherwise NumberFormatException reaches the
        // caller.
        imageFromLocalList.category = AppLocalCategoryManager.getAppLocalCategoryOrCreate(
                albumAppLocalId,
                albumServerId,
                categoryServerId.toLong()
        )
        notifyImageChange(imageFromLocalList)
    }

    /**
     * 是否需要显示connectivityError的dialog ，根据USB和Camera的逻辑一起判断
     */

    private fun shouldPopUpErrorConnectDialog(
        uStatus: GodsonUsbManager.UsbConnectionStatus,
        cStatus: ICamera.CameraStateEnum
    ): Boolean {
        // No new dialog while the previous one is open, and the record is not updated in that case
        // either.
        if (!hasLastConnectivityErrorDialogFinished.value) {
            return false
        }
        /** USB and Camera status have a number of connection statuses.
        The user needs to be reminded about the connection only in some cases. */
        val shouldRemind = when (uStatus) {
            // Connection states remind only together with a camera error; failure and rejection
            // states always remind; a granted permission reminds only if the camera is already
            // active; in-progress and power-off states never remind.
            GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT,
            GodsonUsbManager.UsbConnectionStatus.DISCONNECTED,
            GodsonUsbManager.UsbConnectionStatus.OK ->
                cStatus == ICamera.CameraStateEnum.ERROR
            GodsonUsbManager.UsbConnectionStatus.CONNECT_FAILED,
            GodsonUsbManager.UsbConnectionStatus.ERROR,
            GodsonUsbManager.UsbConnectionStatus.PERMISSION_REJECTED -> true
            GodsonUsbManager.UsbConnectionStatus.PERMISSION_GRANTED ->
                cStatus == ICamera.CameraStateEnum.ACTIVE
            GodsonUsbManager.UsbConnectionStatus.REQUESTING_PERMISSION,
            GodsonUsbManager.UsbConnectionStatus.CONNECTING,
            GodsonUsbManager.UsbConnectionStatus.POWER_OFF -> false
        }
        if (!shouldRemind) {
            return false
        }
        // The record uses the stored usbStatus and camera status, which are the same values
        // checkUsbConnectivity passes in.
        connectivityRecord.update(
            ConnectivityRecord(
                this.usbStatus,
                this.cameraStatus.value
            )
        )
        return connectivityRecord.isJustOverGate()
    }

    /**
     * Returns false when the owner's cloud storage has no room left and its limit time has passed.
     */
    private fun checkCloudStorageForUpload(storageInfo: Storage): Boolean {
        // Example: NOT_ENOUGH_ROOM with limitTime still in the future allows uploads, and once
        // limitTime passes they are refused. Any other status allows uploads.
        return storageInfo.getStatus() != CloudStorageStatus.NOT_ENOUGH_ROOM || storageInfo.limitTime >= System.currentTimeMillis()
    }

    /** Get cloud storage space information */
    private fun getAlbumStorageInfo(albumId: Long) {
        // The query runs on Dispatchers.Default; a non-success code or empty data leaves
        // cloudStorageInfo unchanged.
        launchCoroutine {
            val response = withContext(Dispatchers.Default) { getAlbumStorageInfoResult(this@MainViewModel, albumId) }
            if (response.code != HttpResponseCode.SUCCESS.code) {
                GL.e(
                    TAG,
                    "Failed to query Owner's cloud storage information for album:${albumId}, code:${response.code}"
                )
                return@launchCoroutine
            }
            response.data?.let {
                onCloudStorageInfoChange(it)
            }
        }
    }

    /**
     * The request is not checked further; its response is only logged.
     */
    fun postAiPickComment(str: String) {
        launchCoroutine {
            val response = async { PostAiPickCommentRequest(this@MainViewModel, str)() }.await()
            GL.i(
                TAG,
                "getAlbumInfo -> errorCode: ${response.code}, data: ${response.data}, message: ${response.msg}"
            )
        }
    }

    /**
     根据图片状态执行图片的主操作：上传、优先、重传或重试
     */
    fun doMainActionByImageStatus(image: Image, where: MainOperationFromWhere) {
        // Not-uploaded images start an upload, uploading images move their mission to the front,
        // uploaded images upload again, and upload or server errors retry. Other groups, including
        // load and other errors, post UnknownMainOperationEvent.
        when (image.status.group) {
            ImageStatusGroup.NOT_UPLOAD -> {
                GL.i(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [上传]")
                startToUploadImageWithKey(image.key, when (where) {
                    MainOperationFromWhere.IMAGE_LIST -> UploadMissionStartReason.UPLOAD_ONE
                    MainOperationFromWhere.LARGE_PHOTO_VIEWER -> UploadMissionStartReason.UPLOAD_ONE_LARGE
                })
            }
            ImageStatusGroup.UPLOADING -> {
                GL.i(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [优先]")
                bringToTopPriorityByUser(image.key)
                LogConfig.reportLater(UMengEventEnum.IMAGE_OPERATION_SET_TOP_PRIORITY_BUTTON_CLICK)
            }
            ImageStatusGroup.UPLOADED -> {
                GL.i(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [重传]")
                startToUploadImageWithKey(image.key, when (where) {
                    MainOperationFromWhere.IMAGE_LIST -> UploadMissionStartReason.UPLOAD_AGAIN
                    MainOperationFromWhere.LARGE_PHOTO_VIEWER -> UploadMissionStartReason.UPLOAD_AGAIN_LARGE
                })
            }
            ImageStatusGroup.UPLOAD_ERROR, ImageStatusGroup.SERVER_ERROR -> {
                GL.i(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [重试]")
                startToUploadImageWithKey(image.key, when (where) {
                    MainOperationFromWhere.IMAGE_LIST -> UploadMissionStartReason.UPLOAD_AGAIN
                    MainOperationFromWhere.LARGE_PHOTO_VIEWER -> UploadMissionStartReason.UPLOAD_AGAIN_LARGE
                })
            }
            else -> {
                GL.e(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [未知]")
                EventBus.getDefault().post(UnknownMainOperationEvent(image))
            }
        }
    }

    /**
     更改上传设置，先写入数据库，再在主线程更新界面数据

     @return 来自弹窗的设置不被支持时返回false，否则返回true
     */
    fun changeUploadSettings(
            source: SettingSourceEnum,
            newUploadType: UploadTypeEnum? = null,
            newUploadQuality: UploadQuality? = null,
            newUploadMode: UploadMode? = null,
            newActiveCardSlotIndex: Int? = null
    ): Boolean {
        // An unsupported mode fails a popup request outright; other sources fall back to choose
        // mode and continue.
        var nUploadMode = newUploadMode ?: uploadMode.value
        // 不支持的上传模式：弹窗来源直接失败，其他来源回退为选择上传
        if (!checkUploadModeSupported(nUploadMode, camera.value.cameraInfo?.usbMode, camera.value.cameraInfo?.vendorId)) {
            if (source == SettingSourceEnum.POPUP_DIALOG) {
                return false
            }
            nUploadMode = UploadMode.UPLOAD_MODE_CHOOSE
        }

        // RAW over FTP is refused the same way and falls back to the default quality.
        var nUploadQuality = newUploadQuality ?: uploadQuality.value
        // FTP模式不支持上传RAW
        if (transportProtocolMode.value == TransportProtocolMode.FTPMode
                && nUploadQuality.uploadQualityEnum == UploadQualityEnum.UPLOAD_QUALITY_RAW) {
            EventBus.getDefault().post(UploadQualityNotSupportedEvent(transportProtocolMode.value, nUploadQuality.uploadQualityEnum))
            if (source == SettingSourceEnum.POPUP_DIALOG) {
                return false
            }
            nUploadQuality = UploadQuality.default
        }

        // The settings are saved as a new ActivityAlbumData row on the calling thread, before any
        // LiveData changes; restoreSettingsAndPopupSettingDialog reads the latest row back.
        val activityAlbumData = ActivityAlbumData()
        activityAlbumData.uploadType = (newUploadType ?: uploadType.value).value
        activityAlbumData.uploadMode = nUploadMode.value
        activityAlbumData.uploadQualityEnum = nUploadQuality.uploadQualityEnum.value
        activityAlbumData.uploadQualityLoggerEdge = nUploadQuality.longerEdge
        activityAlbumData.uploadQualityValue = nUploadQuality.quality
        activityAlbumData.albumId = albumInfo.value.idN

        val result = activityAlbumData.save()
        GL.v(TAG, "相册上传信息写入存储数据库(result:$result)：$activityAlbumData")

        // On the main thread, only changed values are applied and reported. A type change, a
        // switch to or from RAW, or a new card slot clears the list and reloads it; a mode change
        // alone does not.
        Handler(Looper.getMainLooper()).post {
            var needRefresh = false
            if (newUploadType != null && newUploadType != uploadType.value) {
                uploadType.value = newUploadType
                reportSettingOperation(UMengEventEnum.UPLOAD_TYPE_SET, source, newUploadType.toString())
                needRefresh = true
            }
            if (nUploadMode != uploadMode.value) {
                uploadMode.value = nUploadMode
                reportSettingOperation(UMengEventEnum.UPLOAD_MODE_SET, source, uploadMode.value.toString())
            }
            if (nUploadQuality != uploadQuality.value) {
                reportSettingOperation(UMengEventEnum.UPLOAD_QUALITY_SET, source, nUploadQuality.toString())
                // 切换到RAW或从RAW切换走时需要刷新图片列表
                if (nUploadQuality.uploadQualityEnum == UploadQualityEnum.UPLOAD_QUALITY_RAW
                        || uploadQuality.value.uploadQualityEnum == UploadQualityEnum.UPLOAD_QUALITY_RAW) {
                    needRefresh = true
                }
                uploadQuality.value = nUploadQuality
                // The manager's confirm type follows whether the new quality is a video quality.
                missionManager.setConfirmType(nUploadQuality.uploadQualityEnum.isVideo)
            }
            // The slot index is compared with the active storage id and passed on as the storage
            // id to select.
            if (newActiveCardSlotIndex != null && newActiveCardSlotIndex != camera.value.activeStorageId) {
                setActiveStorageCard(newActiveCardSlotIndex)
                needRefresh = true
            }
            if (needRefresh) {
                imageList.value = ArrayList()
                refreshImageList()
            }
        }
        return true
    }

    override fun inJustBetweenTwoUpdateMissionsInterval() {}
}
