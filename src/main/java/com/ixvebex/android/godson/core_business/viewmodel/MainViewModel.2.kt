package com.ixvebex.android.godson.core_business.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.service.WebSocketClient
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.enums.ColumnStyleEnum
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Category
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.ImageListCategoryCounter
import com.ixvebex.android.godson.model.data.Storage
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.model.remote.LogConfig
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay

/**
 * Holds the state of the upload and deliver page and reacts to web socket and mission events.
 */
class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    companion object {
        private const val TAG = "MainViewModel"

        // 上次选择的列表样式
        private const val IMAGE_LIST_STYLE_CHOSEN_LAST_TIME_KEY = "image_list_style_chosen_last_time"
    }

    // 参数
    private lateinit var launchMode: BusinessMode
    /**
     * Written only in DeliverMode; other modes leave the earlier value in place.
     */
    private var deliverType: DeliverType? = null // 只有交图模式才需要
    // 列表样式
    private lateinit var imageListStyle: NonNullLiveData<ColumnStyleEnum>
    private lateinit var uploadMode: NonNullLiveData<UploadMode> // 传输协议
    lateinit var albumInfo: NonNullLiveData<Album>
        private set
    // 界面可见性
    lateinit var isActivityInFrontStage: NonNullLiveData<Boolean>
        private set
    lateinit var userInfo: NonNullLiveData<String>
    // 连接与相机状态
    lateinit var connectionStatus: NonNullLiveData<PhysicalConnectionStatus>
    lateinit var cameraStatus: NonNullLiveData<ICamera.CameraStateEnum>
    // FTP Server信息
    lateinit var ftpServerIpInfo: NonNullLiveData<String>
    // 业务进度
    lateinit var businessProgress: NonNullLiveData<BusinessProgressEnum>
    lateinit var hasLastConnectivityErrorDialogFinished: NonNullLiveData<Boolean>
    // 云空间
    lateinit var cloudStorageInfo: MutableLiveData<Storage>
    lateinit var connectedFtpClient: NonNullLiveData<Int>
        private set
    // 全部缓存提示
    lateinit var showAllCacheNotice: NonNullLiveData<Boolean>

    // 图片列表分类计数
    lateinit var imageListCategoryCounter: NonNullLiveData<ImageListCategoryCounter>

    // 正在上传的图片
    lateinit var uploadingImage: MutableLiveData<Image>

    // 目前展示的图片列表
    lateinit var currentList: List<Image>

    // 传输协议模式
    lateinit var transportProtocolMode: NonNullLiveData<TransportProtocolMode>

    // 上传的类型
    lateinit var uploadType: NonNullLiveData<UploadTypeEnum>

    // 前端展示进度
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

    enum class BusinessMode {
        UploadMode,
        DeliverMode,
    }

    /**
     * value is the integer code of each delivery choice, from 0 to 2.
     */
    enum class DeliverType(val value: Int) {
        DISPLAYED_AND_RETOUCHED(0),//展示修都交付
        DISPLAYED_ONLY(1),//只交付展示
        RETOUCHED_ONLY(2);//只交付修图
    }

    interface LoadAllCategoriesCallback {
        fun callback(error: AppErrorCode, categoryList: List<Category>)
    }

    // 当前预览的索引
    var previewIndex = 0

    // 等待一级任务完成的objectRef
    private lateinit var waitingForLevel1Set: MutableSet<Long>

    /**
     * 初始加载中待加载的图片数量
     */
    @Volatile
    private lateinit var numberOfImageToBeLoadedInInitializeLoading: AtomicInteger

    /**
     * Cleared whenever a different album is loaded, so entries never carry over between albums.
     */
    private lateinit var waitingForLevel1ThenUploadImageRefSet : HashSet<WaitingForStartMission>
    private lateinit var waitingForLevel1ThenAIPickRefSet: HashSet<Long>

    // 任务管理器
    private lateinit var missionManager: MissionManager

    /**
     * Switches the transfer mode's FTP server, then reloads album data only when the album
     * changed.
     */
    fun refreshData(newAlbumId: Long, newSepId: Long, launchMode: BusinessMode, deliverType: DeliverType? = null,
                    tpMode: TransportProtocolMode, forceAccelerate: Boolean = false) {
        this.launchMode = launchMode
        // postValue applies the mode later on the main thread, so observers see it after this
        // method returns.
        transportProtocolMode.postValue(tpMode)
        when (tpMode) {
            TransportProtocolMode.PTPMode -> {
                CoreAPIV2.stopFtpServer()
            }
            TransportProtocolMode.FTPMode -> {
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
            // In DeliverMode a null deliverType is logged with a stack trace first; the non-null
            // assertion below then throws, so this call never returns with deliverType unset.
            if (deliverType == null) {
                GL.e(TAG, "NULL deliverType on mode:$launchMode", Throwable())
            }
            deliverType!!
            this.deliverType = deliverType
        }
        // Everything in this block runs only when the album or sep id differs from the current
        // one, so repeated calls for the same album keep the loaded state and the waiting sets.
        if (newAlbumId != albumInfo.value.idN || newSepId != albumInfo.value.sepId) {

            val newAlbumInfo = Album(newAlbumId, newSepId)
            albumInfo.value = newAlbumInfo
            saveAlbumInfoToLocalDB(newAlbumInfo)
            updateLogConfig(newAlbumId, newSepId)
            this.getAlbumInfo(newAlbumId)
            if (launchMode == BusinessMode.UploadMode) {
                this.loadCurrentCategory(newAlbumId, newSepId)
                loadAllCategoriesInCurrentAlbum(object : LoadAllCategoriesCallback {
                    override fun callback(error: AppErrorCode, categoryList: List<Category>) {
                        // The callback may arrive on any thread, so the album is mutated and
                        // observers notified on the main looper.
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
            // Each set is cleared under its own lock because other threads add to it under that
            // same lock.
            synchronized(waitingForLevel1ThenUploadImageRefSet) {
                waitingForLevel1ThenUploadImageRefSet.clear()
            }
            synchronized(waitingForLevel1ThenAIPickRefSet) {
                waitingForLevel1ThenAIPickRefSet.clear()
            }
        }
        // This runs after albumInfo may have been replaced above, so the tag is built from the new
        // album.
        if (tpMode == TransportProtocolMode.FTPMode) {
            CoreAPIV2.setFtpServerCacheTag(generateTag(this.albumInfo.value))
        }
        // Falls back to one column when no style has been saved.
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
        // Local sync mode never keeps a web socket open; otherwise one connects for the current
        // album id with the current token.
        if (CorePreferences.localSyncMode) {
            WebSocketClient.getInstance().closeConnection(reason = "Local sync mode do not use web socket.")
        } else {
            WebSocketClient.getInstance().connect(albumInfo.value.idN, Token.getToken())
        }
    }

    // 本地缓存
    private suspend fun loadFtpCache(list: List<*>) {
        val newImageList: MutableList<Image> = mutableListOf()
        val freshIds = mutableListOf<Long>()
        for (imageExtra in list) {
            // Entries that are not maps, or whose data yields no image, are skipped without error.
            if (imageExtra !is Map<*, *>) {
                continue
            }
            val image =
                constructNewImageInstanceFromImageData(imageExtra) ?: continue
            // The set is shared with other threads, so writes hold its lock.
            synchronized(waitingForLevel1Set) {
                waitingForLevel1Set.add(image.objectRef)
            }
            newImageList.add(image)
            // Only images at level 1 or above get a checkpoint restored or a sync mission started;
            // all images still appear in the list.
            if (image.level >= 1) {
                // 上传的任务 没上传的进入上传队列
                restoreUploadCheckpointOrStartSyncMission(image)
            }
            freshIds.add(image.objectRef)
        }
        this@MainViewModel.updateImageListAndUpdateUI(newImageList)
        delay(500)
        // FTP模式才考虑missionManger
        missionManager.clearAllHaveNotBeenStartedLowPriorityMissions()
        // The count is the size of the whole set, including objectRefs added before this call, and
        // each objectRef counts once even if the list repeats it.
        numberOfImageToBeLoadedInInitializeLoading.set(waitingForLevel1Set.size)
        businessProgress.postValue(BusinessProgressEnum.LOAD_END)
    }

}
