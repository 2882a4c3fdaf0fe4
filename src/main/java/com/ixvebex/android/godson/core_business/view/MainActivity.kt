/*
 * Runs the main upload screen. It reads the album, category and transport settings from the
 * launching intent and hands them to MainViewModel, then mirrors the view model's LiveData into
 * the bound layout: camera state, connection status, upload counters, storage cards and upload
 * settings. Taps on tabs, the batch button, dialogs and the scroll seek bar mostly call back into
 * the view model. EventBus events from elsewhere become toasts, top tips and dialogs on the main
 * thread. The shared isHasDialog flag decides whether a dialog event shows at once or is cached
 * and replayed later by a one-second timer. While keep-alive is enabled, a repeating alarm, a
 * keep-alive service and a wake lock run alongside the screen, and onDestroy tears these down
 * together with the timer, handler callbacks, receiver and dialogs.
 */
package com.ixvebex.android.godson.core_business.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.os.Vibrator
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableArrayList
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.WebSocketClient
import com.ixvebex.android.common_support.util.ButtonUtils
import com.ixvebex.android.common_support.util.DisplayUtil
import com.ixvebex.android.common_support.util.ImageUtil
import com.ixvebex.android.common_support.util.LocaleHelper
import com.ixvebex.android.common_support.util.NetWorkSpeedUtils
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.common_support.util.StorageUtils
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.cameras.ICamera.CameraStateEnum
import com.ixvebex.android.godson.core.ftp.GodsonFtpError
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.utils.FilePathUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.constant.CoreConfig
import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.BatchUploadTypeEnum
import com.ixvebex.android.godson.core_business.enums.ColumnStyleEnum
import com.ixvebex.android.godson.core_business.enums.SelectLoadingQuantityEnum
import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode.FTPMode
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode.PTPWirelessMode
import com.ixvebex.android.godson.core_business.event.AiPickModeNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.AiRetouchNotifyEvent
import com.ixvebex.android.godson.core_business.event.AskForAiPickCommentEvent
import com.ixvebex.android.godson.core_business.event.AutoSyncAllInLocalSyncModeEvent
import com.ixvebex.android.godson.core_business.event.AutoSyncWarningEvent
import com.ixvebex.android.godson.core_business.event.BatchRequestFrequentlyFailedEvent
import com.ixvebex.android.godson.core_business.event.CameraInfoErrorEvent
import com.ixvebex.android.godson.core_business.event.CameraMemoryBusyEvent
import com.ixvebex.android.godson.core_business.event.CameraTimeErrorEvent
import com.ixvebex.android.godson.core_business.event.FailedToGetImageListFromCoreEvent
import com.ixvebex.android.godson.core_business.event.FileDiscardedByFormatFilterEvent
import com.ixvebex.android.godson.core_business.event.FtpErrorEvent
import com.ixvebex.android.godson.core_business.event.ImageItemChangeEvent
import com.ixvebex.android.godson.core_business.event.InitialLoadingProgressUpdateEvent
import com.ixvebex.android.godson.core_business.event.InvalidAlbumOrCategoryDataEvent
import com.ixvebex.android.godson.core_business.event.InvalidCoreCacheEvent
import com.ixvebex.android.godson.core_business.event.KeepAliveEvent
import com.ixvebex.android.godson.core_business.event.MTPDeviceErrorEvent
import com.ixvebex.android.godson.core_business.event.MultiCategoriesAndImageListStyleConflictEvent
import com.ixvebex.android.godson.core_business.event.NikonMirrorLessCameraHelperEvent
import com.ixvebex.android.godson.core_business.event.NoSettingCanBeLoadedEvent
import com.ixvebex.android.godson.core_business.event.NotConnectInstructionsEvent
import com.ixvebex.android.godson.core_business.event.NotEnoughCloudStorageSpaceEvent
import com.ixvebex.android.godson.core_business.event.ObjectListChangeEvent
import com.ixvebex.android.godson.core_business.event.OnCoreMainActivityExitEvent
import com.ixvebex.android.godson.core_business.event.OnOpenHelpCenterEvent
import com.ixvebex.android.godson.core_business.event.OperationNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.PhoneNotEnoughMemoryAlertEvent
import com.ixvebex.android.godson.core_business.event.RestoreAlbumUploadSettingEvent
import com.ixvebex.android.godson.core_business.event.SettingActiveStorageFailedSuchStorageEvent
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
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.service.DismissableManager
import com.ixvebex.android.godson.core_business.service.IntentReceiver
import com.ixvebex.android.godson.core_business.service.KeepAliveService
import com.ixvebex.android.godson.core_business.util.AppLocalCategoryIconStyleUtil
import com.ixvebex.android.godson.core_business.util.AppUpdateUtils
import com.ixvebex.android.godson.core_business.view.components.DialogFragmentPhotoview
import com.ixvebex.android.godson.core_business.view.components.LoadDialog
import com.ixvebex.android.godson.core_business.view.components.OnNoClickSeekBarChangeListener
import com.ixvebex.android.godson.core_business.view.components.PopUpBubbleView
import com.ixvebex.android.godson.core_business.view.components.SyncModeDiffDialog
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialog
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.components.VerticalSeekBar
import com.ixvebex.android.godson.core_business.view.dialog.AiPickCommentDialog
import com.ixvebex.android.godson.core_business.view.dialog.AiRetouchTimeUpDialog
import com.ixvebex.android.godson.core_business.view.dialog.CategorySettingDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2
import com.ixvebex.android.godson.core_business.view.dialog.Dismissable
import com.ixvebex.android.godson.core_business.view.dialog.ImportantDialog
import com.ixvebex.android.godson.core_business.view.dialog.InitialLoadCameraPhotoDialog
import com.ixvebex.android.godson.core_business.view.dialog.PtpIpSettingDialog
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.ImageItemData
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageListAdapter
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemAdapter
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.ImageListCategoryCounter
import com.ixvebex.android.godson.model.data.StorageCardSlot
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.CloudStorageStatus
import com.ixvebex.android.godson.model.enums.DuplicateFileStrategyEnum
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import com.ixvebex.android.godson.model.enums.SettingSourceEnum
import com.ixvebex.android.godson.model.enums.TopTipType
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import java.io.File
import java.text.DecimalFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extends the base view-model activity, which gets its view model type from providerVMClass. As
 * the UploadSettingDialogListener, it receives the lazily built settingDialog's callbacks: key
 * presses through onKey, confirmed choices through onConfirmButtonClick and the chosen type
 * through onUploadTypeSet.
 */
