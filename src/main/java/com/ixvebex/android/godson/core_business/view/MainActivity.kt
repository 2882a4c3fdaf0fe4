package com.ixvebex.android.godson.core_business.view

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableArrayList
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.LocaleHelper
import com.ixvebex.android.common_support.util.NetWorkSpeedUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.constant.CoreConfig
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.service.DismissableManager
import com.ixvebex.android.godson.core_business.service.IntentReceiver
import com.ixvebex.android.godson.core_business.service.KeepAliveService
import com.ixvebex.android.godson.core_business.view.components.PopUpBubbleView
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialog
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.components.VerticalSeekBar
import com.ixvebex.android.godson.core_business.view.dialog.CategorySettingDialog
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageListAdapter
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemAdapter
import com.ixvebex.android.godson.model.data.Image
import org.greenrobot.eventbus.EventBus
import java.util.Locale
import java.util.Timer

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    lateinit var binding: ActivityMainBinding

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getBindingType(): ActivityMainBinding {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        return binding
    }

    /**
     * The locale is set, EventBus is registered and the keep-alive alarm is started before
     * super.onCreate. The intent extras are read only after it, because onCreateGetParam uses
     * viewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (AppConfig.app == App.Piufoto) {
            LocaleHelper.setLocale(baseContext, Locale.ENGLISH.language)
        }
        EventBus.getDefault().register(this)
        checkUploadVideoPermission()
        if (CorePreferences.enableKeepAlive) {
            startKeepAliveAlarm()
        }

        requestPermissionsDynamically()
        super.onCreate(savedInstanceState)
        onCreateGetParam()
    }

    private fun onCreateGetParam() {
        // Both ids arrive as strings. A missing or non-numeric value becomes null through
        // toLongOrNull, and nothing is refreshed.
        val albumId = intent?.getStringExtra(INTENT_KEY_ALBUM_ID)?.toLongOrNull()
        val sepId = intent?.getStringExtra(INTENT_KEY_SEP_ID)?.toLongOrNull()
        // A missing tpMode falls back to PTPMode.
        val tpMode = intent.getIntExtra(INTENT_KEY_TP_MODE, TransportProtocolMode.PTPMode.value)
        val forceAccelerate = intent.getBooleanExtra(INTENT_KEY_FORCE_ACCELERATE, false)
        val transportMode = TransportProtocolMode.getEnumByValue(tpMode)

        // Without both ids the screen only shows a toast. It keeps no data, and the transport-mode
        // view is not updated.
        if (albumId == null || sepId == null) {
            ToastUtils.showLong(resources.getString(R.string.error_album_data))
            return
        }

        viewModel.refreshData(albumId, sepId, MainViewModel.BusinessMode.UploadMode,
            null, transportMode, forceAccelerate)
        updateViewByTransportMode(transportMode)

        // The user-set destination IP applies only to wireless PTP.
        if(transportMode == TransportProtocolMode.PTPWirelessMode){
            viewModel.setUserDefinedDestinationIp(SpUtil.getString("ip_destination_set_by_user"))
        }
    }

    private fun checkUploadVideoPermission() {
        // This global flag is overwritten on every creation. It is true only for the Godson app.
        CoreConfig.ALLOW_VIDEO_UPLOAD = AppConfig.app == App.Godson
    }

    private fun startKeepAliveAlarm() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The request code and intent are the same on each call, so getBroadcast yields the same
        // PendingIntent. setRepeating then replaces the earlier alarm rather than adding a second
        // one.
        val intent = Intent(this, KeepAliveAlarmReceiver::class.java).let { broadcastIntent ->
            PendingIntent.getBroadcast(this, 0, broadcastIntent,
                @Suppress("InlinedApi")
                PendingIntent.FLAG_IMMUTABLE
            )
        }

        // 5000 ms is an absolute elapsed-realtime value, not a delay. Once the device has been up
        // longer than 5 s, the first alarm is already due.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            5000L, // first trigger time, in elapsed realtime
            60000L, // repeat every 60 seconds
            intent)

        // Kept so that stopKeepAliveAlarm() can cancel the alarm.
        repeatAlarmIntent = intent
    }

    private fun stopKeepAliveAlarm() {
        // This does nothing if the alarm was never started. Clearing the field makes repeated
        // calls harmless.
        repeatAlarmIntent?.let {
            GL.i(TAG, "Keep@Alive Alarm is stopping...")
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(it)
            repeatAlarmIntent = null
            GL.i(TAG, "Keep@Alive Alarm is stopped")
        }
    }

    private fun stopKeepAliveService() {
        try {
            val stopResult = this.stopService(Intent(this, KeepAliveService::class.java))
            GL.i(TAG, "Keep@Alive service stop:$stopResult")
        } catch (e: Exception) {
            GL.e(TAG, "Keep@Alive Failed to stop Service:${KeepAliveService::class.simpleName}")
        }
    }

    private fun acquireWakeLock(timeout: Long) {
        // With keep-alive disabled, no wake lock is taken, so releaseWakeLock finds nothing to
        // release.
        if (!CorePreferences.enableKeepAlive) {
            GL.d(TAG, "Keep@Alive - DISABLED, no WakeLock.")
            return
        }

        val powerService = getSystemService(Context.POWER_SERVICE)
        // The nullable type check also accepts a null service, which the following let skips.
        if (powerService is PowerManager?) {
            powerService?.let { pwm ->
                synchronized(this) {
                    // The new lock is acquired before the old one is released, so the CPU is never
                    // left unheld between them. The timeout caps how long each lock lasts if it is
                    // never released.
                    val oldWakeLock = wakeLock
                    GL.d(TAG, "Keep@Alive - Acquiring WakeLock.")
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
        // The lock is synchronized on the activity, like acquireWakeLock. Clearing the field keeps
        // a second call from releasing the same lock twice.
        synchronized(this) {
            wakeLock?.apply {
                GL.d(TAG, "Keep@Alive - releasing wakeLock.")
                wakeLock?.release()
                wakeLock = null
            }
        }
    }

    companion object {
        const val INTENT_KEY_ALBUM_ID = "albumId"
        const val INTENT_KEY_SEP_ID = "sepId"
        const val INTENT_KEY_TP_MODE = "tpMode"
        const val INTENT_KEY_FORCE_ACCELERATE = "forceAccelerate"

        const val TAG = "MainActivity"

        /**
         * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
         */
        private const val MIN_FILE_DISCARDED_WARNING_INTERVAL = 60 * 60 * 1000L
        private const val MIN_INVALID_ALBUM_DATA_ERROR_WARNING_INTERVAL = 5000L // Only show warning once within 5 seconds
        private const val MIN_NOT_ENOUGH_CLOUD_STORAGE_WARNING_INTERVAL = 5000L // Only show warning once within 5 seconds
        /**
         * 5 * 60 * 1000 = 300,000 ms, which is five minutes.
         */
        private const val MIN_SONY_DATABASE_ERROR_WARNING_INTERVAL = 5 * 60 * 1000L
        /**
         * The value is decimal bytes: 2,000,000,000, slightly below 2 GiB.
         */
        private const val CACHE_SIZE_WARNING_GATE = 2 * 1000 * 1000 * 1000L // 2Gigabytes
        /**
         * This interval is in seconds: 86,400. It is not in milliseconds like the intervals above.
         */
        private const val CACHE_WARNING_INTERVAL_IN_SECOND = 24 * 60 * 60 // 24 hours.
        private val dynamicPermissionsToBeRequested = setOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    lateinit var categorySettingDialog: CategorySettingDialog

    private val dismissableManager = DismissableManager()
    private var oneSecondTaskScheduler: Timer? = null

    private var hasConnected = false  //连接到客户端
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
    private var isHasDialog = false  //是否存在摄像机和USB的底部弹窗。
    private var currentDialog: Dialog?=null  //摄像机和USB，没有切换前模式的弹窗。
    private var currentUsbDialog: Dialog?=null  //USB设备显示弹窗
    private var recyclerViewStylePopWindow: PopUpBubbleView? = null  //上传列表样式弹窗。
    private var firstClickUploadPopWindow: PopUpBubbleView? = null  //第一次用户点击上传按钮时弹窗。
    private var intentReceiver: IntentReceiver? = null //注册USB插拔事件。
    private var currentUsbMode:Int?=null  //USB上传模式。
    private var mLoadingDialog: Dialog? = null //加载框
    private var mobileStorageError: Boolean = false //内存到达极低值
    private var mobileStorageWarning: Boolean = false //内存到达警戒值
    private var wakeLock: PowerManager.WakeLock? = null
    private var hasAvailableAppUpdate: Boolean = false
    private var changeCamera =false//USB摄像机切换。禁止多次点击配置弹窗
    private var imageListAdapter: ImageListAdapter? = null  //图片列表
    private lateinit var itemAdapter: SettingItemAdapter<SettingItem>// 查看设置列表
    private var verticalSeekBar: VerticalSeekBar? = null
    private var settingDialog: UploadSettingDialog? = null
    private var verticalSeekBarLock = false
    private var repeatAlarmIntent: PendingIntent? = null

    private var lastInvalidAlbumDataErrorWarningTimestamp = 0L
    private var lastFileDiscardByFilterWarningTimestamp = 0L
    private var lastNotEnoughCloudStorageSpaceWarningTimestamp = 0L
    private var lastSonyDatabaseErrorWarningTimestamp = 0L

    private var showingNotEnoughMemoryAlertDialog = false

    /**
     * These ids are compared against Message.what, so each one must be unique.
     */
    enum class MainActivityMessageType(val id: Int) {
        REFRESH_UPLOAD_SPEED(100), REFRESH_IMAGE_LIST(2);
    }

    var uploadTypeItemAdapter: SettingItemAdapter<SettingItem>? = null
    // 云相册检测的dialog列表
    private var stored_tips: AlertDialog? = null
    private var dangerDialog: AlertDialog? = null

    private var cameraType = "cameraType"
    private var usbType = "usbType"
    val uploadTypeList: List<SettingItem> = initBatchUploadSelections()
    private var isShowCloudTip = true
    private var showSlowUploadDialog = true

    // Refreshes the displayed network speed on the main looper
    private var mHandler: Handler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MainActivityMessageType.REFRESH_UPLOAD_SPEED.id) {
                // This writes to binding, which exists only after getBindingType has run.
                binding.tvMainCurrentNetworkSpeed.text = NetWorkSpeedUtils.getNetSpeed(false, 1)
            }
        }
    }
}
