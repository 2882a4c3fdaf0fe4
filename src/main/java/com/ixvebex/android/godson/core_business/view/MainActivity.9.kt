package com.ixvebex.android.godson.core_business.view

import android.app.Dialog
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.WebSocketClient
import com.ixvebex.android.godson.core.ftp.GodsonFtpError
import com.ixvebex.android.godson.core.utils.FilePathUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.BatchRequestFrequentlyFailedEvent
import com.ixvebex.android.godson.core_business.event.CameraInfoErrorEvent
import com.ixvebex.android.godson.core_business.event.FileDiscardedByFormatFilterEvent
import com.ixvebex.android.godson.core_business.event.FtpErrorEvent
import com.ixvebex.android.godson.core_business.event.InitialLoadingProgressUpdateEvent
import com.ixvebex.android.godson.core_business.event.KeepAliveEvent
import com.ixvebex.android.godson.core_business.event.MultiCategoriesAndImageListStyleConflictEvent
import com.ixvebex.android.godson.core_business.event.NotEnoughCloudStorageSpaceEvent
import com.ixvebex.android.godson.core_business.event.OperationNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.PhoneNotEnoughMemoryAlertEvent
import com.ixvebex.android.godson.core_business.event.UnknownMainOperationEvent
import com.ixvebex.android.godson.core_business.event.UploadAllModeInitialLoadEvent
import com.ixvebex.android.godson.core_business.service.DismissableManager
import com.ixvebex.android.godson.core_business.service.IntentReceiver
import com.ixvebex.android.godson.core_business.view.components.PopUpBubbleView
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialog
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.dialog.ImportantDialog
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.blankj.utilcode.util.ActivityUtils
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Main screen. It reacts on the main thread to EventBus events from the upload pipeline, mostly by
 * showing toasts or dialogs. Some warnings are throttled by timestamps kept on the instance.
 */
class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
  companion object {
    private const val TAG = "MainActivity"

    // The warning in the 'discarded files' toast will be displayed once per hour
    private const val FILE_DISCARD_BY_FILTER_WARNING_SILENT_DURATION_MS = 3600_000L
    /**
     * Cloud storage warnings can repeat after 5 seconds, far more often than the hourly
     * format-filter warning.
     */
    private const val NOT_ENOUGH_CLOUD_STORAGE_SPACE_WARNING_SILENT_DURATION_MS = 5000L
  }

  lateinit var binding: ActivityMainBinding
  private lateinit var mHandler: Handler
  private var lastFileDiscardByFilterWarningTimestamp: Long = 0
  private lateinit var intentReceiver: IntentReceiver
  private var currentUsbDialog: Dialog? = null
  private var firstClickUploadPopWindow: PopUpBubbleView? = null
  private val dismissableManager = DismissableManager()
  private var recyclerViewStylePopWindow: PopUpBubbleView? = null
  private var lastNotEnoughCloudStorageSpaceWarningTimestamp: Long = 0
  private var settingDialog: UploadSettingDialog? = null
  private var oneSecondTaskScheduler: Timer? = null
  private var showingNotEnoughMemoryAlertDialog: Boolean = false

  /**
   * Only FTP mode shows the option to load cached images. Every other mode, including unlisted
   * ones, hides it.
   */
  private fun updateViewByTransportMode(tpMode: TransportProtocolMode) {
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
    // Set after super.onStart, and cleared in onStop before super.onStop, so the view model sees
    // the activity as in front only between those two calls.
    viewModel.isActivityInFrontStage().value = true
  }

  override fun onStop() {
    viewModel.isActivityInFrontStage().value = false
    super.onStop()
  }

  override fun onDestroy() {
    releaseWakeLock()
    stopKeepAliveAlarm()
    stopKeepAliveService()
    dismissableManager.dismissAll()
    recyclerViewStylePopWindow?.dismiss()
    firstClickUploadPopWindow?.dismiss()
    currentUsbDialog?.dismiss()
    settingDialog?.dismiss()
    // Unregistered before the timer and handler are torn down, so no more events arrive for a
    // screen that is going away.
    EventBus.getDefault().unregister(this)
    oneSecondTaskScheduler?.cancel()
    oneSecondTaskScheduler = null
    // A null token removes every pending callback and message on this handler, not only one kind.
    mHandler.removeCallbacksAndMessages(null)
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
    // Each keep-alive event takes the wake lock for 120,000 ms, which is two minutes.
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
    ToastUtils.showLong(when(e.error) {
      CameraInfoErrorEvent.CameraInfoError.NoValidCameraError -> resources.getString(R.string.error_invalid_camera)
      CameraInfoErrorEvent.CameraInfoError.SerialNumberError -> resources.getString(R.string.error_invalid_camera_serial_number)
    }, true)
  }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFtpErrorEvent(e: FtpErrorEvent) {
      ToastUtils.showLong(
        when(e.error) {
          // A failure to start the server has its own message. Every other error fills the generic
          // message with its name and description, in that order.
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
    // The timestamp starts at 0, so the first event always shows a toast. The check is strictly
    // greater, so an event exactly 5000 ms after the last one stays silent.
    if(System.currentTimeMillis() - lastNotEnoughCloudStorageSpaceWarningTimestamp >
        NOT_ENOUGH_CLOUD_STORAGE_SPACE_WARNING_SILENT_DURATION_MS) {
      GL.e("MainActivity", "\uD83D\uDCE3Not Enough Cloud Storage Space Event!")
      lastNotEnoughCloudStorageSpaceWarningTimestamp = System.currentTimeMillis()
      ToastUtils.showLong(resources.getString(R.string.error_not_enough_cloud_storage_space).toString(), true)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onFileDiscardedByFormatFilterEvent(e: FileDiscardedByFormatFilterEvent) {
    // Files with this extension are dropped without a toast. They also leave the throttle
    // timestamp untouched.
    if(e.formatDisplayName == FilePathUtil.FileExtension.Association.getExtension()) {
      return
    }
    // At most one toast per hour. Files discarded inside that window are neither logged nor shown.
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
    // Checking equality first also covers 0 of 0, so the division below never runs with a zero
    // total.
    if(e.total == e.done) {
      GL.i(TAG, "Initial loading progress updated: ${e.done} / ${e.total}")
      progressBar.visibility = View.INVISIBLE
      binding.uploadTabLayout.alpha = 1f
    } else {
      binding.uploadTabLayout.alpha = 0.6f
      progressBar.visibility = View.VISIBLE
      // Integer math, multiplied before dividing. For example, 3 done of 8 gives 300 / 8 = 37,
      // while 3 / 8 * 100 would give 0.
      progressBar.progress = e.done * 100 / e.total
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onPhoneNotEnoughMemoryAlertEvent(e: PhoneNotEnoughMemoryAlertEvent) {
    // Stops a second dialog from stacking while one is already shown. The flag is cleared only by
    // the confirm click.
    if (showingNotEnoughMemoryAlertDialog) return


    showingNotEnoughMemoryAlertDialog = true
    // Built on the current top activity, which may not be this one.
    ImportantDialog.Builder(ActivityUtils.getTopActivity())
      .setTitleText(applicationContext.resources.getString(R.string.insufficient_memory_title))
      .setContent_2(applicationContext.resources.getString(R.string.insufficient_memory_info))
      .setLevel_2(ImportantDialog.ImportantDialogLevel.Important)
      .setOnConfirmListener(object : ImportantDialog.OnConfirmListener {
        override fun onClick(dialog: Dialog) {
          dialog.dismiss()
          showingNotEnoughMemoryAlertDialog = false
        }
      })
      .create().show()
  }
}