class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    /**
     * Assigned only in getBindingType. initData refuses to run until it is set, and almost every
     * view access below goes through it.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Returns the same layout that getBindingType inflates and installs.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getBindingType(): ActivityMainBinding {
        // DataBindingUtil.setContentView inflates the layout, makes it the content view and
        // returns the binding in one step. Storing it in the field here is what the isInitialized
        // check in initData depends on.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        return binding
    }

    /**
     * The order matters. The locale, EventBus registration, keep-alive alarm and permission
     * request all run before super.onCreate, and onCreateGetParam runs after it, once the base
     * setup has made viewModel and binding usable.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Forces English for one app flavor before super.onCreate, so strings read during the rest
        // of creation come from that locale.
        if (AppConfig.app == App.Piufoto) {
            LocaleHelper.setLocale(baseContext, Locale.ENGLISH.language)
        }
        // Registering before super.onCreate lets events posted while the base class builds the
        // screen already reach the subscribers below. onDestroy unregisters.
        EventBus.getDefault().register(this)
        checkUploadVideoPermission()
        // The alarm starts only when keep-alive is enabled. If it never started,
        // stopKeepAliveAlarm in onDestroy finds repeatAlarmIntent null and does nothing.
        if (CorePreferences.enableKeepAlive) {
            startKeepAliveAlarm()
        }

        // Skipped entirely once the user has denied the storage permissions, because
        // onPermissionsDenied stores that choice.
        requestPermissionsDynamically()
        super.onCreate(savedInstanceState)
        // Needs viewModel and binding (updateViewByTransportMode writes to the layout), so it must
        // follow super.onCreate.
        onCreateGetParam()
    }

    /**
     * Reads the launch parameters and starts the view model. It is the only place in this class
     * that calls refreshData.
     */
    private fun onCreateGetParam() {
        // The ids arrive as string extras and are parsed here. A missing extra or text such as
        // "12a" gives null rather than an exception.
        val albumId = intent?.getStringExtra(INTENT_KEY_ALBUM_ID)?.toLongOrNull()
        val sepId = intent?.getStringExtra(INTENT_KEY_SEP_ID)?.toLongOrNull()
        // An intent without the mode extra falls back to the USB PTP mode value.
        val tpMode = intent.getIntExtra(INTENT_KEY_TP_MODE, TransportProtocolMode.PTPMode.value)
        val forceAccelerate = intent.getBooleanExtra(INTENT_KEY_FORCE_ACCELERATE, false)
        val transportMode = TransportProtocolMode.getEnumByValue(tpMode)

        // Without both ids the screen stays open, but the view model is never refreshed and the
        // transport-specific texts keep their layout defaults.
        if (albumId == null || sepId == null) {
            ToastUtils.showLong(resources.getString(R.string.error_album_data))
            return
        }

        viewModel.refreshData(albumId, sepId, MainViewModel.BusinessMode.UploadMode,
            null, transportMode, forceAccelerate)
        updateViewByTransportMode(transportMode)

        // Only the wireless PTP mode restores the destination IP that the user saved earlier under
        // this preferences key.
        if(transportMode == TransportProtocolMode.PTPWirelessMode){
            viewModel.setUserDefinedDestinationIp(SpUtil.getString("ip_destination_set_by_user"))
        }
    }

    private fun checkUploadVideoPermission() {
        // Writes a global flag on every creation: video upload is allowed for one app flavor and
        // disallowed for all others.
        CoreConfig.ALLOW_VIDEO_UPLOAD = AppConfig.app == App.Godson
    }

    /**
     * Schedules the repeating broadcast that drives KeepAliveAlarmReceiver. The PendingIntent is
     * kept in repeatAlarmIntent so stopKeepAliveAlarm can cancel the same alarm later.
     */
    private fun startKeepAliveAlarm() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Request code 0 with an explicit receiver component. A mutability flag such as
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        val intent = Intent(this, KeepAliveAlarmReceiver::class.java).let { broadcastIntent ->
            PendingIntent.getBroadcast(this, 0, broadcastIntent,
                @Suppress("InlinedApi")
                PendingIntent.FLAG_IMMUTABLE
            )
        }

        // Each ring posts KeepAliveEvent, whose handler takes a 120 s wake lock. The period is
        // half that timeout, which leaves room for the next ring to renew the lock before the
        // current one expires.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            5000L, // first trigger time, in elapsed realtime
            60000L, // repeat every 60 seconds
            intent)

        // Kept so that stopKeepAliveAlarm() can cancel the alarm.
        repeatAlarmIntent = intent
    }

    /**
     * Does nothing when no alarm was started or it was already stopped. Clearing the field makes
     * any later call a no-op as well.
     */
    private fun stopKeepAliveAlarm() {
        repeatAlarmIntent?.let {
            GL.i(TAG, "Keep@Alive Alarm is stopping...")
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(it)
            repeatAlarmIntent = null
            GL.i(TAG, "Keep@Alive Alarm is stopped")
        }
    }

    private fun stopKeepAliveService() {
        // stopService returns false when the service was not running. Any exception is only
        // logged, so the teardown in onDestroy goes on.
        try {
            val stopResult = this.stopService(Intent(this, KeepAliveService::class.java))
            GL.i(TAG, "Keep@Alive service stop:$stopResult")
        } catch (e: Exception) {
            GL.e(TAG, "Keep@Alive Failed to stop Service:${KeepAliveService::class.simpleName}")
        }
    }

    /**
     * Replaces the current wake lock with a fresh partial lock that expires after timeout
     * milliseconds. onKeepAliveEvent calls it with 120_000.
     */
    private fun acquireWakeLock(timeout: Long) {
        // With keep-alive disabled no lock is taken, even if a ring arrives from an alarm that is
        // still scheduled.
        if (!CorePreferences.enableKeepAlive) {
            GL.d(TAG, "Keep@Alive - DISABLED, no WakeLock.")
            return
        }

        val powerService = getSystemService(Context.POWER_SERVICE)
        // A type check against a nullable type also matches null, so the let below is what skips a
        // missing service.
        if (powerService is PowerManager?) {
            powerService?.let { pwm ->
                synchronized(this) {
                    val oldWakeLock = wakeLock
                    GL.d(TAG, "Keep@Alive - Acquiring WakeLock.")
                    // The new lock is acquired before the old one is released, so the CPU is not
                    // left without a held lock between the two steps.
                    wakeLock = pwm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GodSon:Main")
                    wakeLock?.acquire(timeout)
                    GL.d(TAG, "Keep@Alive - new Wakelock acquired(isheld:${wakeLock?.isHeld})")
                    oldWakeLock?.apply {
                        GL.d(TAG, "Keep@Alive - Releasing old WakeLock(isHeld:${oldWakeLock.isHeld})")
                        release()
                    }
                    GL.d(TAG, "Keep@Alive - oldWakeLock.isHeld:${oldWakeLock?.isHeld}")
                }
            }
        }
    }

    private fun releaseWakeLock() {
        // Releases and forgets the current lock under the same monitor as acquireWakeLock. Called
        // from onDestroy.
        synchronized(this) {
            wakeLock?.apply {
                GL.d(TAG, "Keep@Alive - releasing wakeLock.")
                wakeLock?.release()
                wakeLock = null
            }
        }
    }

    companion object {
        /**
         * Keys the launcher must use. The album and sep ids are read as strings and parsed to
         * Long, tpMode as an Int mode value and forceAccelerate as a Boolean.
         */
        const val INTENT_KEY_ALBUM_ID = "albumId"
        const val INTENT_KEY_SEP_ID = "sepId"
        const val INTENT_KEY_TP_MODE = "tpMode"
        const val INTENT_KEY_FORCE_ACCELERATE = "forceAccelerate"

        const val TAG = "MainActivity"

        private const val MIN_FILE_DISCARDED_WARNING_INTERVAL = 60 * 60 * 1000L
        private const val MIN_INVALID_ALBUM_DATA_ERROR_WARNING_INTERVAL = 5000L // Only show warning once within 5 seconds
        private const val MIN_NOT_ENOUGH_CLOUD_STORAGE_WARNING_INTERVAL = 5000L // Only show warning once within 5 seconds
        private const val MIN_SONY_DATABASE_ERROR_WARNING_INTERVAL = 5 * 60 * 1000L
        private const val CACHE_SIZE_WARNING_GATE = 2 * 1000 * 1000 * 1000L // 2Gigabytes
        private const val CACHE_WARNING_INTERVAL_IN_SECOND = 24 * 60 * 60 // 24 hours.
        /**
         * The storage read and write permissions. They are checked before single-item and batch
         * actions and requested in onCreate.
         */
        private val dynamicPermissionsToBeRequested = setOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        // The warning in the 'discarded files' toast will be displayed once per hour
        private const val FILE_DISCARD_BY_FILTER_WARNING_SILENT_DURATION_MS = 3600_000L
        /**
         * The cloud storage space toast appears at most once in any 5000 ms window.
         */
        private const val NOT_ENOUGH_CLOUD_STORAGE_SPACE_WARNING_SILENT_DURATION_MS = 5000L
        /**
         * Used by the nested KeepAliveAlarmReceiver, which holds no instance of this activity.
         */
        private const val logTag = "MainActivity"
    }

    /**
     * Created on the first tap of the category selector and reused for later taps.
     */
    var categorySettingDialog: CategorySettingDialog? = null

    /**
     * Collects the dialogs shown through wrapAndDisplay, showByManager or showDismissable, so
     * onDestroy can dismiss all of them with one call.
     */
    private val dismissableManager = DismissableManager()

    /**
     * Created in initData with a one-second period and canceled in onDestroy. Its task runs on the
     * timer's own thread, not on the UI thread.
     */
    private var oneSecondTaskScheduler: Timer? = null

    /**
     * Becomes true on the first ACTIVE camera state and is never reset here. After that, STOPPING,
     * STOPPED and ERROR no longer bring up the error-connect layout.
     */
    private var hasConnected = false  //连接到客户端

    /**
     * Starts at ALL_LIST to match the tab that initTab marks as selected. It changes only through
     * setCurrentTab.
     */
    var currentTab: TabStatus = TabStatus.ALL_LIST //标签

    //未开始
    var noList = ObservableArrayList<Image>()

    //上传完成
    var uploadedList = ObservableArrayList<Image>()

    //等待上传
    var uploadingList = ObservableArrayList<Image>()

    //上传失败
    var failList = ObservableArrayList<Image>()

    //是否第一次进入
    private var isfirstEnter = true

    private var lastClickTime =0L  //摄像机和USB快速重复点击间隔时间。

    private var continuouslyClickTimes = 0  //重复点击几次。

    /**
     * Also set by the sync-mode dialog, the cloud-storage tips and the connectivity error dialog.
     * While it is true, the timer does not replay cached events, and connectivity and
     * not-connected events are cached instead of shown.
     */
    private var isHasDialog = false  //是否存在摄像机和USB的底部弹窗。

    /**
     * Holds the camera-type hint from errorConnectDialog. onCameraStatusChanged dismisses it when
     * the camera reaches ACTIVE.
     */
    private var currentDialog: Dialog?=null  //摄像机和USB，没有切换前模式的弹窗。

    /**
     * Holds the USB-type hint. The connectionStatus observer dismisses it once the status is OK or
     * CONNECTING.
     */
    private var currentUsbDialog: Dialog?=null  //USB设备显示弹窗

    /**
     * Bubble hint next to the list style button. onWindowFocusChanged shows it until it has been
     * dismissed once.
     */
    private var recyclerViewStylePopWindow: PopUpBubbleView? = null  //上传列表样式弹窗。

    /**
     * Bubble hint over the batch button on the not-uploaded tab. It is shown until dismissed once,
     * after which a stored preference stops it.
     */
    private var firstClickUploadPopWindow: PopUpBubbleView? = null  //第一次用户点击上传按钮时弹窗。

    /**
     * Registered for connectivity broadcasts in initView and unregistered in onDestroy.
     */
    private lateinit var intentReceiver: IntentReceiver //注册USB插拔事件。

    /**
     * The last USB mode seen by the camera observer. It is null before the first camera value, so
     * the first camera with a non-null USB mode clears the status lists.
     */
    private var currentUsbMode:Int?=null  //USB上传模式。

    private var mLoadingDialog: Dialog? = null //加载框

    /**
     * Ensures the below-1% free space dialog appears at most once per activity instance.
     */
    private var mobileStorageError: Boolean = false //内存到达极低值

    /**
     * Ensures the below-10% free space tip is added at most once per activity instance.
     */
    private var mobileStorageWarning: Boolean = false //内存到达警戒值

    /**
     * Read and written only inside synchronized(this) in acquireWakeLock and releaseWakeLock.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Read once in initView. It controls the new-version dot in the more menu.
     */
    private var hasAvailableAppUpdate: Boolean = false

    /**
     * The last changeCamera flag from the camera observer. A change in it, or in the USB mode,
     * clears the status lists.
     */
    private var changeCamera =false//USB摄像机切换。禁止多次点击配置弹窗

    /**
     * Its span count is set together with the grid layout manager's, both in initView and in the
     * imageListStyle observer.
     */
    private var imageListAdapter: ImageListAdapter? = null  //图片列表

    private lateinit var itemAdapter: SettingItemAdapter<SettingItem>// 查看设置列表

    /**
     * Looked up in initView. The scroll listener drives its progress, and its own touch listener
     * scrolls the list.
     */
    private var verticalSeekBar: VerticalSeekBar? = null

    // Created on first access
    private var settingDialog: UploadSettingDialog? = null
        get() {
            // The dialog is built with this activity as both context and listener. Later reads
            // return the same instance.
            if (field == null) {
                field = UploadSettingDialog(this, R.style.BottomSheetDialog, this)
            }
            return field
        }

    /**
     * True while the user drags the seek bar. It stops onScrolled from writing progress back and
     * fighting the drag, and onStopTrackingTouch clears it.
     */
    private var verticalSeekBarLock = false

    private var repeatAlarmIntent: PendingIntent? = null

    /**
     * Throttle timestamps. Each event handler compares the current time with its own field and
     * shows its toast only after its interval has passed: 5 s, 1 h, 5 s and 5 min in field order.
     */
    private var lastInvalidAlbumDataErrorWarningTimestamp = 0L

    private var lastFileDiscardByFilterWarningTimestamp = 0L

    private var lastNotEnoughCloudStorageSpaceWarningTimestamp = 0L

    private var lastSonyDatabaseErrorWarningTimestamp = 0L

    /**
     * Blocks a second memory alert while one is open. The alert's confirm button clears it.
     */
    private var showingNotEnoughMemoryAlertDialog = false

    /**
     * The ids are used as Message.what values on mHandler.
     */
    enum class MainActivityMessageType(val id: Int) {
        REFRESH_UPLOAD_SPEED(100), REFRESH_IMAGE_LIST(2);
    }

    /**
     * Attached to the batch upload bottom sheet by initUploadView and filled from uploadTypeList.
     */
    var uploadTypeItemAdapter: SettingItemAdapter<SettingItem>? = null

    // 云相册检测的dialog列表
    private var stored_tips: AlertDialog? = null

    /**
     * Kept so onKeyDown can tell whether the exit confirmation is already up and avoid stacking
     * another.
     */
    private var dangerDialog: AlertDialog? = null

    /**
     * Tag strings compared in errorConnectDialog to choose which dialog field holds the new
     * dialog.
     */
    private var cameraType = "cameraType"

    private var usbType = "usbType"

    /**
     * Built in a field initializer, which runs in the constructor before the activity has a base
     * context. For that reason initBatchUploadSelections reads its strings through the application
     * context.
     */
    val uploadTypeList: MutableList<SettingItem> = initBatchUploadSelections()

    private var isShowCloudTip = true

    /**
     * Makes the slow-upload suggestion appear at most once per activity instance.
     */
    private var showSlowUploadDialog = true

    // Refreshes the displayed network speed on the main looper
    private var mHandler: Handler = object : Handler(Looper.myLooper()!!) {
        // Runs on the looper of the thread that created the activity. The timer task sends
        // REFRESH_UPLOAD_SPEED here each second, so the speed text is written on that thread, and
        // any other what value is ignored.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MainActivityMessageType.REFRESH_UPLOAD_SPEED.id) {
                binding.tvMainCurrentNetworkSpeed.text = NetWorkSpeedUtils.getNetSpeed(false, 1)
            }
        }
    }

    /**
     * A plain nested class with no reference to the activity, so it can be created by itself when
     * the alarm broadcast arrives. It posts an event and starts the keep-alive service.
     */
    class KeepAliveAlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // When keep-alive is switched off it returns early. The alarm keeps ringing until
            // stopKeepAliveAlarm cancels it.
            if (!CorePreferences.enableKeepAlive) {
                GL.i(logTag, "Keep@Alive Alarm Not Allow. stopping.")
                return
            }
            GL.d(logTag, "Keep@Alive Alarm Ringing...(${intent?.action})")
            // If the activity is registered, onKeepAliveEvent receives this on the main thread and
            // renews the wake lock.
            EventBus.getDefault().post(KeepAliveEvent())
            val keepAliveServiceIntent = Intent(context, KeepAliveService::class.java)
            val iconResources = AppConfig.appIconResourcesId
            // The icon resource id is passed to the service only when one is configured.
            if (iconResources != null) {
                keepAliveServiceIntent.putExtra(
                    "APP_ICON_RESOURCE_ID",
                    iconResources
                )
            }
            try {
                // Both start calls return null when the service cannot be found, and that is
                // logged as a failure.
                val failed = (
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(
                                keepAliveServiceIntent
                            )
                        } else {
                            context.startService(keepAliveServiceIntent)
                        }
                        == null
                        )
                if (failed) {
                    GL.w(logTag, "Failed to start KeepAliveService @Android${Build.VERSION.SDK_INT}")
                }
            } catch (e: Exception) {
                // Starting a service while the app is in the background can throw on newer Android
                // versions. The failure is only logged, and the next ring tries again.
                GL.w(logTag, "Failed to start KeepAliveService, app not in foreground." + e.localizedMessage)
            }
        }
    }

    inner class Temporary(us: String, cs: String)

    /**
     * 初始化视图
     */
    override fun initView() {
        /**
         * Runs first, so the phone storage tips and dialogs are queued before the rest of the
         * screen is set up.
         */
        queryStorage()
        // Posted to the current looper so the duplicate-decision loop starts after the rest of
        // initView has finished.
        Handler(Looper.myLooper()!!).post { startDuplicateDecisionLoop() }

        /**
         * The navigation button leads to the same exit confirmation as the Back key.
         */
        binding.navigationBtn.setOnClickListener { onNavigationClick(it) }
        binding.lifecycleOwner = this
        binding.vm = viewModel
        /**
         * The !! makes a null from createLoadingDialog fail here at once instead of later.
         */
        mLoadingDialog = LoadDialog.createLoadingDialog(
            this,
            getString(R.string.image_list_item_loading_large_photo)
        )!!
        itemAdapter = SettingItemAdapter(R.layout.setting_item)
        uploadTypeItemAdapter = SettingItemAdapter(R.layout.setting_item_2)

        /**
         * The not-connected overlay is visible from the start. An ACTIVE camera, some connection
         * states or the load-cached button hide it.
         */
        binding.notConnectLayout.visibility = View.VISIBLE
        Glide.with(this).load(R.drawable.loading).into(binding.loadingImg)
        intentReceiver = IntentReceiver()

        /**
         * Paired with unregisterReceiver in onDestroy. The two must stay paired, because
         * unregistering a receiver that was never registered throws.
         */
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(intentReceiver, filter)
        /**
         * Checked once per creation. An update that appears later is not reflected until the
         * screen is created again.
         */
        hasAvailableAppUpdate = AppUpdateUtils.hasAvailableUpdate()

        imageListAdapter = ImageListAdapter(viewModel)
        /**
         * Read directly from the view model so the grid starts with the stored column style before
         * any observer fires.
         */
        val columnStyle = viewModel.imageListStyle.value
        // The adapter and the layout manager get the same column count. They must match, as in the
        // imageListStyle observer.
        imageListAdapter?.setGridLayoutManageSpanCount(columnStyle.column)
        binding.recyclerView.layoutManager = GridLayoutManager(this, columnStyle.column)
        binding.recyclerViewStyle.text = columnStyle.str
        //条目不闪动
        binding.recyclerView.itemAnimator = null
        /**
         * Tells RecyclerView that adapter changes do not change its own size, so it can skip a
         * full relayout of itself.
         */
        binding.recyclerView.setHasFixedSize(true)
        /**
         * Must run before the adapter is attached on the next line. RecyclerView does not allow
         * stable ids to change once the adapter has observers.
         */
        imageListAdapter?.setHasStableIds(true)
        binding.recyclerView.adapter = imageListAdapter

        updateViewsBySyncMode()

        /**
         * Click handling for list items: the main operation button, the thumbnail and the
         * cached-tag icon.
         */
        imageListAdapter?.setOnItemClickListener(
            object : ImageItemClick {
                override fun onClicked(v: View, image: Image) {
                    val mainOperationBtn =
                        v.findViewById<Button>(R.id.btn_image_list_item_main_operation)
                    // A disabled button means an earlier tap is already being handled.
                    if (!mainOperationBtn.isEnabled) return
                    // Missing storage permission stops the action before the button is touched.
                    if (checkPermissionsDynamically(dynamicPermissionsToBeRequested).isNotEmpty()) {
                        showPermissionMissingDialog()
                        return
                    }
                    // The button is disabled and hidden before the action starts, so a second tap
                    // is ignored by the check above.
                    mainOperationBtn.isEnabled = false
                    mainOperationBtn.visibility = View.GONE

                    // 如果当前 item 还没有数据
                    if (image.key == "") {
                        // An empty key means the item's data is still loading, and the toast asks
                        // the user to wait.
                        ToastUtils.show(getString(R.string.image_list_item_loading_info_waiting))
                        GL.i(
                            "MainActivity",
                            "点击图片(handle:${image.objectHandle})的按钮 数据还在加载中. 状态： ${image.status}"
                        )
                        return
                    }
                    // The view model chooses the operation from the image's current status.
                    // IMAGE_LIST records where the request came from.
                    viewModel.doMainActionByImageStatus(
                        image,
                        MainViewModel.MainOperationFromWhere.IMAGE_LIST
                    )
                }

                override fun onImageViewClicked(v: View, image: Image, position: Int) {
                    // Items with level 0 ignore thumbnail taps.
                    if (image.level == 0) {
                        return
                    }
                    LogConfig.reportLater(UMengEventEnum.IMAGE_THUMBNAIL_CLICK)
                    // 打开大图组件
                    openBigImage(position)
                    // The viewer opens first, with the list and index set by openBigImage, and the
                    // detail request follows.
                    viewModel.getImageDetailForViewingLargePhoto(image.key)
                }

                // 已按需缓存标识的图标单击回调
                override fun onIsCachedTagClicked(v: View) {
                    // The tip dialog is built on the UI thread.
                    runOnUiThread {
                        ImageItemData.tipDialog(this@MainActivity)
                    }
                }
            }
        )

        binding.usbStatusBtn.setOnClickListener { onUsbStatusClick(it) }

        /**
         * 滚动条拖动监听
         */

        verticalSeekBar = findViewById(R.id.image_list_vertical_seekBar)
        /**
         * Floating label beside the seek bar that shows the file name at the current position.
         */
        val textView = findViewById<TextView>(R.id.image_list_vertical_seekBar_id)
        /**
         * disVisable true means the bar is faded out and may fade in on the next drag. distances
         * holds the last scroll offset, so delayed tasks can tell whether scrolling went on.
         */
        var disVisable = true
        var distances = 0;
        /**
         * INVISIBLE keeps its layout space. The fades below change only its drawn alpha.
         */
        verticalSeekBar?.visibility = View.INVISIBLE
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // The bar is updated only when the content is taller than the list, that is, when
                // there is something to scroll.
                val scrollRange = binding.recyclerView.computeVerticalScrollRange()
                if (scrollRange > binding.recyclerView.height) {
                    distances = getScollYDistance()
                    if (!verticalSeekBarLock && getScollYDistance() > 0) {
                        // Maps the scroll offset to 0..100. Example: a range of 5000, a list
                        // height of 1000 and an offset of 2000 give 2000 * 100 / 4000 = 50.
                        verticalSeekBar?.progress =
                            Math.abs(getScollYDistance()) * 100 / (recyclerView.computeVerticalScrollRange() - recyclerView.height)
                        // setVerticalSeekbarTextX reads the first child, so it needs at least one
                        // laid-out child.
                        if (binding.recyclerView.childCount > 0) {
                            setVerticalSeekbarTextX()
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val scrollRange = binding.recyclerView.computeVerticalScrollRange()
                if (scrollRange > binding.recyclerView.height) {
                    val distance = distances
                    // Only the first drag after the bar has faded out starts a fade-in. Later
                    // drags leave it visible.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && (disVisable)) {
                        disVisable = false
                        fadeInAndOutAnimate(verticalSeekBar!!, 0f, 1f, 500)
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Compares the offset captured at idle with the current one a second
                        // later. If the user scrolled again in the meantime, the values differ and
                        // the bar stays visible.
                        Handler(Looper.myLooper()!!).postDelayed({
                            if (distance == distances) {
                                disVisable = true
                                fadeInAndOutAnimate(verticalSeekBar!!, 1f, 0f, 500)
                            }
                        }, 1000)
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        verticalSeekBar?.setTouchSeekBarListener(object : OnNoClickSeekBarChangeListener {
            // GridLayoutManager is a LinearLayoutManager, so this cast succeeds and gives access
            // to scrollToPositionWithOffset.
            val recyclerViewLayoutManager: LinearLayoutManager =
                binding.recyclerView.layoutManager as LinearLayoutManager

            override fun onProgressChanged(progress: Int) {
                // All the position math divides by the first child's height, so it needs at least
                // one child.
                if (binding.recyclerView.childCount > 0) {
                    val recyclerScrollRange = binding.recyclerView.computeVerticalScrollRange()
                    // Converts progress to a row, then to the first item of that row. Example:
                    // range 6000, progress 50, child height 300 and 3 columns give 6000 * 50 / 100
                    // / 300 = 10; minus 1 is row 9, and times 3 is item 27.
                    val firstVisiblePosition =
                        (recyclerScrollRange * verticalSeekBar!!.progress / 100 / binding.recyclerView.getChildAt(
                            0
                        )!!.height - 1) * (binding.recyclerView.layoutManager as GridLayoutManager).spanCount
                    val lastPositions = binding.recyclerView.computeVerticalScrollRange()
                    // Clamps the item into 0 through range / child height * span count, which is
                    // 6000 / 300 * 3 = 60 in the example. A negative row near the top becomes 0.
                    val scrollToPositionWithOffset =
                        getRange(firstVisiblePosition, 0, lastPositions / binding.recyclerView.getChildAt(0).height * (binding.recyclerView.layoutManager as GridLayoutManager).spanCount)
                    // Set again on every change, so onScrolled, fired by the scroll below, does
                    // not overwrite the progress the user is dragging.
                    verticalSeekBarLock = true
                    recyclerViewLayoutManager.scrollToPositionWithOffset(scrollToPositionWithOffset, 0)
                    setVerticalSeekbarTextX()
                    disVisable = false
                }
            }

            override fun onStartTrackingTouch() {
                verticalSeekBarLock = true
                // Shows the file-name label while the user drags.
                fadeInAndOutAnimate(textView!!, 0f, 1f, 300)
                if (disVisable) {
                    fadeInAndOutAnimate(verticalSeekBar!!, 0f, 1f, 300)
                }
                disVisable = false
            }

            override fun onStopTrackingTouch() {
                // On release the list scrolls once more to the final position. The label then
                // slides out, and the bar fades after a quiet period.
                if (binding.recyclerView.childCount > 0) {
                    val recyclerScrollRange = binding.recyclerView.computeVerticalScrollRange()
                    val firstVisiblePosition =
                        (recyclerScrollRange * verticalSeekBar!!.progress / 100 / binding.recyclerView.getChildAt(
                            0
                        ).height - 1) * (binding.recyclerView.layoutManager as GridLayoutManager).spanCount
                    val lastPositions = binding.recyclerView.computeVerticalScrollRange()
                    val scrollToPositionWithOffset =
                        getRange(firstVisiblePosition, 0, lastPositions / binding.recyclerView.getChildAt(0).height * (binding.recyclerView.layoutManager as GridLayoutManager).spanCount)
                    recyclerViewLayoutManager.scrollToPositionWithOffset(scrollToPositionWithOffset, 0)
                    if (verticalSeekBarLock) {
                        setVerticalSeekbarTextX()
                        fadeOutAndMoveAnimate(textView)
                    }
                    // Releasing the lock lets onScrolled drive the bar again.
                    verticalSeekBarLock = false
                    disVisable = true
                    distances = getScollYDistance()
                    // The delayed task runs once after 1 s on mHandler (cleared in onDestroy) and
                    // bumps timeppk. It also bumps distances when the new value is 0 or 2. Example:
                    // distances 1 makes timeppk 2 and distances 2, so the check at 2 s matches and
                    // the bar fades out.
                    var timeppk = distances
                    mHandler.postDelayed({
                        timeppk++
                        if (timeppk == 2 || timeppk == 0) {
                            distances++
                        }
                    }, 1000)
                    mHandler.postDelayed({
                        if (timeppk == distances) {
                            disVisable = true
                            fadeInAndOutAnimate(verticalSeekBar!!, 1f, 0f, 500)
                        }
                    }, 1000 * 2)
                } else {
                    // With no children there is nothing to scroll to, so only the label and the
                    // bar are faded out.
                    if (verticalSeekBarLock) {
                        fadeOutAndMoveAnimate(textView)
                    }
                    Handler(Looper.myLooper()!!).postDelayed({
                        fadeInAndOutAnimate(verticalSeekBar!!, 1f, 0f, 500)
                    }, 1000 * 2)
                }
            }
        })

        // 准备就绪
        CoreAPIV2.prepare()
        // 更多菜单
        binding.btnMore.setOnClickListener { onMoreClick(it) }

        // 列表样式
        binding.recyclerViewStyle.setOnClickListener { onListStyleClick(it) }

        // 批量操作
        binding.onekeyBtn.setOnClickListener { onBatchButtonClick(it) }

        // Tab选择
        initTab()

        // 预览相册
        binding.vMainPreviewAlbum.setOnClickListener { onPreviewAlbumClick(it) }

        /**
         * The when is an expression over App with no else branch, so adding an App value will not
         * compile until a visibility is chosen for it here. The sync-mode status shows for one
         * flavor and is hidden for the other.
         */
        binding.clMainStatusSyncMode.visibility = when (AppConfig.app) {
            App.Godson -> View.VISIBLE
            App.Piufoto -> View.GONE
        }

        // 同步模式说明
        binding.clMainStatusSyncMode.setOnClickListener { onSyncModeClick(this, it) }
        binding.cameraStatusBtn.setOnClickListener { onCameraStatusClick(it) }

        // 帮助反馈
        binding.tvNotConnectHelper.setOnClickListener { onNotConnectHelperClick(this, it) }

        // 加载已缓存图层
        binding.tvLoadCachedImages.setOnClickListener { onLoadCachedImagesClick(it) }

        // 关闭云盘tips
        binding.closeCloudStorageTips.setOnClickListener { onCloseCloudStorageTipsClick(it) }
        //底部工具按钮点击事件
        currentUploadImgBtnClickListener()
        // 无网络模式下 文案/二维码/视频教程 展示情况
        when (AppConfig.app) {
            // The QR codes and the not-connected text show for one app flavor and are hidden for
            // the other.
            App.Godson -> {
                binding.ivErrorConnectLayoutQrcode.visibility = View.VISIBLE
                binding.ivNotConnectServiceQrcode.visibility = View.VISIBLE
                binding.tvNotConnectText.visibility = View.VISIBLE
            }
            App.Piufoto -> {
                binding.ivErrorConnectLayoutQrcode.visibility = View.GONE
                binding.ivNotConnectServiceQrcode.visibility = View.GONE
                binding.tvNotConnectText.visibility = View.GONE
            }
        }
    }

    /**
     * Starts repeatDialog, which then keeps polling the view model's duplicate queue every second
     * while it is empty.
     */
    private fun startDuplicateDecisionLoop() {
        repeatDialog()
    }

    private fun onNavigationClick(view: View) {
        // Shows the exit confirmation. Back in onKeyDown does the same.
        onExitPageAction()
    }

    // Rapid taps: the 5th shows task statistics, the 10th toggles time recording debug mode
    private fun onUsbStatusClick(view: View) {
        // Counts taps that come less than 500 ms apart. Example: five quick taps give counts 1 to
        // 5, and the fifth shows the statistics. Five more reach 10 and toggle debug mode. A pause
        // of 500 ms or more restarts the count at 1.
        val nowTime = System.currentTimeMillis()
        if (nowTime - lastClickTime < 500) {
            continuouslyClickTimes++
            val i = continuouslyClickTimes
            lastClickTime = nowTime
            if (i == 5) {
                val timeStatisticsString = viewModel.showTaskStatistics()
                ToastUtils.show(timeStatisticsString)
            }
            // Only the exact count of 10 toggles. Taps 11 and on keep counting with no effect
            // until a pause resets the count.
            if (continuouslyClickTimes == 10) {
                TaskPreferences.DEBUG_MODE = !TaskPreferences.DEBUG_MODE
                if (TaskPreferences.DEBUG_MODE) {
                    // Turning debug mode on starts the statistics display. Turning it off resets
                    // the time records, clears the statistics and stops the display, in that
                    // order.
                    viewModel.startShowStatistics()
                    ToastUtils.show("TimeRecording ON.")
                } else {
                    viewModel.resetAllTimeRecords()
                    viewModel.clearAllStatistics()
                    viewModel.stopShowStatistics()
                    ToastUtils.show("TimeRecording OFF.")
                }
            }

        } else if (lastClickTime == 0L) {
            continuouslyClickTimes += 1
            lastClickTime = nowTime
        } else {
            continuouslyClickTimes = 1
            lastClickTime = nowTime
        }
    }

    private fun onMoreClick(view: View) {
        // setMoreDialog runs only when isFastDoubleClick, keyed by this button's id as a string,
        // returns false.
        if (!ButtonUtils.isFastDoubleClick(R.id.btn_more.toString())) {
            setMoreDialog()
        }
    }

    private fun onListStyleClick(view: View) {
        setRecyclerViewStyleDialog()
    }

    private fun onBatchButtonClick(view: View) {
        // The batch action depends on the tab, and every tab's action first needs the storage
        // permissions.
        if (checkPermissionsDynamically(dynamicPermissionsToBeRequested).isNotEmpty()) {
            showPermissionMissingDialog()
            return
        }
        when (currentTab) {
            TabStatus.NO_UPLOAD_LIST -> {
                // Opening the sheet removes the first-use hint bubble anchored to this button.
                firstClickUploadPopWindow?.dismiss()
                val dialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
                val dialogView: View =
                    LayoutInflater.from(this).inflate(R.layout.layout_batch_upload_type_popup, null)
                val cancel: LinearLayout = dialogView.findViewById(R.id.cancel_button)
                dialog.setContentView(dialogView)
                // initUploadView attaches the adapter and clears it, so the refresh with
                // uploadTypeList must come after it.
                initUploadView(dialogView, R.id.batch_recyclerView)
                uploadTypeItemAdapter?.refreshData(uploadTypeList)
                dialog.setDismissWithAnimation(true)
                dialog.show()
                cancel.setOnClickListener {
                    dialog.cancel()
                }
                // The sheet is already showing at this point. Without an adapter it simply has no
                // item click handling.
                val selectionAdapter = uploadTypeItemAdapter ?: return
                selectionAdapter.setOnItemClickListener(UploadModeItemClick(this, dialog))
            }

            TabStatus.FAIL_LIST -> {
                showUploadAllFailedDialog()
            }

            TabStatus.UPLOADING_LIST -> {
                // cancelAllUploadingMission only asks for confirmation. Stopping happens in that
                // dialog's cancel-slot listener.
                cancelAllUploadingMission()
            }

            TabStatus.UPLOADED_LIST -> {
                showReuploadAllUploadedDialog()
            }

            else -> {
                // setCurrentList hides the batch button on ALL_LIST, so this branch is only
                // logged.
                GL.w("MainActivity", "Click oneKeyBtn in tab:$currentTab error.")
            }
        }
    }

    private fun onPreviewAlbumClick(view: View) {
        if (!ButtonUtils.isFastDoubleClick(R.id.v_main_preview_album.toString())) {
            val intent = Intent(this, PreviewAlbumActivity::class.java)
            // Both values come from the loaded album. The !! throws if albumInfo has no value yet.
            intent.putExtra("albumName", viewModel.albumInfo.value!!.title)
            intent.putExtra("albumId", viewModel.albumInfo.value!!.idN)
            this.startActivity(intent)
        }
    }

    private fun onSyncModeClick(activity: MainActivity, view: View) {
        LogConfig.reportLater(UMengEventEnum.WHAT_IS_SYNC_MODE)
        // Marks a dialog as showing, so the timer holds back cached events and new connectivity
        // events are cached.
        isHasDialog = true
        SyncModeDiffDialog(this, R.style.BottomSheetDialog, SyncModeDiffDialogCallbacks(activity, this)).popup()
    }

    private fun onCameraStatusClick(view: View) {
        // The !! fails if the view model has no transport mode yet.
        when (viewModel.transportProtocolMode.value!!) {
            TransportProtocolMode.FTPMode -> {
                val ftpServerIp = viewModel.ftpServerIpInfo.value
                // When the FTP server address is known, a toast names it.
                if (ftpServerIp != "") {
                    val message = String.format(
                        getString(R.string.multiple_ftp_server_detected),
                        ftpServerIp
                    )
                    ToastUtils.showLong(message)
                }
            }

            TransportProtocolMode.PTPWirelessMode -> {
                // The IP status checker stays paused while the dialog is open and resumes only
                // when an address mode is set.
                viewModel.pauseIpStatusChecker()
                PtpIpSettingDialog(this, PtpIpSettingListener(this)).show()
            }

            else -> {
                // Any state other than OK or PERMISSION_GRANTED makes the view model request USB
                // permission again.
                if (viewModel.connectionStatus.value != PhysicalConnectionStatus.OK
                    && viewModel.connectionStatus.value != PhysicalConnectionStatus.PERMISSION_GRANTED
                ) {
                    viewModel.triggerRequestPermission()
                }
                val CasReady = viewModel.cameraStatus.value == ICamera.CameraStateEnum.ACTIVE
                val CPhyReady = viewModel.connectionStatus.value == PhysicalConnectionStatus.OK
                // The error dialog appears only when the camera or the physical link is not ready
                // and the previous error dialog has been closed. The OK button in
                // showConnectivityErrorDialog sets the flag back to true.
                if ((!CasReady || !CPhyReady) && viewModel.hasLastConnectivityErrorDialogFinished.value!!) {
                    viewModel.hasLastConnectivityErrorDialogFinished.value = false
                    // Posted rather than shown directly, so onShowConnectivityErrorDialogEvent can
                    // cache it while another dialog is up.
                    EventBus.getDefault().post(ShowConnectivityErrorDialogEvent())
                }
            }
        }
        LogConfig.reportLater(UMengEventEnum.CAMERA_STATUS_CLICK)
    }

    private fun onNotConnectHelperClick(activity: MainActivity, view: View) {
        // Picks the help topic that matches the transport mode, and the help root for any other
        // mode.
        val helpTopic = when (viewModel.transportProtocolMode.value!!) {
            TransportProtocolMode.FTPMode -> HelpTopicEnum.FTPConnectHelper
            TransportProtocolMode.PTPWirelessMode -> HelpTopicEnum.PTPWirelessConnectHelper
            TransportProtocolMode.PTPMode -> HelpTopicEnum.UsbConnectHelper
            else -> HelpTopicEnum.HelpCenterRoot
        }
        // The report carries the topic name and the place the manual was opened from.
        LogConfig.reportLater(
            UMengEventEnum.OPEN_MANUAL,
            mapOf(
                LogName.help_topic.name to helpTopic.name,
                LogName.help_src.name to HelpManualOpenSource.MainPageUsbNotConnectHelper.value
            )
        )
        val title: String = getString(R.string.not_connect_dialog_helper)
        // One flavor opens HelpActivity with the topic path and title. The other posts
        // OnOpenHelpCenterEvent for a subscriber elsewhere to handle.
        when (AppConfig.app) {
            App.Godson -> {
                val intent = Intent(activity, HelpActivity::class.java)
                intent.putExtra("topic", helpTopic.topicPath)
                intent.putExtra("title", title)
                this.startActivity(intent)
            }

            App.Piufoto -> {
                EventBus.getDefault().post(OnOpenHelpCenterEvent(title, helpTopic))
            }

            else -> {}
        }
    }

    private fun onLoadCachedImagesClick(view: View) {
        // Hiding the overlay exposes the list under it. updateViewByTransportMode shows this
        // button only in FTP mode.
        binding.notConnectLayout.visibility = View.GONE
    }

    private fun onCloseCloudStorageTipsClick(view: View) {
        // The flag is cleared and the tips view hidden for the rest of this activity instance.
        isShowCloudTip = false
        binding.cloudStorageTips.visibility = View.GONE
    }

    /**
     * fillAfter keeps the end alpha on screen after the animation, because an AlphaAnimation does
     * not change the view's own alpha property.
     */
    fun fadeInAndOutAnimate(view: View, fromAlpha: Float, toAlpha: Float, duration: Long) {
        val fadeIn = AlphaAnimation(fromAlpha, toAlpha)
        fadeIn.fillAfter = true
        fadeIn.duration = duration
        view.startAnimation(fadeIn)
    }

    /**
     * Waits 1 s, then over 1 s slides the view right by twice its own width while fading it out.
     * fillAfter keeps it off screen afterwards.
     */
    fun fadeOutAndMoveAnimate(view: View) {
        val fadeOut = AlphaAnimation(1F, 0F)
        val moveToOut =
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0F, //fromXType, fromXValue
                Animation.RELATIVE_TO_SELF, 2F, //toXType, toXValue
                Animation.RELATIVE_TO_SELF, 0F, //fromYType, fromYValue
                Animation.RELATIVE_TO_SELF, 0F  //toYType, toYValue
            )
        moveToOut.repeatMode = Animation.REVERSE
        moveToOut.interpolator = AccelerateInterpolator()
        val outAni = AnimationSet(true)
        outAni.fillAfter = true
        outAni.duration = 1000
        outAni.addAnimation(moveToOut)
        outAni.addAnimation(fadeOut)
        // The offset delays the whole set, so the label stays readable for a second after release.
        outAni.startOffset = 1000

        view.startAnimation(outAni)
    }

    /**
     * Positions the seek bar label and fills it with the file name at the current progress. It
     * needs a laid-out first child, because it divides by that child's height. Example: range
     * 6000, progress 50, child height 300 and 3 columns give row 9 and item 27.
     */
    fun setVerticalSeekbarTextX() {
        //the total y of the RecyclerView
        val totalY = binding.recyclerView.computeVerticalScrollRange()
        //current scroll y of the RecyclerView
        val currentY = totalY * verticalSeekBar!!.progress / 100
        //current row of the RecyclerView
        val currentRow = (currentY / binding.recyclerView.getChildAt(0).height) - 1
        //current item position of the RecyclerView
        val currentItemPosition =
            currentRow * (binding.recyclerView.layoutManager as GridLayoutManager).spanCount

        val maxRow = binding.recyclerView.computeVerticalScrollRange() /
                binding.recyclerView.getChildAt(0).height
        // The item index is passed to getRange with bounds 0 and maxRow times the span count,
        // where maxRow is a row count (scroll range over first-child height).
        val currentPosition = getRange(currentItemPosition, 0, maxRow * (binding.recyclerView.layoutManager as GridLayoutManager).spanCount)

        val verticalSeekbarTextView: TextView =
            findViewById(R.id.image_list_vertical_seekBar_id)
        // Takes the item from the current tab's list, the same list the adapter shows. getOrNull
        // returns null past the end.
        val image: Image? = when (currentTab) {
            TabStatus.NO_UPLOAD_LIST -> noList.getOrNull(currentPosition)
            TabStatus.FAIL_LIST -> failList.getOrNull(currentPosition)
            TabStatus.UPLOADING_LIST -> uploadingList.getOrNull(currentPosition)
            TabStatus.UPLOADED_LIST -> uploadedList.getOrNull(currentPosition)
            TabStatus.ALL_LIST -> viewModel.imageList.value!!.getOrNull(currentPosition)
            else -> null
        }
        // A missing item shows three question marks rather than leaving an old name.
        verticalSeekbarTextView.text = image?.filename ?: "???"
        val pop = verticalSeekBar?.progressDrawable?.bounds?.width()
        // Example: a progress drawable 800 px wide at progress 50 puts the label at y = 408.
        verticalSeekbarTextView.y =
            (pop!! * verticalSeekBar!!.progress / 100 + 8).toFloat()
    }

    private fun updateViewsBySyncMode() {
        // Local sync mode uses its own color for the title bar, the top background and the status
        // bar. Server mode uses the secondary primary color.
        val mainColor = if (CorePreferences.localSyncMode) R.color.local_sync_mode_color else R.color.color_second_primary
        binding.llMainTitleBar.setBackgroundColor(getColor(mainColor))
        binding.vMainTopBg.setBackgroundColor(getColor(mainColor))
        window.statusBarColor = getColor(mainColor)
        //server mode绿色 成功色
        binding.ftvMainStatusSyncMode.setTextColor(getColor(if (CorePreferences.localSyncMode) R.color.button_warning_color else R.color.success_bg))
        binding.tvMainStatusSyncMode.text = getString(if (CorePreferences.localSyncMode) R.string.sync_mode_local_mode else R.string.sync_mode_server_mode)
    }

    /**
     * Estimates the vertical scroll offset from the first visible item: the full rows above it
     * times the item height, minus that child's top.
     */
    private fun getScollYDistance(): Int {
        val layoutManager: GridLayoutManager = binding.recyclerView.layoutManager as GridLayoutManager
        val firstVisiblePosition: Int = layoutManager.findFirstVisibleItemPosition()
        val firstVisiableChildView: View? = layoutManager.findViewByPosition(firstVisiblePosition)
        val itemHeight: Int = firstVisiableChildView?.height!!
        // Example: 3 columns, first visible position 7, height 300 and top -50 give 7 / 3 = 2
        // rows, so 2 * 300 - (-50) = 650. The !! fails when no child is laid out at that position.
        return itemHeight * ceil((firstVisiblePosition / layoutManager.spanCount).toDouble()).toInt() - firstVisiableChildView?.top!!
    }

    override fun initData() {
        // Fails fast with IllegalStateException if getBindingType has not run before initData.
        check(::binding.isInitialized) {
            "binding has not been initialized yet, make sure init binding in oncreate before call initdata"
        }
        // Read and then immediately overwritten with false, so isfirstEnter is true only until
        // this flag has been written once.
        isfirstEnter = SpUtil.getBoolean("is_the_first_godson_time", true)
        SpUtil.putBoolean("is_the_first_godson_time", false)
        // Drops events cached earlier, before the timer below begins replaying them.
        viewModel.clearEventCacheQueue()
        NetWorkSpeedUtils.setupWithContext(applicationContext)
        //监测handler需要每隔一段时间进行处理
        oneSecondTaskScheduler = Timer()
        // Runs on the Timer thread every 1000 ms, starting at once. The UI work goes through
        // mHandler, while reactivateACachedEvent is called on the timer thread itself.
        oneSecondTaskScheduler?.schedule(object: TimerTask(){
            override fun run() {
                mHandler.sendEmptyMessage(MainActivityMessageType.REFRESH_UPLOAD_SPEED.id)
                //没有弹窗时才重新激活缓存的事件
                if(!isHasDialog){
                    viewModel.reactivateACachedEvent()
                }
            }
        }, 0, 1000)
        // 传输协议选择逻辑(UI)
        viewModel.transportProtocolMode.observe(this) {
            // Every mode change first resets the arrow and the button background, then the branch
            // below adjusts the card button.
            binding.modeSelectBtnArrow.visibility = View.VISIBLE
            // 默认背景
            binding.modeSelect.setBackgroundResource(R.drawable.shape_setting_button)
            when (it) {
                // FTP has no card choice, so the card button shows the disabled text and loses its
                // background.
                TransportProtocolMode.FTPMode -> {
                    binding.connectProtocol.text = resources.getString(R.string.connect_protocol_ftp)
                    binding.cardSelectBtn.text = resources.getString(R.string.disabled_card)
                    // 不能点击
                    binding.cardSelect.setBackgroundColor(0)
                }
                TransportProtocolMode.PTPWirelessMode -> {
                    binding.connectProtocol.text = resources.getString(R.string.connect_protocol_wifi)
                    // Leaving FTP replaces the disabled text with the no-card text, but keeps a
                    // real card name that is already shown.
                    if (binding.cardSelectBtn.text == resources.getString(R.string.disabled_card)) binding.cardSelectBtn.text = resources.getString(R.string.no_card)
                    binding.cardSelect.setBackgroundResource(R.drawable.shape_setting_button)
                }
                TransportProtocolMode.PTPMode -> {
                    binding.connectProtocol.text = resources.getString(R.string.connect_protocol_usb)
                    if (binding.cardSelectBtn.text == resources.getString(R.string.disabled_card)) binding.cardSelectBtn.text = resources.getString(R.string.no_card)
                    binding.cardSelect.setBackgroundResource(R.drawable.shape_setting_button)
                }
                TransportProtocolMode.UNKNOWN -> {
                    // An unknown mode clears the protocol label.
                    binding.connectProtocol.text = ""
                }
                else -> {}
            }
        }

        viewModel.uploadQuality.observe(this) {
            GL.i(TAG, "uploadQuality change to: $it")
            // LiveData observers already run on the main thread, where runOnUiThread executes the
            // block at once.
            runOnUiThread {
                // The when is exhaustive over UploadQualityEnum, so a new quality value needs a
                // label here before the code compiles.
                binding.sizeSelectBtn.text = when (it.uploadQualityEnum) {
                    UploadQualityEnum.UPLOAD_QUALITY_SD -> resources.getString(R.string.setting_size_standard)
                    UploadQualityEnum.UPLOAD_QUALITY_HD -> resources.getString(R.string.setting_size_high)
                    UploadQualityEnum.UPLOAD_QUALITY_UHD -> resources.getString(R.string.setting_size_ultra_high)
                    UploadQualityEnum.UPLOAD_QUALITY_OD -> resources.getString(R.string.setting_size_original)
                    UploadQualityEnum.UPLOAD_QUALITY_RAW -> resources.getString(R.string.setting_size_raw)
                    UploadQualityEnum.UPLOAD_QUALITY_CUSTOMIZE -> resources.getString(R.string.setting_size_customize)
                    UploadQualityEnum.UPLOAD_QUALITY_VIDEO_720P -> resources.getString(R.string.setting_size_video_720p)
                    UploadQualityEnum.UPLOAD_QUALITY_VIDEO_1080P -> resources.getString(R.string.setting_size_video_1080p)
                    UploadQualityEnum.UPLOAD_QUALITY_VIDEO_2K -> resources.getString(R.string.setting_size_video_2k)
                    UploadQualityEnum.UPLOAD_QUALITY_VIDEO_4K -> resources.getString(R.string.setting_size_video_4k)
                    UploadQualityEnum.UPLOAD_QUALITY_VIDEO_FULL -> resources.getString(R.string.setting_size_video_full)
                    UploadQualityEnum.UPLOAD_QUALITY_VIDEO_CUSTOMIZE -> resources.getString(R.string.setting_size_video_customize)
                }
            }
        }
        /**
         * 监听上传模式是否修改为AIpick的模式；
         * 若为AIpick的模式，则显示AI pick统计区域；
         */
        viewModel.uploadMode.observe(this) { newMode ->
            GL.i(TAG, "uploadMode change newMode: $newMode")
            runOnUiThread {
                // The button shows the short mode name, and the AI pick statistics area is visible
                // only in AI pick mode.
                binding.modeSelectBtn.text = getUploadModeNameByUploadModeEnum(newMode)
                binding.aiPickStatistics.visibility = when (newMode) {
                    UploadMode.UPLOAD_AI_PICK -> View.VISIBLE
                    else -> View.GONE
                }
            }
        }
        viewModel.businessProgress.observe(this) { bpe ->
            GL.i("MainActivity", "businessProgress change to => $bpe")
            // The !! fails on a null progress value. Four loading states show the overlay with
            // their own text, and every other state hides it.
            when (bpe!!) {
                MainViewModel.BusinessProgressEnum.STARTING_CAMERA -> {
                    binding.loadingLayout.visibility = VISIBLE
                    binding.loadingText.text =
                        resources.getString(R.string.business_progress_start_camera)
                }
                MainViewModel.BusinessProgressEnum.SETTING_ACTIVE_STORAGE_CARD -> {
                    binding.loadingLayout.visibility = VISIBLE
                    binding.loadingText.text =
                        resources.getString(R.string.business_progress_storage_set)
                }
                MainViewModel.BusinessProgressEnum.LOADING_STORAGE_CARD_LIST -> {
                    binding.loadingLayout.visibility = VISIBLE
                    binding.loadingText.text =
                        resources.getString(R.string.business_progress_storage_get)
                }
                MainViewModel.BusinessProgressEnum.LOADING_IMAGE_LIST -> {
                    binding.loadingLayout.visibility = VISIBLE
                    binding.loadingText.text =
                        resources.getString(R.string.business_progress_image_loading)
                }
                else -> {
                    binding.loadingLayout.visibility = GONE
                    binding.loadingText.text = ""
                }
            }
        }

        viewModel.connectionStatus.observe(this) { status ->
            updatePhysicalConnectionStatusUI(status)
            // A USB hint dialog closes as soon as the link is OK or connecting, and the dialog
            // flag is cleared so cached events can replay.
            if (currentUsbDialog != null
                && setOf(
                    PhysicalConnectionStatus.OK,
                    PhysicalConnectionStatus.CONNECTING
                ).contains(status)
            ) {
                setShowingDialog(false)
                currentUsbDialog?.dismiss()
                currentUsbDialog = null
            }
        }

        // Each camera value updates the model label, clears the status lists when the USB mode or
        // camera-change flag changed, and shows the active card.
        viewModel.camera.observe(this) {
            GL.i("MainActivity", "camera Change ->$it, usbMode: ${it.cameraInfo?.usbMode}, 相机信息${it.cameraInfo}")
            it.cameraInfo?.let {
                binding.cameraModel.visibility = VISIBLE
                if (viewModel.transportProtocolMode.value == FTPMode) {
                    // A blank FTP model falls back to the not-connected notice, and the same name
                    // fills the not-connected description.
                    val modelName = it.model.ifBlank {getString(R.string.not_connect_notice_ftp)}
                    binding.cameraModel.text = modelName
                    binding.notConnectStatusDescText.text = String.format(
                        resources.getString(R.string.not_connect_dialog_desc_ftp),
                        modelName
                    )
                } else if (viewModel.transportProtocolMode.value == PTPWirelessMode) {
                    // PTP无线的处理
                    if (it.model.isBlank()) {
                        // For wireless PTP only a blank model changes the label. A non-blank model
                        // leaves the previous text as it is.
                        binding.cameraModel.text = getString(R.string.camera_not_connect)
                    }
                } else {
                    binding.cameraModel.text = it.model
                }
            }

            // Clears when either value differs from the last one seen. That includes the first
            // camera value whose USB mode is not null.
            if (!(currentUsbMode == it.cameraInfo?.usbMode 
                        && changeCamera == it.changeCamera)) {
                // Usb模式或更换相机状态改变时，刷新图片
                clearAllStatusGroupLists()

            }
            currentUsbMode = it.cameraInfo?.usbMode
            changeCamera = it.changeCamera

            // Looks up the active storage id in the current storage list. A match shows its short
            // name and the card icon; no match shows the disabled text in FTP mode and the no-card
            // text otherwise.
            viewModel.cameraStorageList.value.find { s -> s.storageId == it.activeStorageId }
                ?.run {
                    binding.cardSelectBtn.text = getSlotShortName(this)
                    binding.cardIcon.visibility = VISIBLE
                } ?: run {
                binding.cardSelectBtn.text = when (viewModel.transportProtocolMode.value) {
                    FTPMode -> resources.getString(R.string.disabled_card)
                    else -> resources.getString(R.string.no_card)
                }
                binding.cardIcon.visibility = GONE
            }

        }

        viewModel.cameraStorageList.observe(this) { list ->
            GL.v("MainActivity", "Storage card change to => $list")
            // Builds one SettingItem per card, holding the storage id and short name, in list
            // order.
            val settingItems: MutableList<SettingItem> = mutableListOf()
            for (i in list.indices) {
                settingItems.add(
                    SettingItem(
                        list[i].storageId,
                        getSlotShortName(list[i]),
                        null, false, null
                    )
                )
            }
            // Reading settingDialog here builds the dialog through its getter on first use.
            settingDialog?.setStorageCardList(settingItems)
        }
        viewModel.cameraStatus.observe(this) { onCameraStatusChanged(it) }
        viewModel.imageListCategoryCounter.observe(this) { onUploadCounterChanged(it) }
        viewModel.uploadingImage.observe(this) { onCurrentImageChanged(it) }
        viewModel.albumInfo.observe(this) { onAlbumChanged(it) }
        // 用户信息
        viewModel.userInfo.observe(this) {
            binding.mainUserInfo.text = it
        }
        // 照片显示模式
        viewModel.imageListStyle.observe(this) {
            // The as? cast leaves the layout manager untouched if it is not a GridLayoutManager,
            // while the adapter still gets the new count.
            imageListAdapter!!.setGridLayoutManageSpanCount(it.column)
            (binding.recyclerView.layoutManager as? GridLayoutManager)?.spanCount = it.column
            binding.recyclerViewStyle.text = it.str
        }
        viewModel.imageList.observe(this) { refreshImageStatusLists() }
        /*
            所有分类选择 载入我们的分类弹窗
         */
        binding.clUploadCategorySelector.setOnClickListener {
            LogConfig.reportLater(UMengEventEnum.CHANGE_CATEGORY_DIALOG)
            // 弹出窗口
            if (categorySettingDialog == null) {
                categorySettingDialog = CategorySettingDialog(this, CategorySettingConfirmListener(this))
            }
            // The dialog is shown before categories load. CategoryListCallback fills it when the
            // categories return.
            categorySettingDialog?.popup()
            // 获取当前相册的所有分类放置到弹窗中
            viewModel.loadAllCategoriesInCurrentAlbum(CategoryListCallback(this))
        }
        /*
            设置上传策略
         */
        binding.modeSelect.setOnClickListener {
            // 弹出上传设置
            when (viewModel.transportProtocolMode.value) {
                // All three known modes open the same settings dialog. UNKNOWN or no mode does
                // nothing.
                TransportProtocolMode.PTPWirelessMode -> {
                    popupUploadSettingDialog(false)
                }
                TransportProtocolMode.FTPMode -> {
                    popupUploadSettingDialog(false)
                }
                TransportProtocolMode.PTPMode -> {
                    popupUploadSettingDialog(false)
                }
                else -> { }
            }
        }
        binding.sizeSelect.setOnClickListener {
            popupUploadSettingDialog(false)
        }
        binding.cardSelect.setOnClickListener {
            // The card button does nothing in FTP mode, which has no card choice.
            when (viewModel.transportProtocolMode.value) {
                TransportProtocolMode.PTPWirelessMode -> {
                    popupUploadSettingDialog(false)
                }
                TransportProtocolMode.PTPMode -> {
                    popupUploadSettingDialog(false)
                }
                else -> { }
            }
        }
        /*
            切换到未上传列表
         */
        binding.clAiPickStaticShowDetail.setOnClickListener {
            // TabLayout fires onTabSelected only when the tab was not already selected, so
            // setCurrentTab is also called directly.
            binding.uploadTabLayout.getTabAt(TabStatus.NO_UPLOAD_LIST.value)?.select()
            setCurrentTab(TabStatus.NO_UPLOAD_LIST, 0)
        }
        //点击全部已缓存
        binding.clAllCachedDetail.setOnClickListener {
            // The dialog only explains the all-cached notice and closes on confirm.
            CommonDialog.Builder(this)
                .setTitleText(getString(R.string.what_is_all_cached))
                .setContent(getString(R.string.what_is_all_cached_content))
                .setConfirmText(getString(R.string.i_know))
                .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                    }

                })
                .create()
                .wrapAndDisplay(dismissableManager, "WhatIsAllCachedDialog")
        }
        /**
         * 监听云空间相关信息
         */
        viewModel.cloudStorageInfo.observe(this) {
            // hasEnoughStorage is true when the album's isAdmin is 1. In that case each status
            // below shows its owner-specific text.
            val hasEnoughStorage = viewModel.albumInfo.value!!.isAdmin == 1
            var needsTips = false
            val cloudStorageStatusByValue =
                CloudStorageStatus.getCloudStorageStatusByValue(it.state)
            var tip = ""
            var isRed = true
            // Each problem status sets a tip and needsTips. NORMAL adds nothing.
            when (cloudStorageStatusByValue) {
                CloudStorageStatus.NORMAL -> {
                    // do nothing
                }
                // Less than 10 G is shown as a non-red warning, while the other problems keep the
                // red style.
                CloudStorageStatus.LESS_THAN_10G -> {
                    // 空间不足10G，提示不显示为红色
                    isRed = false
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_warning_less_than_10g_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_warning_less_than_10g)
                    }
                    needsTips = true
                }
                CloudStorageStatus.NOT_ENOUGH_ROOM -> {
                    // 空间不足
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_error_not_enough_room_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_error_not_enough_room)
                    }
                    needsTips = true
                }
                CloudStorageStatus.OVERDRAWING -> {
                    // 配额透支
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_warning_overdrawing_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_warning_overdrawing)
                    }
                    needsTips = true
                }
                CloudStorageStatus.NOT_ENOUGH_OVERDRAW_AMOUNT -> {
                    // 配额不足
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_error_not_enough_overdraw_amount_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_error_not_enough_overdraw_amount)
                    }
                    needsTips = true
                }
                CloudStorageStatus.ACCOUNT_FROZEN -> {
                    // 账户已经冻结
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_error_account_frozen_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_error_account_frozen)
                    }
                    needsTips = true
                }
                else -> {
                    needsTips = true
                }
            }
            // Tapping the tip opens the cloud storage dialog, which also sets the dialog flag.
            if (needsTips) {
                binding.tipsContent.add(
                    tip,
                    TopTipType.CLOUD_STORAGE_PROBLEM,
                    isRed, true,
                    { _ ->
                        // 点击查看更多的时候，弹出云存储提示的dialog
                        showCloudStorageTipsDialog()
                    }
                )
            }
        }
        /**
         * 一键缓存全部完毕的时候显示的view
         */
        viewModel.showAllCacheNotice.observe(this) { canDownloadAll ->
            binding.clAllCached.isVisible = canDownloadAll && currentTab == TabStatus.UPLOADING_LIST
            // The count on the uploading tab turns green when everything can be downloaded and
            // goes back to the normal color otherwise.
            binding.uploadTabLayout.getTabAt(TabStatus.UPLOADING_LIST.value)?.customView
                ?.findViewById<TextView>(R.id.tab_num)?.setTextColor(
                    if (canDownloadAll) getColor(R.color.is_cache_green)
                    else getColor(R.color.normal_eighty_text_color)
                )
        }
    }

    /**
     * update current camera status button
     * @param appCameraStatus
     */
    private fun onCameraStatusChanged(appCameraStatus: CameraStateEnum) {
        GL.i(TAG, "cameraStatus changed newCameraStatus: ${appCameraStatus.name}")
        when (appCameraStatus) {
            // Both startup states show the same connecting text and style.
            CameraStateEnum.INITIALIZING,
            CameraStateEnum.STARTING -> {
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_initializing)
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
            }
            CameraStateEnum.ACTIVE -> {
                var clientNum = ""
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_active)
                // In FTP mode the active text gets the number of connected FTP clients appended,
                // for example "(2)".
                if(viewModel.transportProtocolMode.value == TransportProtocolMode.FTPMode){
                    GL.i(TAG,"FTP CLIENTS: ${viewModel.connectedFtpClient.value}")
                    clientNum = "(${viewModel.connectedFtpClient.value})"
                    binding.cameraStatusBtnText.text =  resources.getString(R.string.camera_active) + clientNum
                }
                // After the first ACTIVE state, later failures no longer show the error-connect
                // layout.
                hasConnected = true
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_success_bg)
                binding.notConnectLayout.visibility = View.GONE
                binding.errorConnectLayout.visibility = View.GONE
                // A camera-type hint dialog closes once the camera is active, and the dialog flag
                // is cleared.
                if (currentDialog != null) {
                    currentDialog!!.dismiss()
                    currentDialog = null
                    this.setShowingDialog(false)
                }
            }
            CameraStateEnum.STOPPING -> {
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_stopping)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
                // The error layout replaces the not-connected layout only if the camera never
                // became active in this activity.
                if(!hasConnected){
                    binding.notConnectLayout.visibility = View.GONE
                    binding.errorConnectLayout.visibility = View.VISIBLE
                }
            }
            CameraStateEnum.STOPPED -> {
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_stopped)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
                if(!hasConnected){
                    binding.notConnectLayout.visibility = View.GONE
                    binding.errorConnectLayout.visibility = View.VISIBLE
                }
            }
            CameraStateEnum.ERROR -> {
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_error)
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
                binding.loadingProgress.visibility = View.GONE
                if(!hasConnected){
                    binding.notConnectLayout.visibility = View.GONE
                    binding.errorConnectLayout.visibility = View.VISIBLE
                }
            }
            // NOT_CREATED, FATAL and PAUSE change only the button, never the overlays.
            CameraStateEnum.NOT_CREATED -> {
                binding.cameraStatusBtnText.text = resources.getString(R.string.camera_no_created)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_setting_btn)
            }
            CameraStateEnum.FATAL -> {
                binding.cameraStatusBtnText.text = resources.getString(R.string.camera_fatal_error)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
            }
            CameraStateEnum.PAUSE -> {
                binding.cameraStatusBtnText.text = resources.getString(R.string.camera_pause)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
            }
            else -> {

            }
        }
    }

    /**
     * update upload image counter
     * @param imageListCategoryCounter
     */
    private fun onUploadCounterChanged(imageListCategoryCounter: ImageListCategoryCounter) {
        // Tab positions 0 to 4 are mapped to TabStatus values, so each count goes to the tab whose
        // position equals that value, as initTab sets them up.
        for (index in 0..4) {
            val customView = binding.uploadTabLayout.getTabAt(index)?.customView
            val numTextView = customView?.findViewById<TextView?>(R.id.tab_num)
            when (TabStatus.getEnumByValue(index)) {
                TabStatus.NO_UPLOAD_LIST -> {
                    numTextView?.text = imageListCategoryCounter.unuploadCounter.toString()
                }
                TabStatus.FAIL_LIST -> {
                    numTextView?.text = imageListCategoryCounter.failedCounter.toString()
                }
                TabStatus.UPLOADING_LIST -> {
                    numTextView?.text = imageListCategoryCounter.uploadingCounter.toString()
                }
                TabStatus.UPLOADED_LIST -> {
                    numTextView?.text = imageListCategoryCounter.uploadedCounter.toString()
                }
                TabStatus.ALL_LIST -> {
                    numTextView?.text = imageListCategoryCounter.allCounter.toString()
                }
                else -> {}
            }
        }
        // The suggestion appears once, when shoot mode has more than 100 images uploading and AI
        // pick is supported. 101 triggers it and 100 does not.
        if (viewModel.uploadMode.value == UploadMode.UPLOAD_MODE_SHOOT
            && imageListCategoryCounter.uploadingCounter > 100
            && showSlowUploadDialog
            && viewModel.checkAiPickSupported()) {
            slowUploadDialog()
            showSlowUploadDialog = false
        }
    }

    /**
     * update current upload image
     * @param image
     */
    private fun onCurrentImageChanged(image: Image?) {
        image?.let {
            // A progress of exactly 100.0 counts as finished and hides the speed text.
            val isUploadSuccess: Boolean = it.progress == 100.0
            if (isUploadSuccess) {
                binding.tvMainCurrentNetworkSpeed.visibility = View.GONE
            } else {
                binding.tvMainCurrentNetworkSpeed.visibility = View.VISIBLE
            }

            runOnUiThread {
                //如果当前的image与imageView不同则重新生成缩略图，否者保持之前不变。
                if ((binding.tvMainCurrentImageName.text != it.filename) && fileIsExists(it.thumbnailPath)) {
                    // The thumbnail is reloaded only for a new file name whose thumbnail file
                    // exists. Memory and disk caches are skipped, so a reused path does not show
                    // an old image.
                    val options = RequestOptions
                        .bitmapTransform(CircleCrop())
                    Glide.with(applicationContext)
                        .load(it.thumbnailPath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(options)
                        .into(binding.currentUploadImgUrl)
                }
                //进度条直接显示
                binding.cpvMainCurrentImageProgress.setProgress(it.progress.toFloat())
                binding.tvMainCurrentImageName.text = it.filename

                // Example: a progress of 42.5 shows "42.5%".
                val percentage:String = "${it.progress.toFloat()}%"
                binding.tvMainCurrentImageProgress.visibility = View.VISIBLE
                binding.tvMainCurrentImageProgress.text = percentage
            }
        }
    }

    /**
     * update current album formation
     * @param album
     */
    private fun onAlbumChanged(album: Album) {
        runOnUiThread {
            // An id of 0 for the album or the category marks the data as invalid, and the tag
            // colors become transparent.
            if ((album.idN != 0L) && (album.sepId != 0L)) {
                binding.mainAlbumName.text = album.title
                binding.tvSelectedUploadCategory.text = album.sepName
                // The colored category tag is set only when more than one local category is in
                // use. Its icon and gradient come from that category's local index.
                if (AppLocalCategoryManager.getUsedCount() > 1) {
                    //根据Album和SepId生成相应的categoryTag
                    val appLocalCategory = AppLocalCategoryManager.getAppLocalCategoryOrCreate(
                        album.idN,
                        album.title,
                        album.sepId
                    )
                    binding.cftvUploadCategoryTag.text =
                        getString(AppLocalCategoryIconStyleUtil.getCategoryIcon(appLocalCategory.appLocalIndex))
                    val colorPair = AppLocalCategoryIconStyleUtil.getCategoryColor(appLocalCategory.appLocalIndex)
                    val startColor = colorPair.first
                    val endColor = colorPair.second
                    binding.cftvUploadCategoryTag.setStartColor(getColor(startColor))
                    binding.cftvUploadCategoryTag.setEndColor(getColor(endColor))
                }

            } else {
                GL.e(TAG, "Invalid albumId:${album.idN} or categoryId:${album.sepId}")
                binding.cftvUploadCategoryTag.setStartColor(getColor(R.color.transparent_color))
                binding.cftvUploadCategoryTag.setEndColor(getColor(R.color.transparent_color))
            }
        }
    }

    private val physicalConnectionStatusObserver = Observer<PhysicalConnectionStatus> { usbStatus ->
        updatePhysicalConnectionStatusUI(usbStatus)
    }

    private fun getSlotShortName(cardSlot: StorageCardSlot): String {
        // Names longer than three characters are replaced by the memory-card label plus the
        // one-based slot index. Example: "SD1" stays as it is, while "SLOT-A" at index 0 becomes
        // the label followed by 1.
        return if (cardSlot.storageName.length > 3) {
            "${resources.getString(R.string.memory_card)}${cardSlot.index + 1}"
        } else {
            cardSlot.storageName
        }
    }

    private fun updatePhysicalConnectionStatusUI(usbStatus: PhysicalConnectionStatus) {
        var btnText = ""
        // Resets the background first, so states without a style of their own end with the
        // default.
        binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_setting_btn)
        when (usbStatus) {
            PhysicalConnectionStatus.NOT_CONNECT -> {
                btnText = resources.getString(R.string.usb_not_connect)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_setting_btn)
            }

            PhysicalConnectionStatus.OK -> {
                btnText = resources.getString(R.string.usb_connect_success)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_success_bg)
            }

            PhysicalConnectionStatus.ERROR -> {
                btnText = resources.getString(R.string.usb_connect_error)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
            }

            PhysicalConnectionStatus.DISCONNECTED -> {
                btnText = resources.getString(R.string.usb_disconnect)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_setting_btn)
            }

            PhysicalConnectionStatus.CONNECTING -> {
                btnText = resources.getString(R.string.usb_is_connecting)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
                // While connecting or handling permission, both the not-connected and the error
                // overlays are hidden.
                binding.notConnectLayout.isVisible = false
                binding.errorConnectLayout.isVisible = false
            }

            PhysicalConnectionStatus.CONNECT_FAILED -> {
                btnText = resources.getString(R.string.usb_connect_error)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
            }

            PhysicalConnectionStatus.REQUESTING_PERMISSION -> {
                btnText = resources.getString(R.string.usb_permission_requesting)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
                binding.notConnectLayout.isVisible = false
                binding.errorConnectLayout.isVisible = false
            }

            PhysicalConnectionStatus.PERMISSION_REJECTED -> {
                btnText = resources.getString(R.string.usb_no_permission)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
                binding.notConnectLayout.isVisible = false
                binding.errorConnectLayout.isVisible = false
            }

            PhysicalConnectionStatus.PERMISSION_GRANTED -> {
                btnText = resources.getString(R.string.usb_permission_acquired)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
                binding.notConnectLayout.isVisible = false
                binding.errorConnectLayout.isVisible = false
            }

            else -> {
            }
        }
        // States not listed leave the button text empty.
        binding.usbStatusBtnText.text = btnText
    }

    // Shows the round placeholder image for an empty current upload
    private fun initCurrentUploadNullData() {
        val context = this
        context.runOnUiThread {
            val requestOptions = RequestOptions.bitmapTransform(CircleCrop())
            val imgUrl = Glide.with(context.applicationContext)
                .load(R.drawable.current_upload_null_data)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(requestOptions)
            imgUrl.into(binding.currentUploadImgUrl)
        }
    }

    /**
     * Shows the exit confirmation. Its confirm button closes the activity, and its cancel button
     * only closes the dialog.
     */
    private fun showDangerDialog(text: String) {
        val context = this
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_danger, null, false)
        builder.setView(view)
        dangerDialog = builder.create()
        // Danger message text
        val dangerText = view.findViewById<TextView>(R.id.danger_info)
        dangerText.text = text
        dangerText.paint.isFakeBoldText = true

        // Neither Back nor an outside tap closes it, so the user must choose a button.
        dangerDialog?.setCanceledOnTouchOutside(false)
        dangerDialog?.setCancelable(false)

        // Cancel button
        val cancel: Button = view.findViewById(R.id.dialog_cancel_button)
        // Confirm button leaves the page
        val update: Button = view.findViewById(R.id.dialog_update_button)

        update.setOnClickListener {
            // One app flavor posts an exit event before finishing.
            if (AppConfig.app == App.Piufoto) {
                EventBus.getDefault().post(OnCoreMainActivityExitEvent())
            }
            finish()
            dangerDialog?.dismiss()
            dangerDialog = null
        }
        cancel.setOnClickListener {
            dangerDialog?.dismiss()
            dangerDialog = null
        }
        dangerDialog?.setCanceledOnTouchOutside(false)
        val window: Window? = dangerDialog?.window
        window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight)
        dangerDialog?.show()
        // Calculate width as a percentage of screen width
        val window1: Window? = dangerDialog?.window
        // setLayout runs after show(), when the dialog window already exists. Example: a screen
        // 1080 px wide gives a dialog 907 px wide.
        window1?.setLayout((ScreenSizeUtils.getScreenWidth(context) * 0.84).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Page focus change event
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        viewModel.onActivityFocusChange(hasFocus)
        // The list style hint appears on focus changes until it has been dismissed once. Any
        // bubble still showing is dismissed first, so only one exists.
        if (!SpUtil.getBoolean("has_image_list_style_popup_shown", false)) {
            recyclerViewStylePopWindow?.dismiss()
            recyclerViewStylePopWindow = PopUpBubbleView.addPopUpWindowView(
                this,
                binding.recyclerViewStyle,
                getString(R.string.change_list_style),
                -140,
                -200,
                null,
                onDismiss = {
                    SpUtil.putBoolean("has_image_list_style_popup_shown", true)
                })
        }
    }

    private fun initBatchUploadSelections(): MutableList<SettingItem> {
        // The three batch choices in order: all, protected and today. Each item carries its code
        // and its BatchUploadTypeEnum.
        return mutableListOf(
            SettingItem(
                BatchUploadTypeEnum.UPLOAD_ALL.code,
                AppContextUtil.applicationContext.getString(R.string.upload_all_photo),
                null,
                false,
                null,
                BatchUploadTypeEnum.UPLOAD_ALL
            ),
            SettingItem(
                BatchUploadTypeEnum.UPLOAD_PROTECTED.code,
                AppContextUtil.applicationContext.getString(R.string.upload_all_lock_photo),
                null,
                false,
                null,
                BatchUploadTypeEnum.UPLOAD_PROTECTED
            ),
            SettingItem(
                BatchUploadTypeEnum.UPLOAD_TODAY.code,
                AppContextUtil.applicationContext.getString(R.string.upload_all_today_photo),
                null,
                false,
                null,
                BatchUploadTypeEnum.UPLOAD_TODAY
            )
        )
    }

    /**
     * Shows a one-button hint. dialogType decides whether it is tracked as the camera dialog or
     * the USB dialog, and cancelText can only be null because of its Nothing? type.
     */
    private fun errorConnectDialog(
        msg: String,
        confirmText: String,
        cancelText: Nothing? = null,
        src: Drawable?,
        dialogType: String
    ) {
        // Mark that a dialog is showing
        setShowingDialog(true)

        // Compares the tags by value, so anything other than cameraType is treated as the USB
        // type.
        val isCameraType = (dialogType == cameraType)
        try {
            if (isCameraType) {
                currentDialog = CommonDialog.Builder(this)
                    .setContent(msg)
                    .setConfirmText(confirmText)
                    .setImageSrc(src)
                    .setCancelText(cancelText)
                    .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                            // Mark that dialog is dismissed
                            setShowingDialog(false)
                        }
                    })
                    .create()

                (currentDialog as CommonDialog).show()
            } else {
                currentUsbDialog = CommonDialog.Builder(this)
                    .setContent(msg)
                    .setConfirmText(confirmText)
                    .setImageSrc(src)
                    .setCancelText(cancelText)
                    .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                            // Mark that dialog is dismissed
                            setShowingDialog(false)
                        }
                    })
                    .create()

                (currentUsbDialog as CommonDialog).show()
            }

        } catch (e: Exception) {}
    }

    /**
     * Checks free phone storage and the size of cached data, warning the user when needed
     */
    private fun queryStorage() {
        // Gets the free-space fraction and the total of cached data. The tests below are on the
        // fraction, so 0.05 means 5% free.
        val percent = StorageUtils.queryStorage()
        // A missing "total" entry or a non-Long value gives null, which leaves the size text in
        // the warning empty.
        val warnSize = CoreAPIV2.getStorageStatistics().data?.get("total") as? Long
        if (percent < 0.1) {
            // Warn when free space is below 10%
            if (!mobileStorageWarning) {
                mobileStorageWarning = true
                // Formats the cached total with two decimals for the warning.
                val s = warnSize?.let {
                    DisplayUtil.byteLengthToAutoDisplayString(it, 2)
                } ?: ""
                val mobileWarning = String.format(this.getString(R.string.mobile_storage_waring), s)
                binding.tipsContent.add(
                    mobileWarning,
                    TopTipType.PHONE_STORAGE_PROBLEM,
                    false,
                    clickListener = { _: View ->
                        runOnUiThread {
                            // The dialog is built on the current top activity, which may not be
                            // this one when the tip is tapped.
                            val builder =
                                CommonDialog.Builder(
                                    ActivityUtils.getTopActivity()
                                ).setOptionalImageSrc(
                                    ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.remind_dialog,
                                        null
                                    )
                                ).setTitleText(
                                    resources.getString(R.string.clear_cache_dialog)
                                ).setContent(
                                    resources.getString(R.string.clear_cache_dialog_info)
                                ).setConfirmText(
                                    resources.getString(R.string.i_know)
                                ).setOnConfirmListener(QueryStorageConfirmListener()).create()
                            builder.show()
                        }
                    })
            }
        } else {
            // Warn when cached data exceeds 2GB
            if (warnSize != null && warnSize > 2_000_000_000) {
                // Stored as seconds in an Int. A difference under 86400 s means a warning was
                // already given in the last 24 hours.
                val lastTime = SpUtil.getInt("last_cache_warning_time", 0)
                val now = System.currentTimeMillis() / 1000
                if (now - lastTime < 86400) {
                    // Only warn once a day
                    return
                }
                // Records the time before showing, so at most one tip is added per 24 hours.
                SpUtil.putInt("last_cache_warning_time", now.toInt())
                val cacheSize = DisplayUtil.byteLengthToAutoDisplayString(warnSize, 2)
                val msg = String.format(this.getString(R.string.too_much_cached_data), cacheSize)
                binding.tipsContent.add(msg, TopTipType.PHONE_STORAGE_PROBLEM, false)
            }
        }
        // Independent of the branch above. Below 1% free space an important dialog appears once,
        // on top of the 10% tip. Example: 0.005 gives both.
        if (percent < 0.01 && !mobileStorageError) {
            mobileStorageError = true
            CommonDialog.Builder(this)
                .setOptionalImageSrc(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.warning_dialog,
                        null
                    )
                ).setTitleText(
                    resources.getString(R.string.insufficient_memory_title)
                ).setContent(
                    resources.getString(R.string.insufficient_memory_info)
                ).setConfirmText(
                    resources.getString(R.string.i_know)
                ).setLevel(CommonDialog.DialogLevel.Important)
                .setOnConfirmListener(QueryStorageConfirmListener()).create().show()
        }
    }

    fun clearAllStatusGroupLists() {
        // Clears the four status lists. The ALL list belongs to the view model and is left alone.
        noList.clear()
        uploadingList.clear()
        uploadedList.clear()
        failList.clear()
    }

    /**
     * Only Back opens the danger dialog, and only while none is showing. Other keys keep their
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dangerDialog?.isShowing != true) {
                onExitPageAction()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun onExitPageAction() {
        val hasUpload = resources.getString(R.string.interrupt_upload)
        showDangerDialog(hasUpload)
    }

    private fun requestPermissionsDynamically() {
        //If user has already reject storage permission, don't ask again
        if (SpUtil.getBoolean("has_user_reject_storage_permission", false)) {
            // Once the user has denied, this method no longer asks.
            return
        }
        val permissionsList = checkPermissionsDynamically(dynamicPermissionsToBeRequested)
        if (permissionsList.isNotEmpty()) {
            // Asks only for the permissions still missing, with request code 0.
            ActivityCompat.requestPermissions(this,
                permissionsList.toTypedArray(),
                0)
        }
    }

    private fun checkPermissionsDynamically(permissionToBeChecked: Set<String>): MutableList<String> {
        // Returns the permissions from the set that are not granted and logs each one. An empty
        // list means all are granted.
        val permissionNeedToRequest = ArrayList<String>()
        for (result in permissionToBeChecked) {
            val isGranted = ActivityCompat.checkSelfPermission(this, result)
            if (isGranted != PackageManager.PERMISSION_GRANTED) {
                permissionNeedToRequest.add(result)
                GL.w("MainActivity", "No Permission($result) granted")
            }
        }
        return permissionNeedToRequest
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // User denied request
        SpUtil.putBoolean("has_user_reject_storage_permission", true)
        // The denial is recorded before the base class handles it.
        super.onPermissionsDenied(requestCode, perms)
    }

  private fun updateViewByTransportMode(tpMode: TransportProtocolMode) {
    // Sets the not-connected title and description for the mode. Only FTP shows the load-cached
    // button.
    when(tpMode) {
      TransportProtocolMode.PTPWirelessMode -> {
        binding.notConnectStatusTitleText.text = resources.getString(R.string.not_connect_dialog_title_ptp)
        binding.notConnectStatusDescText.text = resources.getString(R.string.not_connect_dialog_desc_ptp)
        binding.tvLoadCachedImages.visibility = View.GONE
      }
      TransportProtocolMode.FTPMode -> {
        binding.notConnectStatusTitleText.text = resources.getString(R.string.not_connect_dialog_title_ftp)
        binding.notConnectStatusDescText.text = String.format(
          resources.getString(R.string.not_connect_dialog_desc_ftp),
          resources.getString(R.string.not_connect_dialog_desc_ftp_placeholder)
        )
        binding.tvLoadCachedImages.visibility = View.VISIBLE;
      }
      else -> {
        binding.notConnectStatusTitleText.text = resources.getString(R.string.not_connect_dialog_title)
        binding.notConnectStatusDescText.text = resources.getString(R.string.not_connect_dialog_desc)
        binding.tvLoadCachedImages.visibility = View.GONE;
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // Tells the view model whether the screen is in front. onStop clears the flag before the base
    // class stops.
    viewModel.isActivityInFrontStage.value = true
  }

  override fun onStop() {
    viewModel.isActivityInFrontStage.value = false
    super.onStop()
  }

  override fun onDestroy() {
    // Teardown order: wake lock, alarm and service first, then dialogs and popups, then EventBus,
    // timer and handler, and finally the broadcast receiver and the socket.
    releaseWakeLock()
    stopKeepAliveAlarm()
    stopKeepAliveService()
    dismissableManager.dismissAll()
    recyclerViewStylePopWindow?.dismiss()
    firstClickUploadPopWindow?.dismiss()
    currentUsbDialog?.dismiss()
    settingDialog?.dismiss()
    EventBus.getDefault().unregister(this)
    // Canceling the timer first stops further runs before the handler's queue is emptied. That
    // queue holds the repeatDialog loop and the seek bar fades.
    oneSecondTaskScheduler?.cancel()
    oneSecondTaskScheduler = null
    mHandler.removeCallbacksAndMessages(null)
    // Matches the registerReceiver call in initView.
    unregisterReceiver(intentReceiver)
    WebSocketClient.getInstance().closeConnection(reason = "Activity will destroy soon.")
    super.onDestroy()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onBatchRequestFrequentlyFailedEvent(e: BatchRequestFrequentlyFailedEvent) {
    ToastUtils.showLong(resources.getString(R.string.error_batch_request_failed_frequently), true)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onKeepAliveEvent(e: KeepAliveEvent) {
    // Takes a 120 s lock on each ring, and the alarm rings every 60 s.
    acquireWakeLock(120_000L)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onUnknownMainOperationEvent(e: UnknownMainOperationEvent) {
    ToastUtils.showLong(resources.getString(R.string.error_batch_request_failed_frequently), true)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMultiCategoriesAndImageListStyleConflictEvent(
    e: MultiCategoriesAndImageListStyleConflictEvent
  ) {
    ToastUtils.showLong(getString(R.string.multi_categories_image_list_style_warning))
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onUploadAllModeInitialLoadEvent(
    e: UploadAllModeInitialLoadEvent
  ) {
    ToastUtils.showLong(getString(R.string.upload_all_mode_initial_load_notice), true)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onCameraInfoErrorEvent(e: CameraInfoErrorEvent) {
    // The when is exhaustive over the two camera info errors.
    ToastUtils.showLong(when(e.error) {
      CameraInfoErrorEvent.CameraInfoError.NoValidCameraError -> resources.getString(R.string.error_invalid_camera)
      CameraInfoErrorEvent.CameraInfoError.SerialNumberError -> resources.getString(R.string.error_invalid_camera_serial_number)
    }, true)
  }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFtpErrorEvent(e: FtpErrorEvent) {
      ToastUtils.showLong(
        when(e.error) {
          // A server start failure has its own text. Every other FTP error shows its name and
          // description.
          GodsonFtpError.FAILED_TO_START_SERVER -> getString(R.string.ftp_start_error)
          else -> getString(R.string.ftp_error).format(e.error.errorName, e.error.description)
        }
        , true)
    }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onOperationNotSupportedEvent(e: OperationNotSupportedEvent) {
    when(e.operation) {
      OperationNotSupportedEvent.NotSupportOperation.UploadAllProtectedObject -> {
        val op = resources.getString(R.string.app_operation_upload_all_protected_object)
        ToastUtils.showLong(getString(R.string.operation_not_supported).format(op))
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onNotEnoughCloudStorageSpaceEvent(e: NotEnoughCloudStorageSpaceEvent) {
    // Shows at most one toast per 5000 ms window. The timestamp is updated only when a toast is
    // shown.
    if(System.currentTimeMillis() - lastNotEnoughCloudStorageSpaceWarningTimestamp >
        NOT_ENOUGH_CLOUD_STORAGE_SPACE_WARNING_SILENT_DURATION_MS) {
      GL.e("MainActivity", "\uD83D\uDCE3Not Enough Cloud Storage Space Event!")
      lastNotEnoughCloudStorageSpaceWarningTimestamp = System.currentTimeMillis()
      ToastUtils.showLong(resources.getString(R.string.error_not_enough_cloud_storage_space).toString(), true)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onFileDiscardedByFormatFilterEvent(e: FileDiscardedByFormatFilterEvent) {
    // Files with the association extension are dropped without a toast.
    if(e.formatDisplayName == FilePathUtil.FileExtension.Association.getExtension()) {
      return
    }
    // Shows at most one discard toast per hour across all formats, so only the first discarded
    // format in that hour is named.
    if(System.currentTimeMillis() - lastFileDiscardByFilterWarningTimestamp >
        FILE_DISCARD_BY_FILTER_WARNING_SILENT_DURATION_MS) {
      GL.e("MainActivity", "\uD83D\uDCE3File(${e.formatDisplayName}) was discarded by format filter!")
      lastFileDiscardByFilterWarningTimestamp = System.currentTimeMillis()
      ToastUtils.showLong(getString(R.string.file_discard_by_format_filter_alert).format(e.formatDisplayName), true)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onInitialLoadingProgressUpdateEvent(e: InitialLoadingProgressUpdateEvent) {
    val progressBar: ProgressBar = findViewById(R.id.loading_progress)
    // Equal counts end the loading, including 0 of 0, which also keeps the division below from
    // running with a total of zero.
    if(e.total == e.done) {
      GL.i(TAG, "Initial loading progress updated: ${e.done} / ${e.total}")
      progressBar.visibility = View.INVISIBLE
      binding.uploadTabLayout.alpha = 1f
    } else {
      binding.uploadTabLayout.alpha = 0.6f
      progressBar.visibility = View.VISIBLE
      // Integer percentage. Example: 30 of 120 gives 25.
      progressBar.progress = e.done * 100 / e.total
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onPhoneNotEnoughMemoryAlertEvent(e: PhoneNotEnoughMemoryAlertEvent) {
    // Only one memory alert is open at a time. The flag is cleared when the alert is confirmed.
    if (showingNotEnoughMemoryAlertDialog) return


    showingNotEnoughMemoryAlertDialog = true
    // Built on the top activity, so it appears over whichever screen is in front.
    ImportantDialog.Builder(ActivityUtils.getTopActivity())
      .setTitleText(applicationContext.resources.getString(R.string.insufficient_memory_title))
      .setContent(applicationContext.resources.getString(R.string.insufficient_memory_info))
      .setLevel(ImportantDialog.ImportantDialogLevel.Important)
      .setOnConfirmListener(object : ImportantDialog.OnConfirmListener {
        override fun onClick(dialog: Dialog) {
          dialog.dismiss()
          showingNotEnoughMemoryAlertDialog = false
        }
      })
      .create().show()
  }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNikonMirrorLessCameraHelperEvent(event: NikonMirrorLessCameraHelperEvent) {
        // The camera helper warning keeps showing until the user taps the secondary button, which
        // stores false so this check skips it afterwards.
        if (SpUtil.getBoolean("should_show_nikon_save_power_warning", true)) {
            CommonDialogV2.Builder(this)
                .setTopImage(R.drawable.dialog_blue)
                .setTitle(R.string.nikon_mirrorless_camera_warning)
                .setContent(R.string.nikon_mirrorless_camera_warning_content)
                .setSecondaryButtonText(R.string.i_know)
                .onSecondaryButtonClick {
                    SpUtil.saveBoolean("should_show_nikon_save_power_warning", false)
                    it.dismiss()
                }
                .setPrimaryButtonText(R.string.get_me_more_detail)
                .onPrimaryButtonClick {
                    // The primary button opens the USB help topic but leaves the preference
                    // unchanged, so the warning can come back.
                    val intent = Intent(
                        this@MainActivity,
                        HelpActivity::class.java
                    )
                    intent.putExtra("topic", HelpTopicEnum.NikonUsbHelper.topicPath)
                    intent.putExtra("title", getString(R.string.help_center_root))
                    startActivity(intent)
                    it.dismiss()
                }
                .setCheckBoxText(R.string.do_not_show_this_next_time)
                .create()
                .showByManager(dismissableManager, "ShowNikonMirrorlessCameraHelperDialog")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTooManyPhotosToBeLoadedForAutomaticallyLoadAllEvent(event: TooManyPhotosToBeLoadedForAutomaticallyLoadAllEvent) {

        ToastUtils.showLong(
            resources.getString(R.string.warning_too_many_photo_to_be_loaded),
            true
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAutoSyncWarning(event: AutoSyncWarningEvent) {
        CommonDialogV2.Builder(this)
            .setTopImage(R.drawable.dialog_blue)
            .setTitle(R.string.auto_initial_load_intro_title)
            .setContent(R.string.auto_initial_load_intro_content)
            .setPrimaryButtonText(R.string.auto_initial_load_intro_confirm)
            .onPrimaryButtonClick {
                // Opens basic settings with the global core config flag off, the same way the more
                // menu does.
                val intent = Intent(this, BasicSettingActivity::class.java)
                intent.putExtra("global_core_system_config_enable", false)
                startActivity(intent)
                it.dismiss()
            }
            .setSecondaryButtonText(R.string.auto_initial_load_intro_cancel)
            .onSecondaryButtonClick(AutoSyncWarningDismiss)
            .create()
            .showByManager(dismissableManager, "ShowTooManyPhotoInCardDialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onObjectListChangeEvent(event: ObjectListChangeEvent) {

        // The dialog reports how many images the user wants to load.
        val dialog: Dismissable = InitialLoadCameraPhotoDialog(
            this,
            event.numberOfNewImage, event.numberOfImageInList,
            event.isSonyMtpMode,
            viewModel.uploadType.value,
            object : InitialLoadCameraPhotoDialog.InitialLoadCameraPhotoDialogListener {
                override fun onDecideMade(
                    dialog: InitialLoadCameraPhotoDialog,
                    userDecision: SelectLoadingQuantityEnum,
                    customizeQuantity: Int?
                ) {
                    // Passes the choice, any custom count, both counts from the event and the
                    // checkbox state.
                    viewModel.synchronizeImageListFromCoreAsUserDecided(
                        userDecision, customizeQuantity,
                        event.numberOfNewImage, event.numberOfImageInList,
                        dialog.checkBoxChecked
                    )
                }

                override fun onCancelled() {
                    // Canceling synchronizes with a count of 0.
                    viewModel.synchronizeImageListFromCore(0)
                }
            }
        )
        dismissableManager.showDismissable(dialog)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncAsLastTimeEvent(event: SyncAsLastTimeEvent) {
        ToastUtils.showLong(
            String.format(
                getString(R.string.sync_as_last_time),
                event.syncImageCount
            ), true
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAutoSyncAllInLocalSyncModeEvent(event: AutoSyncAllInLocalSyncModeEvent) {
        ToastUtils.showLong(
            getString(R.string.local_sync_mode_automatically_load_all)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFailedToGetImageListFromCoreEvent(event: FailedToGetImageListFromCoreEvent) {
        ToastUtils.showLong(
            java.lang.String.format(
                resources.getString(R.string.error_failed_to_read_image_list),
                event.code
            ),
            true
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInvalidCoreCacheEvent(event: InvalidCoreCacheEvent) {
        ToastUtils.showLong(
            resources.getString(
                R.string.error_invalid_cache_data
            ), true
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSonyDatabaseErrorEvent(event: SonyDatabaseErrorEvent) {
        // Shows at most one database-error toast per 5 minutes.
        if (System.currentTimeMillis( )- lastSonyDatabaseErrorWarningTimestamp > 1000 * 60 * 5) {
            lastSonyDatabaseErrorWarningTimestamp =System.currentTimeMillis( )
            ToastUtils.showLong(
                resources.getString(
                    R.string.error_sony_database
                ), true
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMTPDeviceErrorEvent(event: MTPDeviceErrorEvent) {
        CommonDialogV2.Builder(this)
            .setTitle(resources.getString(R.string.error_mtp_device_title))
            .setContent(resources.getString(R.string.error_mtp_device_content))
            .setPrimaryButtonText(resources.getString(R.string.i_know))
            .onPrimaryButtonClick(MtpDeviceErrorDismiss)
            .create().showByManager(dismissableManager, "ShowDeviceErrorEventDialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInvalidAlbumDataErrorEvent(event: InvalidAlbumOrCategoryDataEvent) {
        // Shows at most one invalid album or category toast per 5 seconds.
        if (System.currentTimeMillis( )- lastInvalidAlbumDataErrorWarningTimestamp > 1000 * 5) {
            lastInvalidAlbumDataErrorWarningTimestamp =System.currentTimeMillis( )
            ToastUtils.showLong(
                resources.getString(
                    R.string.error_album_or_category_data
                ), true
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraMemory(event: CameraMemoryBusyEvent) {
        ToastUtils.showLong(
            resources.getString(
                R.string.error_canon_error_a106
            ), true
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadModeNotSupportedEvent(event: UploadModeNotSupportedEvent) {

        // In FTP mode the hint names the unsupported mode. Otherwise each mode has its own text,
        // and star mode picks a vendor-specific text by the camera's vendor id.
        val uploadModeHintStr =
            if (event.tpMode == TransportProtocolMode.FTPMode) java.lang.String.format(
                getString(R.string.not_support_in_ftp_transport_mode),
                getUploadModeNameByUploadModeEnum(event.notSupportMode)
            ) else when (event.notSupportMode) {
                UploadMode.UPLOAD_MODE_SHOOT -> getString(R.string.mtp_toast_tips)
                UploadMode.UPLOAD_AI_PICK -> getString(R.string.mtp_toast_tips)
                UploadMode.UPLOAD_MODE_CHOOSE -> getString(R.string.not_support_please_reboot)
                // 1200 is the Nikon USB vendor id
                UploadMode.UPLOAD_MODE_STAR -> if (viewModel.camera.value!!.cameraInfo?.vendorId == 1200) getString(
                    R.string.no_support_star_toast_tips_for_nikon
                ) else getString(R.string.no_support_star_toast_tips)
                UploadMode.UPLOAD_MODE_ALL -> getString(R.string.mtp_toast_tips)
                UploadMode.UPLOAD_MODE_FTP -> getString(R.string.ftp_not_support)
            }
        ToastUtils.show(uploadModeHintStr)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadQualityNotSupportedEvent(event: UploadQualityNotSupportedEvent) {
        ToastUtils.show(getString(R.string.no_support_raw_in_ftp_mode))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowConnectivityErrorDialogEvent(event: ShowConnectivityErrorDialogEvent) {
        // While another dialog is open the event is cached in the view model, and the timer
        // replays it once isHasDialog is false.
        if (isHasDialog) {
            viewModel.cacheEvent(event)
        } else {
            showConnectivityErrorDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoSettingCanBeLoadedEvent(event: NoSettingCanBeLoadedEvent) {
        // Without any loadable setting the screen closes at once.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSomeObjectAddedInOtherStorageEvent(event: SomeObjectAddedInOtherStorageEvent) {
        ToastUtils.show(
            getString(R.string.warning_some_object_added_in_other_storage),
            true
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotConnectInstructionsEvent(event: NotConnectInstructionsEvent) {
        // Cached like the connectivity event while a dialog is open. Otherwise a USB-type hint is
        // shown.
        if (isHasDialog) {
            viewModel.cacheEvent(event)
        } else {
            val msg = resources.getString(R.string.no_phone_dialog_msg)
            val confirm = resources.getString(R.string.i_know)
            val src = ContextCompat.getDrawable(
                applicationContext,
                R.drawable.phone_no_connect
            )!!
            // Uses the USB type, so the connectionStatus observer closes it once the link is OK or
            // connecting.
            errorConnectDialog(msg, confirm, null, src, usbType)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVibrationReminderEvent(event: VibrationReminderEvent) {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A device without a vibrator only logs.
        if (vibrator.hasVibrator()) {
            val vibrationEffect =
                longArrayOf(200, 500, 200, 1000) // Pause for 200ms, vibrate for 500ms, pause for 200ms, vibrate for 1000ms
            // A repeat index of -1 plays the pattern once: 200 ms off, 500 on, 200 off and 1000
            // on, 1900 ms in all.
            vibrator.vibrate(vibrationEffect, -1)
        } else {
            GL.e(TAG, "📳失败, 是否存在震动器：" + vibrator.hasVibrator())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAiRetouchNotifyEvent(event: AiRetouchNotifyEvent) {
        // The end notice and the less-than-one-hour warning open different dialogs. Other types
        // are ignored.
        when (event.type) {
            AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_END -> {
                showAiRetouchEndDialog(event.aiRetouchEndTime)
            }
            AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_WILL_END_IN_LESS_THAN_ONE_HOUR_WARNING -> {
                showAiRetouchWillEndSoonDialog(event.aiRetouchEndTime)
            }
            else -> {}
        }
    }

    private fun getUploadModeNameByUploadModeEnum(uploadMode: UploadMode): String {
        // The when is exhaustive over UploadMode, so a new mode needs a short name here.
        val uploadModeStringId = when (uploadMode) {
            UploadMode.UPLOAD_AI_PICK -> R.string.setting_mode_ai_select_abbr
            UploadMode.UPLOAD_MODE_SHOOT -> R.string.setting_mode_automatic_abbr
            UploadMode.UPLOAD_MODE_ALL -> R.string.setting_mode_all_abbr
            UploadMode.UPLOAD_MODE_STAR -> R.string.setting_mode_star_abbr
            UploadMode.UPLOAD_MODE_CHOOSE -> R.string.setting_mode_manual_abbr
            UploadMode.UPLOAD_MODE_FTP -> R.string.setting_mode_ftp_abbr
        }
        return getString(uploadModeStringId)
    }

    private fun popupUploadSettingDialog(isFirstTime: Boolean) {
        // On first setup only Piufoto gets preset values
        val quality = if (isFirstTime) {
            // On first setup one flavor gets HD quality and manual choose mode preset, and the
            // other gets null for both. Otherwise the dialog starts from the view model's current
            // values.
            if (AppConfig.app == App.Piufoto)
                UploadQuality.getPresetUploadQualityByEnum(UploadQualityEnum.UPLOAD_QUALITY_HD)
            else null
        } else viewModel.uploadQuality.value
        val mode = if (isFirstTime) {
            if (AppConfig.app == App.Piufoto) UploadMode.UPLOAD_MODE_CHOOSE else null
        } else viewModel.uploadMode.value
        // The !! on albumInfo and camera fail if either one is not loaded. An isAdmin of 1 and the
        // VIP status are passed as flags.
        settingDialog?.popup(
            viewModel.transportProtocolMode.value,
            viewModel.albumInfo.value!!.isAdmin == 1,
            UserSessionManager.userMemberStatus().isVipMember,
            viewModel.uploadType.value,
            quality,
            mode,
            viewModel.camera.value!!.activeStorageId
        )
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes Back events with repeatCount 0, which covers a normal press and its release.
        // Only auto-repeat events of a held Back key fall through. Other keys are never consumed.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event?.repeatCount == 0)
                    return true
                return false
            }
            else -> {
                false
            }
        }
    }

    override fun onConfirmButtonClick(
        uploadType: UploadTypeEnum,
        uploadQuality: UploadQuality,
        uploadMode: UploadMode,
        activeCardSlotIndex: Int?
    ): Boolean {
        // Applies the dialog's choices through the view model, tagged as coming from the popup,
        // and returns the result to the dialog.
        return viewModel.changeUploadSettings(
            SettingSourceEnum.POPUP_DIALOG,
            uploadType,
            uploadQuality,
            uploadMode,
            activeCardSlotIndex
        )
    }

    override fun onUploadTypeSet(type: UploadTypeEnum) {
        // Video hides the category selector with INVISIBLE, which keeps its space. Photo shows it.
        when (type) {
            UploadTypeEnum.PHOTO -> {
                // 照片模式
                binding.clUploadCategorySelector.visibility = View.VISIBLE
            }
            UploadTypeEnum.VIDEO -> {
                // 视频模式
                binding.clUploadCategorySelector.visibility = View.INVISIBLE
            }
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowFirstTimeSettingEvent(event: ShowFirstTimeSettingEvent) {
        // The first-time variant may preset quality and mode, as popupUploadSettingDialog shows.
        popupUploadSettingDialog(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRestoreAlbumUploadSettingEvent(event: RestoreAlbumUploadSettingEvent) {
        // One flavor gets no toast. Both flavors apply the restored upload type to the category
        // selector.
        if (AppConfig.app != App.Piufoto) {
            ToastUtils.showLong(getString(R.string.album_upload_setting_restored))
        }
        onUploadTypeSet(event.type)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAiPickNotPassCensusEvent(event: ShowAiPickNotPassCensusEvent) {
        // Shows the size with one decimal, followed by the count.
        binding.tvAiPickStatisticsText.text =
            getString(
                R.string.ai_pick_statistics,
                DisplayUtil.byteLengthToAutoDisplayString(event.size, 1),
                event.count
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettingActiveStorageFailedSuchStorageEvent(event: SettingActiveStorageFailedSuchStorageEvent) {
        ToastUtils.showLong(getString(R.string.error_setting_active_storage_no_such_storage), true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageItemChange(event: ImageItemChangeEvent) {
        // Without an adapter there is nothing to refresh.
        val imageItems = imageListAdapter?.data ?: return

        try {
            // Every position whose key matches is refreshed, so all copies of one image update. A
            // failure is only logged.
            for (i in 0 until imageItems.size) {
                if (imageItems[i].key == event.image.key) {
                    imageListAdapter?.notifyItemChanged(i)
                }
            }
        } catch (e: Exception) {
            GL.w("MainActivity", "onImageItemChange failed to notify change. image:${event.image}")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraTimeError(event: CameraTimeErrorEvent) {
        val topTips = binding.tipsContent
        topTips.add(
            getString(R.string.camera_time_is_diff),
            TopTipType.CAMERA_TIME_PROBLEM,
            false
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAiPickModeNotSupportedEvent(event: AiPickModeNotSupportedEvent) {
        // The illustration spans the width, with a fixed height taken from resources.
        val imageView = ImageView(this).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelOffset(R.dimen.ai_pick_dialog_image_height)
                )
            setImageResource(R.drawable.ai_pick)
        }

        CommonDialog.Builder(ActivityUtils.getTopActivity())
            .setTitleText(resources.getString(R.string.not_support_ai_pick_dialog_title))
            .setContent(resources.getString(R.string.not_support_ai_pick_dialog_info))
            .setConfirmText(resources.getString(R.string.i_know))
            .addCustomizeView(imageView)
            .setOnConfirmListener(AiPickModeNotSupportedConfirmListener())
            .create()
            .wrapAndDisplay(
                dismissableManager,
                "ShowAiPickModeNotSupportDialog"
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAiPickCommentDialogEvent(event: AskForAiPickCommentEvent) {
        // A stored skip flag turns the request off.
        if (SpUtil.getBoolean("should_skip_ai_pick_feedback", false)) {
            return
        }

        // The comment text is handed to the view model.
        val dialog = AiPickCommentDialog(this, object : AiPickCommentDialog.AiPickCommentDialogListener {
            override fun onAiPickCommentDone(comment: String) {
                viewModel.postAiPickComment(comment)
            }
        })

        dismissableManager.showDismissable(dialog)
    }

    private fun initTab() {
        // Creates five tabs whose positions equal the TabStatus values, which
        // onUploadCounterChanged and onTabSelected rely on.
        for (i in 0 until 5) {
            val tab: TabLayout.Tab = binding.uploadTabLayout.newTab()

            tab.setCustomView(R.layout.image_tab_item)
            val customView = tab.customView
            val tabText = customView?.findViewById<TextView>(R.id.tab_text)
            // The ALL_LIST text starts selected, to match the initial value of currentTab.
            if (i == TabStatus.ALL_LIST.value && tabText != null) {
                tabText.isSelected = true
            }

            // The failed tab's count is drawn in the negative color.
            if (i == TabStatus.FAIL_LIST.value) {
                val textNum = tab.customView?.findViewById<TextView>(R.id.tab_num)
                if (textNum != null) {
                    textNum.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.color_negative
                        )
                    )
                }
            }
            tabText?.text = getString(TabStatus.getEnumByValue(i).titleResourceId)
            // A non-clickable custom view lets the tab itself receive taps.
            tab.customView?.isClickable = false
            binding.uploadTabLayout.addTab(tab)
        }

        binding.uploadTabLayout.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Reselecting only restores the selected text state and does not reload the list.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    tab.customView?.findViewById<TextView>(R.id.tab_text)?.isSelected = true
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    tab.customView?.findViewById<TextView>(R.id.tab_text)?.isSelected = false
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    tab.customView?.findViewById<TextView>(R.id.tab_text)?.isSelected = true
                    // The tab position is mapped to TabStatus and loaded with type 0, which resets
                    // the list and the batch button.
                    setCurrentTab(TabStatus.getEnumByValue(tab.position), 0)
                }
            }

        })
    }

    internal fun setCurrentTab(tab: TabStatus, type: Int = 0) {
        // type 0, the default, clears the adapter and updates the batch button. Any other value
        // only swaps the data.
        currentTab = tab
        setCurrentList(tab, getTabDataList(tab), type)
        when (tab) {
            TabStatus.UPLOADING_LIST -> {
                binding.clAiPickStaticShowDetail.visibility = View.VISIBLE
                // The uploading tab shows the all-cached notice only when the view model says so.
                // The !! fails if that value is unset.
                binding.clAllCached.visibility = if (viewModel.showAllCacheNotice.value!!) View.VISIBLE else View.GONE
            }
            TabStatus.NO_UPLOAD_LIST -> {
                binding.clAiPickStaticShowDetail.visibility = View.GONE
                binding.clAllCached.visibility = View.GONE
            }
            else -> {
                binding.clAiPickStaticShowDetail.visibility = View.VISIBLE
                binding.clAllCached.visibility = View.GONE
            }
        }

    }

    private fun getTabDataList(tab: TabStatus): MutableList<Image>{
        return when(tab) {
            TabStatus.NO_UPLOAD_LIST -> noList
            TabStatus.FAIL_LIST -> failList
            TabStatus.UPLOADING_LIST -> uploadingList
            TabStatus.UPLOADED_LIST -> uploadedList
            // ALL_LIST uses the view model's list directly, and the cast fails if it is not an
            // ArrayList.
            TabStatus.ALL_LIST -> viewModel.imageList.value as ArrayList<Image>
        }
    }

    private fun setCurrentList(tab: TabStatus, list: MutableList<Image>, type: Int) {
        if (type == 0) {
            clearData()
            firstClickUploadPopWindow?.dismiss()

            // The batch button text follows the tab. ALL_LIST has no batch action, so the button
            // is hidden.
            when (tab) {
                TabStatus.NO_UPLOAD_LIST -> R.string.list_main_button_upload_all
                TabStatus.FAIL_LIST -> R.string.list_main_button_retry_all
                TabStatus.UPLOADING_LIST -> R.string.list_main_button_stop_all
                TabStatus.UPLOADED_LIST -> R.string.list_main_button_reupload_all
                else -> null
            }?.let {
                binding.onekeyBtn.visibility = View.VISIBLE
                binding.onekeyBtn.text = resources.getString(it)
            } ?: run {
                binding.onekeyBtn.visibility = View.GONE
            }
        }

        // The batch-type hint bubble appears on the not-uploaded tab until it has been dismissed
        // once, and only if no such bubble exists yet.
        if (tab == TabStatus.NO_UPLOAD_LIST && !SpUtil.getBoolean("has_more_batch_upload_type_popup_shown", false) && firstClickUploadPopWindow == null) {
            firstClickUploadPopWindow = PopUpBubbleView.addPopUpWindowView(
                this,
                binding.onekeyBtn,
                getString(R.string.more_upload_type),
                -20,
                -230,
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.pop_tip_background_center
                )
            ) {
                SpUtil.putBoolean("has_more_batch_upload_type_popup_shown", true)
            }
        }

        imageListAdapter?.refreshData(list)
        // The empty view appears only after loading has ended or succeeded. While loading, an
        // empty list leaves it as it was.
        if (list.size > 0) {
            binding.emptyView.visibility = View.GONE
        } else if (setOf(MainViewModel.BusinessProgressEnum.LOAD_END, MainViewModel.BusinessProgressEnum.INITIAL_SUCCESS).contains(viewModel.businessProgress.value)) {
            binding.emptyView.visibility = View.VISIBLE
        }
    }

    @SuppressLint("RestrictedApi")
    private fun clearData() {
        // Skips clearing when nothing is laid out.
        if (binding.recyclerView.childCount > 0) {
            imageListAdapter?.clearData()
        }
    }

    private fun division(a: Int, b: Int): String{
        val f = a.toFloat() / b.toFloat()
        val df = DecimalFormat("0.0")
        return df.format(f)
    }

    private fun fileIsExists(filePath: String): Boolean {
        // Any exception counts as the file being missing.
        return try {
            val f = File(filePath)
            if (!f.exists()) {
                return false
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    @SuppressLint("InflateParams")
    private fun showCloudStorageTipsDialog() {
        // Sets the dialog flag so cached events wait. Its button clears the flag, and outside taps
        // do not close the dialog.
        setShowingDialog(true)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_storage_tips, null, false)
        stored_tips = AlertDialog.Builder(this).setView(view).create()
        stored_tips?.setCanceledOnTouchOutside(false)
        view.findViewById<Button>(R.id.btn_error_dialog).setOnClickListener {
            stored_tips?.dismiss()
            setShowingDialog(false)
        }
        stored_tips?.window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight)
        stored_tips?.show()
        // The dialog takes 84% of the screen width
        stored_tips?.window?.setLayout((ScreenSizeUtils.getScreenWidth(this) * 0.84).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @SuppressLint("InflateParams")
    private fun setInitPopWindow(view: View): PopupWindow {
        // Focusable popup sized to its content. The window behind it is dimmed to half alpha until
        // the popup is dismissed.
        val popWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popWindow.isTouchable = true
        setBackgroundAlpha(0.5f)
        // The interceptor returns false, so touches reach the popup as usual.
        popWindow.setTouchInterceptor { _, _ ->
            false
        }
        popWindow.setOnDismissListener {
            setBackgroundAlpha(1f)
        }
        return popWindow
    }

    @SuppressLint("InflateParams")
    private fun setMoreDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.pop_more, null, false)
        val versionUpdate = view.findViewById<Button>(R.id.version_update)
        val versionUpdateRlayout = view.findViewById<RelativeLayout>(R.id.rl_version_update)
        val feedBack = view.findViewById<Button>(R.id.feed_back)
        val suitableItem = view.findViewById<Button>(R.id.suitable_item)
        val guideItem = view.findViewById<Button>(R.id.guide_item)
        val moreContent = view.findViewById<LinearLayout>(R.id.more_content)
        val newVersionIndicator = view.findViewById<TextView>(R.id.more_update_point)
        newVersionIndicator.visibility = View.GONE
        // One flavor hides the version row and uses a 240 dp menu. The other also hides the
        // suitable and guide items and uses 135 dp.
        when(AppConfig.app){
            App.Godson -> {
                versionUpdateRlayout.visibility = View.GONE
                val linearLayoutParams = moreContent.layoutParams as LinearLayout.LayoutParams
                linearLayoutParams.height = ScreenSizeUtils.dip2px(applicationContext, 240f)
                moreContent.layoutParams = linearLayoutParams
            }
            App.Piufoto -> {
                versionUpdateRlayout.visibility = View.GONE
                suitableItem.visibility = View.GONE
                guideItem.visibility = View.GONE
                val linearLayoutParams = moreContent.layoutParams as LinearLayout.LayoutParams
                linearLayoutParams.height = ScreenSizeUtils.dip2px(applicationContext, 135f)
                moreContent.layoutParams = linearLayoutParams
            }
            else -> {}
        }
        val btnSetting = view.findViewById<Button>(R.id.setting_btn)

        // The dot shows when initView found an update.
        if(hasAvailableAppUpdate){
            newVersionIndicator.visibility = View.VISIBLE
            newVersionIndicator.requestLayout()
        }

        val popWindow = setInitPopWindow(view)
        // Offset by -88 and -30 px from the more button.
        popWindow.showAsDropDown(binding.btnMore, -88, -30)

        suitableItem.setOnClickListener {
            startActivity(Intent(this, SuitableActivity::class.java))
            popWindow.dismiss()
        }

        feedBack.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
            popWindow.dismiss()
        }

        guideItem.setOnClickListener {

            LogConfig.reportLater(
                UMengEventEnum.OPEN_MANUAL,
                mapOf(
                    LogName.help_topic.name to HelpTopicEnum.HelpCenterRoot.topicPath,
                    LogName.help_src.name to HelpManualOpenSource.SuitableDevicesCameraPageHelpCenter.value,
                )
            )
            startActivity(Intent(this, HelpActivity::class.java))
            popWindow.dismiss()
        }

        // The same settings entry as the auto-sync warning, with the global flag off.
        btnSetting.setOnClickListener {
            val intent = Intent(this, BasicSettingActivity::class.java)
            intent.putExtra("global_core_system_config_enable", false)
            startActivity(intent)
            popWindow.dismiss()
        }
    }

    @SuppressLint("InflateParams")
    private fun setRecyclerViewStyleDialog() {
        // Opening the style menu removes the style hint bubble.
        recyclerViewStylePopWindow?.dismiss()

        val view = LayoutInflater.from(this).inflate(R.layout.pop_change_recycler_style, null, false)
        val singleColumnBtn = view.findViewById<Button>(R.id.single_column_mode)

        val popWindow = setInitPopWindow(view)
        popWindow.showAsDropDown(binding.recyclerViewStyle, -38, -30)

        singleColumnBtn.setOnClickListener {
            // Each choice goes to the view model. The imageListStyle observer then updates both
            // span counts and the label.
            viewModel.setImageListStyle(ColumnStyleEnum.ONE_COLUMN)
            popWindow.dismiss()
        }
        view.findViewById<Button>(R.id.dual_column_mode).setOnClickListener {
            viewModel.setImageListStyle(ColumnStyleEnum.TWO_COLUMNS)
            popWindow.dismiss()
        }
        view.findViewById<Button>(R.id.three_column_mode).setOnClickListener {
            viewModel.setImageListStyle(ColumnStyleEnum.THREE_COLUMNS)
            popWindow.dismiss()
        }
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        // Changing the window's alpha dims the whole activity window behind a popup.
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    @SuppressLint("RestrictedApi")
    private fun initSizeView(view: View, @IdRes stringId: Int) {
        val layoutManager = LinearLayoutManager(this)
        view.findViewById<RecyclerView>(stringId)?.layoutManager = layoutManager
        view.findViewById<RecyclerView>(stringId)?.adapter = itemAdapter
        itemAdapter?.clearData()
    }

    /****上传类型start****/
    private fun initUploadView(view: View, id: Int) {
        // Attaches the upload type adapter to a vertical list and empties it. Callers fill it
        // afterwards.
        val layoutManager = LinearLayoutManager(this)
        view.findViewById<RecyclerView>(id)?.layoutManager = layoutManager
        view.findViewById<RecyclerView>(id)?.adapter = uploadTypeItemAdapter
        uploadTypeItemAdapter?.clearData()
    }

    private fun initClear() {
        clearData()
        clearAllStatusGroupLists()
    }

    private fun setRadioBtnAttribute(codeBtn: RadioButton, btnContent: String, index: Int) {
        codeBtn.setBackgroundResource(R.drawable.selector_bottom_sheet_radio)
        codeBtn.setButtonDrawable(ColorDrawable(Color.TRANSPARENT))
        codeBtn.setTextColor(
            this.resources.getColorStateList(
                R.drawable.shape_bottom_sheet_radio_text,
                null
            )
        )
        codeBtn.textSize = 16f
        codeBtn.text = btnContent
        codeBtn.id = index
        codeBtn.gravity = Gravity.CENTER
        codeBtn.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            this.resources.getDimensionPixelSize(R.dimen.item_height)
        )
    }

    // 二次确认框
    private fun showReuploadAllUploadedDialog() {
        // The first of two confirmations. Confirming opens the double check, and canceling goes to
        // ReuploadAllCancelListener.
        CommonDialog.Builder(context = this)
            .setOptionalImageSrc(AppCompatResources.getDrawable(this, R.drawable.warning_dialog))
            .setContent(resources.getString(R.string.confirm_reupload_msg))
            .setConfirmText(resources.getString(R.string.retransmission_sure_btn))
            .setCancelText(resources.getString(R.string.cancel_upload_btn))
            .setLevel(CommonDialog.DialogLevel.Important)
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    showReuploadAllUploadedDoubleCheckDialog()
                }
            })
            .setOnCancelListener(ReuploadAllCancelListener())
            .create()
            .wrapAndDisplay(dismissableManager, "ShowReuploadAllUploadedDialog")
    }

    // 重传全部之后，二次确认框
    private fun showReuploadAllUploadedDoubleCheckDialog() {
        // The confirm button is held back by a countdown of 3, so the second confirmation cannot
        // be tapped at once. Confirming reuploads all uploaded images.
        CommonDialog.Builder(context = this)
            .setOptionalImageSrc(AppCompatResources.getDrawable(this, R.drawable.warning_dialog))
            .setTitleText(getString(R.string.confirm_reupload_double_check))
            .setContent(resources.getString(R.string.confirm_reupload_double_check_msg))
            .setConfirmText(getString(R.string.do_it_anyway))
            .setCancelText(resources.getString(R.string.cancel_upload_btn))
            .setLevel(CommonDialog.DialogLevel.Important)
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    LogConfig.reportLater(UMengEventEnum.REUPLOAD_ALL)
                    viewModel.reuploadAllUploadedImage()
                }
            })
            .setOnCancelListener(ReuploadDoubleCheckCancelListener())
            .create()
            .disabledImportantConfirmByCountdown(3)
            .wrapAndDisplay(dismissableManager, "ShowReuploadAllUploadedDoubleCheckDialog")
    }

    //重试全部
    private fun showUploadAllFailedDialog() {
        // The button slots are used the other way round: the confirm slot shows the cancel text
        // and only closes, while the cancel slot shows the retry text and does the retry.
        CommonDialog.Builder(context = this)
            .setContent(resources.getString(R.string.confirm_retry_all_msg))
            .setConfirmText(resources.getString(R.string.cancel_upload_btn))
            .setCancelText(resources.getString(R.string.retransmission_sure_btn))
            .setOnConfirmListener(UploadAllFailedConfirmListener())
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    LogConfig.reportLater(UMengEventEnum.RETRY_ALL)
                    // Retries every failed image.
                    viewModel.uploadAllFailedImage()
                }
            })
            .create()
            .wrapAndDisplay(dismissableManager, "ShowRetryAllFailedDialog")
    }

    //终止全部 cancelAllUploading
    private fun cancelAllUploadingMission() {
        // Same slot layout as the retry dialog: the cancel slot carries the stop action.
        CommonDialog.Builder(context = this)
            .setContent(resources.getString(R.string.stop_all_uploading_mission_msg))
            .setConfirmText(resources.getString(R.string.stop_all_cancel_btn_text))
            .setCancelText(resources.getString(R.string.stop_all_confirm_btn_text))
            .setOnConfirmListener(CancelAllUploadingConfirmListener())
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    LogConfig.reportLater(UMengEventEnum.CANCEL_ALL_UPLOAD)
                    // Stops all upload missions.
                    viewModel.stopAllUploadMission()
                }
            })
            .create()
            .wrapAndDisplay(dismissableManager, "ShowTerminateAllUploadingDialog")
    }

    // 全部上传确认弹窗
    fun showUploadAllDialog(batchUploadTypeEnum: BatchUploadTypeEnum) {
        // The confirm slot closes. The cancel slot, labeled as the upload button, starts the
        // chosen batch upload through UploadAllDialogCancelListener.
        CommonDialog.Builder(context = this)
            .setContent(getString(batchUploadTypeEnum.desResourceId))
            .setConfirmText(resources.getString(R.string.cancel_upload_btn))
            .setCancelText(resources.getString(R.string.upload_sure_btn))
            .setOnConfirmListener(UploadAllDialogConfirmListener())
            .setOnCancelListener(UploadAllDialogCancelListener(batchUploadTypeEnum, this))
            .create()
            .wrapAndDisplay(dismissableManager, "ShowUploadAllDialog")
    }

    // 同步中仍要上传的询问弹窗
    fun showSyncDialog(batchUploadTypeEnum: BatchUploadTypeEnum) {
        // Asked while syncing. The cancel slot uploads all not-uploaded images of the chosen type
        // anyway.
        CommonDialog.Builder(context = this)
            .setContent(resources.getString(R.string.still_upload_list_inquiry))
            .setConfirmText(resources.getString(R.string.cancel))
            .setCancelText(resources.getString(R.string.still_upload_btn))
            .setOnConfirmListener(SyncDialogConfirmListener())
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    viewModel.uploadAllNotUploadImage(batchUploadTypeEnum)
                    dialog.dismiss()
                }
            })
            .create()
            .wrapAndDisplay(dismissableManager, "ShowSyncingInProgressDialog")
    }

    /**********************弹窗 end**************************/

    /** 重复检查弹窗触发代码 **/

    fun repeatDialog() {
        // Takes one mission per call. Auto-decided missions recurse at once, so a queue of n
        // auto-decided missions is drained in n+1 nested calls, and the last call schedules the
        // next one-second check.
        if (viewModel.duplicateQueues.size > 0) {
            val duplicateCheckableMission = viewModel.duplicateQueues.poll() ?: return
            val duplicateStrategy: DuplicateFileStrategyEnum
            val uploadBatchId = duplicateCheckableMission.uploadBatchId
            val operate: String
            // Missions with a batch id use that batch's stored decision. Single missions use the
            // current decision.
            if (uploadBatchId != null) {
                duplicateStrategy = viewModel.getDuplicateStrategy(uploadBatchId)
                operate = "Multi"
            } else {
                duplicateStrategy = viewModel.getDuplicateStrategyDecision()
                operate = "Single"
            }
            GL.i("MainActivity", "DUP($operate) : (decision:$duplicateStrategy) : ${duplicateCheckableMission.filename} (batchId:${uploadBatchId})")
            when(duplicateStrategy) {
                DuplicateFileStrategyEnum.LET_USER_DECIDE -> {
                    // This branch schedules no next check. The loop goes on only when repeatDialog
                    // is called again.
                    popupDuplicateStrategyDecideDialog(duplicateCheckableMission, uploadBatchId)
                }
                DuplicateFileStrategyEnum.SKIP_UPLOAD -> {
                    // Skips this duplicate, then checks the next one.
                    viewModel.cancelDuplicateImageMission(duplicateCheckableMission)
                    repeatDialog()
                }
                DuplicateFileStrategyEnum.UPLOAD_ANYWAY -> {
                    // Uploads this duplicate anyway, then checks the next one.
                    viewModel.forceContinueDuplicateImageMission(duplicateCheckableMission)
                    repeatDialog()
                }
                else -> { }
            }
        } else {
            // 队列为空时，一秒后再检查
            // Posted to mHandler on the main thread; onDestroy removes it with the handler's other
            // callbacks.
            mHandler.postDelayed({ repeatDialog() }, 1000)
        }
    }

    private fun popupDuplicateStrategyDecideDialog(
        duplicateCheckableMission: DuplicateCheckableMission,
        uploadBatchId: Long?
    ) {
        // The dialog must be built on the main thread.
        runOnUiThread{
            // The checkbox wording depends on the batch: the same choice for this batch, or for
            // five minutes for single files. The listeners receive this activity, the mission and
            // its batch id.
            CommonDialog.Builder(this)
                .setImageId(R.drawable.warning_dialog)
                .setTitleText(resources.getString(R.string.repeat_dialog_title))
                .setContentTitle(String.format(getString(R.string.repeat_dialog_filename), duplicateCheckableMission.filename))
                .setContent(resources.getString(R.string.repeat_info))
                .setConfirmText(resources.getString(R.string.still_upload_btn))
                .setCancelText(resources.getString(R.string.skip))
                .setShowCheckBox(true)
                .setLevel(CommonDialog.DialogLevel.Important)
                .setOnConfirmListener(DuplicateUploadAnywayListener(this, duplicateCheckableMission, uploadBatchId))
                .setOnCancelListener(DuplicateSkipCancelListener(this, duplicateCheckableMission, uploadBatchId))
                .setCheckBoxTitle(if (uploadBatchId != null) resources.getString(R.string.do_the_same_this_batch) else resources.getString(R.string.do_the_same_within_five_minutes))
                .create()
                .wrapAndDisplay(dismissableManager, "ShowDuplicateDecideDialog")
        }

    }

    // 当前上传的图片点击（打开大图）监听
    private fun currentUploadImgBtnClickListener() {
        // Opens the viewer for the image being uploaded, if there is one.
        binding.currentUploadImgUrl.setOnClickListener() {
            if (viewModel.uploadingImage.value != null) {
                openBigImage(0, viewModel.uploadingImage.value!!)
            }
        }
    }

    /**
     * Sets the viewer's list and start index on the view model, then shows the photo dialog
     * fragment.
     */
    fun openBigImage(position: Int, image: Image? = null, tab: TabStatus = currentTab) {
        viewModel.currentList =
            if (image != null) {
                mutableListOf(image)
            } else when (tab) {
                TabStatus.NO_UPLOAD_LIST -> noList
                TabStatus.FAIL_LIST -> failList
                TabStatus.UPLOADING_LIST -> uploadingList
                TabStatus.UPLOADED_LIST -> uploadedList
                TabStatus.ALL_LIST -> viewModel.imageList.value
            }
        // With a given image the list holds only that image, so the search finds index 0.
        // Otherwise the passed position is used.
        viewModel.previewIndex = if (image != null)
            viewModel.currentList.indexOfFirst { it.objectRef == image.objectRef } else position
        DialogFragmentPhotoview().show(supportFragmentManager, "DialogFragmentPhotoview")
    }

    private fun setShowingDialog(showing: Boolean) {
        // The only writer of the dialog flag, which the timer and the event handlers read.
        this.isHasDialog = showing
    }

    private fun showConnectivityErrorDialog() {
        // Sets the dialog flag. The OK button clears it and marks the connectivity dialog as
        // finished for onCameraStatusClick.
        setShowingDialog(true)
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_connect_error_layout, null, false)
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        val okBtn = view.findViewById<Button>(R.id.btn_error_dialog)
        val image = view.findViewById<ImageView>(R.id.ixvebex_service_image)
        val errorMessage = view.findViewById<TextView>(R.id.ixvebex_service_message)

        val connectErrorInfo = resources.getString(R.string.error_code)
        // The code shows the camera state and the connection status, separated by a slash.
        val errorCode =
            connectErrorInfo + ": " + viewModel.cameraStatus.value.toString() + "/" + viewModel.connectionStatus.value.toString()
        view.findViewById<TextView>(R.id.error_code).text = errorCode
        if (AppConfig.app == App.Piufoto) {
            image.visibility = View.GONE
            errorMessage.visibility = View.GONE
        } else {
            image.visibility = View.GONE
            errorMessage.visibility = View.GONE
        }
        okBtn.setOnClickListener {
            dialog.dismiss()
            setShowingDialog(false)
            viewModel.hasLastConnectivityErrorDialogFinished.value = true
        }
        // A long press saves the image and reports the result.
        image.setOnLongClickListener {
            if (ImageUtil.saveJPG(image)) {
                ToastUtils.show(getString(R.string.download_qrCode_success))
            } else {
                ToastUtils.show(getString(R.string.download_qrCode_fail))
            }
            true
        }

        dialog.window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight)
        dialog.show()
        // The width is 84% of the screen, applied after show().
        dialog.window?.setLayout(
            (ScreenSizeUtils.getScreenWidth(this) * 0.84).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    // END EXTENDED PIUFOTO

    private fun onInitPopWindowTouch(view: View, event: MotionEvent): Boolean {
        return false
    }

    // BEGIN EXTENDED PIUFOTO

    private fun showAiRetouchWillEndSoonDialog(aiRetouchEndTime: Long) {
        // Confirming closes the dialog and opens the other app. Canceling goes to
        // AiRetouchWillEndCancelListener.
        CommonDialog.Builder(ActivityUtils.getTopActivity())
            .setOptionalImageSrc(
                ResourcesCompat.getDrawable(resources, R.drawable.remind_dialog, null)
            )
            .setTitleText(resources.getString(R.string.ai_retouch_warning_title))
            .setContent(resources.getString(R.string.ai_retouch_warning_info))
            .setConfirmText(resources.getString(R.string.delay_time))
            .setCancelText(resources.getString(R.string.i_know))
            .setLevel(CommonDialog.DialogLevel.Common)
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    goIxvebexAPP()
                }
            }
            )
            .setOnCancelListener(
                AiRetouchWillEndCancelListener(),
            )
            .create()
            .wrapAndDisplay(dismissableManager, "ShowAiRetouchWillEndSoonDialog")
    }

    private fun showAiRetouchEndDialog(aiRetouchEndTime: Long) {
        // Both buttons switch away from AI pick mode, and one of them also opens the other app.
        val dialog = AiRetouchTimeUpDialog(
            this,
            aiRetouchEndTime,
            object : AiRetouchTimeUpDialog.AiRetouchTimeUpDialogListener {
                override fun onIKnowButtonClick() {
                    checkAndChangeUploadModeToChoose()
                }

                override fun onGotoIxvebexAppButtonClick() {
                    checkAndChangeUploadModeToChoose()
                    goIxvebexAPP()
                }
            }
        )
        dismissableManager.showDismissable(dialog)
    }

    private fun checkAndChangeUploadModeToChoose() {
        // Acts only in AI pick mode. It passes null for type, quality and card slot, and sets the
        // mode to manual choose.
        if (viewModel.uploadMode.value == UploadMode.UPLOAD_AI_PICK) {
            viewModel.changeUploadSettings(
                SettingSourceEnum.RESET_WHEN_AI_PICKING_END,
                null,
                null,
                UploadMode.UPLOAD_MODE_CHOOSE,
                null
            )
        }
    }

    private fun goIxvebexAPP() {
        try {
            // Looks up the launch intent of the named package and starts it only if an activity
            // resolves for it.
            val launchIntent = packageManager.getLaunchIntentForPackage("com.ixvebex.android")
            val resolveInfo = launchIntent?.let {
                packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY)
            }
            if (resolveInfo != null) {
                startActivity(launchIntent)
            } else {
                // Otherwise opens a download page with ACTION_VIEW. Any failure is logged.
                val ixvebexAppDownloadUrl =
                    "https://a.app.qq.com/o/simple.jsp?pkgname=com.ixvebex.android"
                val downloadIntent = Intent(Intent.ACTION_VIEW, Uri.parse(ixvebexAppDownloadUrl))
                startActivity(downloadIntent)
            }
        } catch (error: Exception) {
            GL.e(logTag, "Failed to launch Ixvebex App.", error)
        }
    }

    private fun slowUploadDialog() {
        // Built on the UI thread on the top activity. The cancel slot, labeled for trying it now,
        // goes to SlowUploadCancelListener.
        runOnUiThread {
            CommonDialog.Builder(ActivityUtils.getTopActivity())
                .setOptionalImageSrc(
                    ResourcesCompat.getDrawable(resources, R.drawable.remind_dialog, null)
                )
                .setTitleText(resources.getString(R.string.slow_upload_speed_dialog_title))
                .setContent(resources.getString(R.string.slow_upload_speed_dialog_info))
                .setConfirmText(resources.getString(R.string.not_used))
                .setCancelText(resources.getString(R.string.experience_now))
                .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                    }
                }
                )
                .setOnCancelListener(
                    SlowUploadCancelListener(this@MainActivity),
                )
                .create()
                .wrapAndDisplay(dismissableManager, "ShowSlowNetworkSpeedDialog")
        }
    }

    // END EXTENDED PIUFOTO

    private fun getRange(num: Int, rangeMin: Int, rangeMax: Int): Int {
        // Clamps num into rangeMin..rangeMax. Example: getRange(-3, 0, 60) is 0, and getRange(75,
        // 0, 60) is 60.
        return if (num < rangeMin) {
            rangeMin
        } else {
            min(num, rangeMax)
        }
    }

    private fun showScreenOutDialog() {
    }

    private fun showPermissionMissingDialog() {
        // Shown when storage permissions are missing. The primary button goes to
        // PermissionMissingPrimaryClick.
        CommonDialogV2.Builder(this)
            .setTitle(R.string.permission_missing_alert_dialog_title)
            .setContent(R.string.permission_missing_alert_dialog_content)
            .setPrimaryButtonText(R.string.ok)
            .onPrimaryButtonClick(PermissionMissingPrimaryClick)
            .create()
            .showByManager(dismissableManager, "ShowPermissionMissingDialog")
    }

    override fun providerVMClass(): Class<MainViewModel> {
        // Tells the base class which view model type to create.
        return MainViewModel::class.java
    }
}
