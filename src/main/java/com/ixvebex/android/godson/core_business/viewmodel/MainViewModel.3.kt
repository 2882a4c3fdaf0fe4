package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.service.WebSocketClient
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.PtpCamera
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.services.GodsonIpManager
import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.enums.ColumnStyleEnum
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.CacheableEvent
import com.ixvebex.android.godson.core_business.event.MultiCategoriesAndImageListStyleConflictEvent
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.AppLocalCategory
import com.ixvebex.android.godson.model.data.Camera
import com.ixvebex.android.godson.model.data.CameraInfo
import com.ixvebex.android.godson.model.data.Category
import com.ixvebex.android.godson.model.data.UserInfo
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import com.ixvebex.android.godson.model.remote.LogConfig
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Timer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

/**
 * Screen state for the main capture flow: album, camera, user label and connection status as
 * LiveData, plus the background checkers. It also receives WebSocket and mission-manager
 * callbacks.
 */
class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {
    companion object {
        private const val TAG = "MainViewModel"
    }

    private var debugInfoRefresher: ScheduledExecutorService? = null

    private var aiRetouchEndTimer: Timer? = null
    // AI精修即将结束的提醒
    private var aiRetouchWillEndSoonTimer: Timer? = null
    private var noConnectionTimer: Timer? = null

    private lateinit var eventCacheQueue: ConcurrentLinkedQueue<CacheableEvent>

    private var lastTimeGetFocus: Long = 0
    private val timeOfGettingFocusAfterThisVMInstanceCreated = AtomicLong(0)

    private var allCachedCheckObserver: Disposable? = null
    private var imageListRefreshObserver: Disposable? = null
    private var cameraEventObserver: Disposable? = null

    internal val missionManager: MissionManager

    val imageListStyle = NonNullLiveData(ColumnStyleEnum.ONE_COLUMN)

    val camera = NonNullLiveData(Camera())
    val albumInfo = NonNullLiveData(Album())
    val userInfo = NonNullLiveData<String>("用户")

    lateinit var connectionStatus: NonNullLiveData<PhysicalConnectionStatus>
        private set
    private lateinit var debugProgressInfo: NonNullLiveData<String>
    private lateinit var debugMissionUpdaterWorking: NonNullLiveData<String>
    private lateinit var transportProtocolMode: NonNullLiveData<TransportProtocolMode>

    private var destinationIp: String? = null
    private var userDefinedDestinationIp: String? = null
    private var possibleDestinationIps: MutableList<String?> = mutableListOf()
    private var ipStatusChecking = false

