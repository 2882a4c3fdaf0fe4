package com.ixvebex.android.godson.core_business.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.service.WebSocketClient
import com.ixvebex.android.common_support.util.AndroidUtil
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.services.GodsonIpManager
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.enums.ColumnStyleEnum
import com.ixvebex.android.godson.core_business.enums.SelectLoadingQuantityEnum
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.CacheableEvent
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.core_business.service.OssClient
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Camera
import com.ixvebex.android.godson.model.data.DeliverRequirement
import com.ixvebex.android.godson.model.data.DeliverRequirementSummarize
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.ImageListCategoryCounter
import com.ixvebex.android.godson.model.data.Storage
import com.ixvebex.android.godson.model.data.StorageCardSlot
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.DuplicateFileStrategyEnum
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.model.local.Token
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class MainViewModel constructor(application: Application) : BaseViewModel(application),
    IWebSocketListener, MissionManagerListener {
   
    enum class BusinessMode {
        UploadMode, DeliverMode,
    }
    
    /**
     * The codes are given explicitly, so reordering the constants does not change value.
     */
    enum class DeliverType(val value: Int) {
        DISPLAYED_AND_RETOUCHED(0),
        DISPLAYED_ONLY(1),
        RETOUCHED_ONLY(2)
    }
    
    /**
     * The arrival time is kept so the message can wait
     * imageStatusChangeWebSocketMessageHandleDelay in unhandledWebSocketMessageQueue before it is
     * handled.
     */
    private class UnhandledImageStatusChangeWebSocketMessage(
        val messageBody: JSONObject,
        val receivedTime: Long
    )
    
    companion object {
        private const val TAG = "MainViewModel"
        /**
         * 3600 * 1000 = 3,600,000 ms, computed as an Int.
         */
        private const val MILLISECONDS_IN_ONE_HOUR = 3600 * 1000
        private const val UNKNOWN_CAMERA_MODEL = "UNKNOWN"
        private const val DEFAULT_DEVICE_SERIAL_NUMBER = "DEFAULT_SN"

        // Battery level log interval
        private const val batteryCapacityLogInterval = 60

        // Alert is sent when the number of objects reaches this gate
        private const val NUMBER_OF_OBJECT_GATE_TO_SEND_ALERT = 1500

        /**
         * 10 * 60 * 1000 = 600,000 ms. This is an Int, unlike the Long periods below.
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
        
        /**
         * 5 * 60 * 1000L = 300,000 ms. The trailing L makes the product a Long.
         */
        private const val DUPLICATE_DECISION_VALID_PERIOD = 5 * 60 * 1000L
    }

    /**
     * This starts at the maximum of 3 retries.
     */
    private var cameraReconnectTimesRemain = RECONNECT_ERROR_CAMERA_MAXIMAL_TIMES
        
    private val ONE_SECOND = 1000L

    private var periodOfTimeStart = 0L

    var customizeQuantityForInitialLoading: Int? = null

    private var userDecisionForInitialLoading: SelectLoadingQuantityEnum? = null

    // 用户取消上传的图片集合
    private var userCancelledUploadImageSet = mutableSetOf<String>()

    /**
     * The battery level is read once, when the instance is created.
     */
    private val batteryCapacityWhenVMCreated =
        AndroidUtil.getCachedBatteryRemainCapacity(true, getApplication())

    // 周期内失败的次数
    private var counterOfFailureInPeriodOfTime: Long = 0


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // START:: 核心监控指标
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 是否曾经连接过任意设备
    private var hasEverConnectAnyDevice = false

    /**
     * These counters start at zero for each instance. AtomicInteger lets the executor threads
     * update them without a lock.
     */
    private val numberOfOriginalImageLoadedAfterThisVMInstanceCreated = AtomicInteger(0)

    private val numberOfUploadMissionManagerCompletedAfterThisVMInstanceCreated =
        AtomicInteger(0)

    private val numberOfWholeImageListRefreshAfterThisVMInstanceCreated =
        AtomicInteger(0)

    private val numberOfCategoryCountUpdatedAfterThisVMInstanceCreated =
        AtomicInteger(0)

    private val imageListUIUpdatedCounter = AtomicInteger(0)

    private val timeOfGettingFocusAfterThisVMInstanceCreated = AtomicLong(0L)
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // END:: 核心监控指标
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private var lastTimeGetFocus = 0L

    /**
     * A PublishSubject only delivers to subscribers present at emission time, so values emitted
     * before initAllCacheCheckSubscriber subscribes are dropped.
     */
    private var allCachedCheckThrottle: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * This is assigned in init. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var allCachedCheckObserver: Disposable

    private var eventCacheQueue = ConcurrentLinkedQueue<CacheableEvent>()

    // 手动赋值和手动清空的时候，需要同步本对象和imageList，这里使用这个字段作为锁
    private val imageListLock = Any()

    /**
     * This has the same PublishSubject rule as allCachedCheckThrottle: emissions before
     * initImageListThrottle subscribes are lost.
     */
    private val imageListRefreshThrottle = PublishSubject.create<Boolean>()
    private lateinit var imageListRefreshObserver: Disposable

    var userDefinedDestinationIp: String? = null
    var destinationIp: String? = null

    var syncSameNumberOfPhotoNextTime = false

    private var aiRetouchEndTimer: Timer? = null
    private var aiRetouchWillEndSoonTimer: Timer? = null
    private var noConnectionTimer: Timer? = null

    // == debug info ==
    private var debugInfoRefresher: ScheduledExecutorService? = null

    // == Main business object == start
    private val repository = HTTPRequest()

    private val missionManager: MissionManager = MissionManager(application.applicationContext, this)

    private var launchMode = BusinessMode.UploadMode

    private var deliverType = DeliverType.DISPLAYED_AND_RETOUCHED

    /**
     * Starting at 0 with LET_USER_DECIDE means no earlier duplicate decision exists when the
     * instance is created.
     */
    private var lastDuplicateCheckBoxTime = 0L

    private var lastDuplicateDecision = DuplicateFileStrategyEnum.LET_USER_DECIDE

    /**
     * No comparator is given, so DuplicateCheckableMission must implement Comparable, or insertion
     * throws ClassCastException. The head is the smallest element, not the oldest.
     */
    var duplicateQueues: PriorityBlockingQueue<DuplicateCheckableMission> =
        PriorityBlockingQueue()

    // level 1 waiting for mission
    private val waitingForLevel1Set: MutableSet<Long> = LinkedHashSet()

    @Volatile
    private var numberOfImageToBeLoadedInInitializeLoading = AtomicInteger(0)

    private val waitingForLevel1ThenUploadImageRefSet = HashSet<WaitingForStartMission>()
    
    private val waitingForLevel1ThenAIPickRefSet = HashSet<Long>()

    /**
     * LinkedHashMap keeps image keys in insertion order. Each deque holds that key's requirements
     * first in, first out.
     */
    private val waitingForLevel1ThenDeliverImageKeyRequirementMap: MutableMap<String, LinkedBlockingDeque<DeliverRequirement>> =
        LinkedHashMap()

    private val waitingForDeliverMap: MutableMap<String, DeliverRequirement> = LinkedHashMap()
    private var totalNumberOfDeliverRequirement = AtomicInteger(0)
    private var deliverRequirementNotInThisCard = AtomicInteger(0)

    @Volatile
    private var completeDeliverMissionNumber = AtomicInteger(0)

    @Volatile
    private var errorDeliverMissionNumber = AtomicInteger(0)

    @Volatile
    private var noLevel1RequirementNumber = AtomicInteger(0)

    private val imageKeyToUploadMissionIdMap = ConcurrentHashMap<String, String>()

    private var uploadBatchDuplicateStrategyMap: MutableMap<Long, DuplicateFileStrategyEnum> = LinkedHashMap()
    
    // level 2
    private var deliverRequirementSummarize: DeliverRequirementSummarize? = null

    private var previewIndex = 0
    
    // == Main business object == done

    val imageList = NonNullLiveData<List<Image>>(ArrayList())
    val imageListStyle = NonNullLiveData(ColumnStyleEnum.ONE_COLUMN)
    var cameraStorageList = NonNullLiveData<List<StorageCardSlot>>(ArrayList())
    var uploadQuality = NonNullLiveData(UploadQuality.getDefault())
    var uploadMode = NonNullLiveData(UploadMode.UPLOAD_MODE_CHOOSE)
    var camera = NonNullLiveData(Camera())

    private val albumInfo = NonNullLiveData(Album())
    private val isActivityInFrontStage = NonNullLiveData(false)
    private var userInfo = NonNullLiveData("")
    private var connectionStatus = NonNullLiveData(PhysicalConnectionStatus.NOT_CONNECT)
    private var debugProgressInfo = NonNullLiveData("")

    private var debugMissionUpdaterWorking =
        NonNullLiveData("")

    private var cameraStatus =
        NonNullLiveData(ICamera.CameraStateEnum.NOT_CREATED)
    private var ftpServerIpInfo = NonNullLiveData("")
    private var businessProgress = NonNullLiveData(BusinessProgressEnum.NONE)
    /**
     * This starts true, so no connectivity error dialog is pending at creation.
     */
    private var hasLastConnectivityErrorDialogFinished = NonNullLiveData<Boolean>(true)
    private var cloudStorageInfo = MutableLiveData<Storage>()
    private var connectedFtpClient = NonNullLiveData<Int>(0)
    private var showAllCacheNotice = NonNullLiveData(false)
    private var imageListCategoryCounter =
        NonNullLiveData(ImageListCategoryCounter())

    private var possibleDestinationIps = mutableListOf<String>()

    private lateinit var cameraEventObserver: Disposable

    /**
     * Each executor runs its tasks one at a time on its own thread. A slow task delays every later
     * task on the same executor but not the others.
     */
    private val imageListUIUpdater = Executors.newSingleThreadScheduledExecutor()!!
    private val cameraStarter = Executors.newSingleThreadExecutor()!!
    private val connectivityChecker = Executors.newSingleThreadScheduledExecutor()!!
    private val usbStatusChecker = Executors.newSingleThreadScheduledExecutor()!!
    private val ipStatusChecker = Executors.newSingleThreadScheduledExecutor()!!
    private val queueGroupManagerChecker = Executors.newSingleThreadScheduledExecutor()!!
    private val waitingSetChecker = Executors.newSingleThreadScheduledExecutor()!!

    private var usbStatus = GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT

    // ip manager
    private var ipStatus = GodsonIpManager.IpConnectionStatus.NOT_CONNECT

    private var uploadingImage = MutableLiveData<Image>()

    private var currentList: List<Image> = ArrayList()

    private var transportProtocolMode = NonNullLiveData(TransportProtocolMode.UNKNOWN)

    private var uploadType = NonNullLiveData(UploadTypeEnum.PHOTO)

    /**
     * Each step depends on the properties declared above it. The throttle subjects get their
     * subscribers before missionManager.start() and the checkers begin producing work.
     */
    init {
        GL.i(TAG, "this:$this init")
        // This hands the instance to the socket client before the properties declared after the
        // init block have been set.
        WebSocketClient.getInstance().init(this)
        AppLocalCategoryManager.resetUsedCounter()
        initAllCacheCheckSubscriber()
        initImageListThrottle()
        OssClient.prepare(getApplication(), Token.getToken())
        missionManager.start()
        startObserveCameraEvent()
        startImageStatusUpdater()
        startConnectivityChecker()
        startUsbStatusChecker()
        startIpStatusChecker()
        startQueueGroupManagerChecker()
        startWaitingSetChecker()
        startNoUsbConnectionCheckingTimer()
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this and every
     * property below it are set only after the init block has finished. Anything the init block
     * starts on another thread sees false, null or 0 here until then.
     */
    private var ipStatusChecking = true

    // 5 minutes
    private val PERIOD_OF_TIME = 5 * 60 * 1000L

    // 统计周期内通知超过5次
    private val ALARM_GATE = 5

    // 队列存储还没有被处理过的图片状态变化的WebSocket消息
    private val unhandledWebSocketMessageQueue = ConcurrentLinkedQueue<UnhandledImageStatusChangeWebSocketMessage>()

    // 图片状态变化的WebSocket消息在队列中的暂缓时长
    private val imageStatusChangeWebSocketMessageHandleDelay = 10000

    /**
     * The initial values match usbStatus and cameraStatus, so the first comparison sees no change.
     */
    private var connectivityRecord = ConnectivityRecord(
        GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT,
        ICamera.CameraStateEnum.NOT_CREATED
    )

    enum class BusinessProgressEnum {
        NONE, STARTING_CAMERA, NO_CAMERA_CONNECT, CAMERA_ERROR, SETTING_ACTIVE_STORAGE_CARD,
        LOADING_STORAGE_CARD_LIST, LOADING_IMAGE_LIST, SHUTDOWN_CAMERA, INITIAL_SUCCESS, NO_STORAGE_CARD,
        START_INITIAL_LOADING, LOAD_END
    }
}