    /**
     * Each checker has its own single-thread executor, so runs of one checker never overlap, and a
     * slow run only delays that checker.
     */
    private val imageListUIUpdater: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val cameraStarter: ExecutorService = Executors.newSingleThreadExecutor()
    private val connectivityChecker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val usbStatusChecker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val ipStatusChecker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val queueGroupManagerChecker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val waitingSetChecker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private fun loadUserInfo() {
        val userInfo: UserInfo? = LitePal.findLast(UserInfo::class.java)
        userInfo?.apply {
            // Only when phone has at least 11 characters and its first four and characters 7–10
            // match one of the listed pairs is the middle masked, e.g. "nick 130****0001". Every
            // other phone is shown in full.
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

    private fun saveAlbumInfoToLocalDB(album: Album) {
        // clearSavedState makes save() insert a new row instead of updating the old one.
        // restoreAlbumInfoFromLocalDB reads the newest row.
        album.clearSavedState()
        album.save()
    }

    private fun restoreAlbumInfoFromLocalDB(): Album? {
        return LitePal.findLast(Album::class.java)
    }

    private fun updateLogConfig(albumId: Long, categoryId: Long) {
        LogConfig.setAlbumId(albumId.toString())
        LogConfig.setSepId(categoryId.toString())
    }

    fun updateCategory(categoryId: Long, categoryName: String, numberOfCategoryInAlbum: Int) {
        // The held Album is changed in place, so the value reference stays the same and observers
        // are notified explicitly.
        albumInfo.value.sepId = categoryId
        albumInfo.value.sepName = categoryName
        albumInfo.value.categoryNumber = numberOfCategoryInAlbum
        LogConfig.setSepId(categoryId.toString())
        notifyObserver(albumInfo)

        checkCategoryDisplayAndRecyclerStyle()
    }

    /**
     * Categories whose idN is not a Long, or that have no stored AppLocalCategory, are left out. A
     * repeated id keeps the last match.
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

    fun setImageListStyle(style: ColumnStyleEnum) {
        // The column count is stored so the style can be restored later.
        SpUtil.putInt("image_list_style_chosen_last_time", style.column)
        imageListStyle.value = style
        checkCategoryDisplayAndRecyclerStyle()
    }

    private fun checkCategoryDisplayAndRecyclerStyle() {
        // Posts the conflict event when a multi-column list is chosen while the album has more
        // than one category.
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

    fun startShowStatistics() {
        // Runs every 5 ms after a 1 ms start. It overwrites the album title, the category name and
        // the user label with debug text until stopShowStatistics is called.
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
        // Both statistics are logged, but only the queue part is returned.
        return q
    }

    fun onActivityFocusChange(hasFocus: Boolean) {
        if (hasFocus) {
            // Focus time starts counting only after the first gain. A loss before any gain adds
            // nothing.
            lastTimeGetFocus = System.currentTimeMillis()
        } else if (lastTimeGetFocus != 0L) {
            // Time since focus was last gained, e.g. gained at 1000 ms and lost at 4000 ms adds
            // 3000.
            val lostFocusDuration = System.currentTimeMillis() - lastTimeGetFocus
            timeOfGettingFocusAfterThisVMInstanceCreated.addAndGet(lostFocusDuration)
        }
    }

    fun clearEventCacheQueue() {
        eventCacheQueue.clear()
    }

    fun cacheEvent(event: CacheableEvent): Boolean {
        var newEventCached = false
        // Events equal to one already queued are dropped. The result is true only when the event
        // was added.
        if (!eventCacheQueue.contains(event)) {
            eventCacheQueue.add(event)
            newEventCached = true
            GL.i(TAG, "cache an event ${event::class.java.simpleName}")
        }
        return newEventCached
    }

    fun reactivateACachedEvent() {
        // One event per call, oldest first. An empty queue posts nothing.
        val cachedEvent = eventCacheQueue.poll()
        cachedEvent?.let {
            GL.i(TAG, "Reactivate a cached event:${it::class.java.simpleName}")
            EventBus.getDefault().post(cachedEvent)
        }
    }

    override fun onCleared() {
        GL.i(TAG, "this:$this cleared")
        CoreAPIV2.stopFtpServer()
        WebSocketClient.instance.closeConnection(reason = "MainViewModel cleared")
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
        missionManager.stop()
        // Blocks the calling thread until stopCameraAction finishes. It runs after the mission
        // manager has stopped.
        stopCamera()
        super.onCleared()
    }

    private fun stopCamera() {
        runBlocking {
            stopCameraAction()
        }
    }

    // 任务队列管理组检查
    private fun startQueueGroupManagerChecker() {
        // Every minute, logs the queue statistics, at a higher level when any task queue is not
        // empty.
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
        waitingSetChecker.scheduleWithFixedDelay({
            checkWaitingSet()
            checkAIPickWaitingSet()
        }, 1L, 1L, TimeUnit.SECONDS)
    }

    /**
     * Records a possible camera ip while no destination ip is set.
     */
    internal fun foundPossibleCameraIp(cameraIp: String?) {
        // Candidates are collected only until a destination is fixed. Nulls and duplicates are
        // kept.
        if (destinationIp == null) {
            possibleDestinationIps.add(cameraIp)
        }
    }

    fun setUserDefinedDestinationIp(ip: String?) {
        userDefinedDestinationIp = ip
        GL.i(TAG, "User set ip as $ip")
    }

    fun setResetDestinationIp() {
        GL.i(TAG, "reset destinationIp from $destinationIp to null")
        destinationIp = null
        // A placeholder camera with an empty label in PTP-IP mode, so the UI no longer shows the
        // old address.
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
        // A user-defined ip always wins and replaces destinationIp whenever the two differ.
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

        // Order: fixed destination, then the oldest candidate, then null. A candidate is removed
        // when taken, so each run without a fixed destination tries the next one. A null candidate
        // is consumed and treated like having none.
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

    private var ipStatus: GodsonIpManager.IpConnectionStatus? = null

    private fun startIpStatusChecker() {
        ipStatusChecker.scheduleWithFixedDelay({
            fun startIpStatusCheckerAction(viewModel: MainViewModel) {
                // Runs only in PTP wireless mode. Other modes leave connectionStatus untouched.
                if (transportProtocolMode.value != TransportProtocolMode.PTPWirelessMode) return
                val connectIp: String? = getConnectIp()

                // 如果根本没有配置ip
                if (connectIp == null) {
                    connectionStatus.postValue(PhysicalConnectionStatus.NOT_CONNECT)
                    // 开始扫描ip
                    runBlocking { scanCameraIp(viewModel) }
                    return
                }

                val result = CoreAPIV2.getIpStatus(connectIp)
                // A non-success error code is only logged. Nothing is posted and no candidate is
                // fixed.
                GL.l(
                    if (result.errorCode == FlashCoreError.SUCCESS.code) 2 else 6,
                    TAG,
                    "getIpStatus -> errorCode: " + result.errorCode + ", data: " + result.data + ", message: " + result.message,
                    null
                )

                if (result.errorCode == FlashCoreError.SUCCESS.code) {
                    // The status is read from the "status" key. Any other type is logged with a
                    // stack trace, and the stored status is left unchanged.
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
                        // Logged at a higher level only when the status differs from the previous
                        // run.
                        GL.l(
                            if (this.ipStatus != ipStatus) 4 else 2,
                            TAG,
                            "ipStatus changed ${this.ipStatus} -> $ipStatus",
                            null
                        )

                        // 如果找到了ip，则直接使用此ip作为目标进行检查
                        if (ipStatus == GodsonIpManager.IpConnectionStatus.OK) {
                            // Once a candidate answers OK, it becomes the fixed destination, and
                            // later runs stop consuming candidates.
                            this@MainViewModel.destinationIp = connectIp
                        }

                        this@MainViewModel.ipStatus = ipStatus
                        connectionStatus.postValue(getPhysicalConnectionStatus(ipStatus))
                    }
                }
            }

            startIpStatusCheckerAction(this@MainViewModel)
        }, 1L, 1L, TimeUnit.SECONDS)
    }

    private fun getPhysicalConnectionStatus(ipConnectionStatus: GodsonIpManager.IpConnectionStatus): PhysicalConnectionStatus {
        return when (ipConnectionStatus) {
            GodsonIpManager.IpConnectionStatus.NOT_CONNECT -> PhysicalConnectionStatus.NOT_CONNECT
            // TRYING_TO_CONNECT is shown the same as NOT_CONNECT. The when has no else, so a new
            // enum value fails to compile until it is mapped.
            GodsonIpManager.IpConnectionStatus.TRYING_TO_CONNECT -> PhysicalConnectionStatus.NOT_CONNECT
            GodsonIpManager.IpConnectionStatus.CONNECTING -> PhysicalConnectionStatus.CONNECTING
            GodsonIpManager.IpConnectionStatus.DISCONNECTED -> PhysicalConnectionStatus.DISCONNECTED
            GodsonIpManager.IpConnectionStatus.OK -> PhysicalConnectionStatus.OK
            GodsonIpManager.IpConnectionStatus.CONNECT_FAILED -> PhysicalConnectionStatus.CONNECT_FAILED
            GodsonIpManager.IpConnectionStatus.ERROR -> PhysicalConnectionStatus.ERROR
        }
    }

}
