package com.ixvebex.android.godson.core_business.view

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import androidx.core.content.ContextCompat
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.enums.SelectLoadingQuantityEnum
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.AutoSyncAllInLocalSyncModeEvent
import com.ixvebex.android.godson.core_business.event.AutoSyncWarningEvent
import com.ixvebex.android.godson.core_business.event.CameraMemoryBusyEvent
import com.ixvebex.android.godson.core_business.event.FailedToGetImageListFromCoreEvent
import com.ixvebex.android.godson.core_business.event.InvalidAlbumOrCategoryDataEvent
import com.ixvebex.android.godson.core_business.event.InvalidCoreCacheEvent
import com.ixvebex.android.godson.core_business.event.MTPDeviceErrorEvent
import com.ixvebex.android.godson.core_business.event.NikonMirrorLessCameraHelperEvent
import com.ixvebex.android.godson.core_business.event.NoSettingCanBeLoadedEvent
import com.ixvebex.android.godson.core_business.event.NotConnectInstructionsEvent
import com.ixvebex.android.godson.core_business.event.ObjectListChangeEvent
import com.ixvebex.android.godson.core_business.event.ShowConnectivityErrorDialogEvent
import com.ixvebex.android.godson.core_business.event.SomeObjectAddedInOtherStorageEvent
import com.ixvebex.android.godson.core_business.event.SonyDatabaseErrorEvent
import com.ixvebex.android.godson.core_business.event.SyncAsLastTimeEvent
import com.ixvebex.android.godson.core_business.event.TooManyPhotosToBeLoadedForAutomaticallyLoadAllEvent
import com.ixvebex.android.godson.core_business.event.UploadModeNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.UploadQualityNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.VibrationReminderEvent
import com.ixvebex.android.godson.core_business.service.DismissableManager
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2
import com.ixvebex.android.godson.core_business.view.dialog.Dismissable
import com.ixvebex.android.godson.core_business.view.dialog.InitialLoadCameraPhotoDialog
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseViewModelActivity<MainViewModel>(),
    UploadSettingDialogListener {

    /**
     * Both timestamps start at 0, so the first error of each kind is always shown.
     */
    private var lastInvalidAlbumDataErrorWarningTimestamp = 0L
    private var lastSonyDatabaseErrorWarningTimestamp = 0L
    private var isHasDialog: Boolean = false
    companion object {
        private const val TAG = "MainActivity"

    }

    private val dismissableManager = DismissableManager()

    private var usbType: String = "usbType"

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNikonMirrorLessCameraHelperEvent(event: NikonMirrorLessCameraHelperEvent) {
        // The warning stays enabled until the user taps the secondary button. The primary "more
        // detail" button does not clear the flag, so the warning shows again on the next event.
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
                val intent = Intent(this, BasicSettingActivity::class.java)
                // Opens basic settings with the global core system config flag set to false.
                intent.putExtra("global_core_system_config_enable", false)
                startActivity(intent)
                it.dismiss()
            }
            .setSecondaryButtonText(R.string.auto_initial_load_intro_cancel)
            .onSecondaryButtonClick {
                it.dismiss()
            }
            .create()
            .showByManager(dismissableManager, "ShowTooManyPhotoInCardDialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onObjectListChangeEvent(event: ObjectListChangeEvent) {

        val dialog: Dismissable = InitialLoadCameraPhotoDialog(
            this,
            event.numberOfNewImage, event.numberOfImageInList,
            event.isSonyMtpMode,
            viewModel.uploadType.value as UploadTypeEnum?,
            object : InitialLoadCameraPhotoDialog.InitialLoadCameraPhotoDialogListener {
                override fun onDecideMade(
                    dialog: InitialLoadCameraPhotoDialog,
                    userDecision: SelectLoadingQuantityEnum,
                    customizeQuantity: Int?
                ) {
                    // The counts are taken from the event that opened the dialog, together with
                    // the dialog's checkbox state at the moment of decision.
                    viewModel.synchronizeImageListFromCoreAsUserDecided(
                        userDecision, customizeQuantity,
                        event.numberOfNewImage, event.numberOfImageInList,
                        dialog.checkBoxChecked
                    )
                }

                override fun onCancelled() {
                    // Cancelling still triggers a synchronization, with 0 as the argument, rather
                    // than skipping it.
                    viewModel.synchronizeImageListFromCore(0)
                }
            }
        )
        // Shown through the same manager as the builder dialogs, so its dismissal is handled
        // together with theirs.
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
        // Throttles this toast to at most one per 5 minutes (1000 * 60 * 5 = 300000 ms). Repeated
        // database errors inside that window are dropped, not queued, and the window restarts only
        // when a toast is actually shown.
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
            .setTitle_2(resources.getString(R.string.error_mtp_device_title))
            .setContent_2(resources.getString(R.string.error_mtp_device_content))
            .setPrimaryButtonText_2(resources.getString(R.string.i_know))
            .onPrimaryButtonClick { it.dismiss() }
            .create().showByManager(dismissableManager, "ShowDeviceErrorEventDialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInvalidAlbumDataErrorEvent(event: InvalidAlbumOrCategoryDataEvent) {
        // Same throttle as the Sony error, but with a 5 second window (1000 * 5 = 5000 ms), so a
        // burst of invalid album or category events gives one toast.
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
        // While a dialog is flagged as showing, the event is handed to the view model's cache
        // instead of opening a second dialog on top.
        if (isHasDialog) {
            viewModel.cacheEvent(event)
        } else {
            showConnectivityErrorDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoSettingCanBeLoadedEvent(event: NoSettingCanBeLoadedEvent) {
        // Without any loadable setting the activity cannot continue, so it closes itself.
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
        // Uses the same rule as the connectivity error: cache the event while a dialog is flagged,
        // otherwise show the no-connection dialog at once.
        if (isHasDialog) {
            viewModel.cacheEvent(event)
        } else {
            val msg = resources.getString(R.string.no_phone_dialog_msg)
            val confirm = resources.getString(R.string.i_know)
            // The `!!` treats a missing drawable resource as fatal instead of showing the dialog
            // without an image.
            val src = ContextCompat.getDrawable(
                applicationContext,
                R.drawable.phone_no_connect
            )!!
            errorConnectDialog(msg, confirm, null, src, usbType)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVibrationReminderEvent(event: VibrationReminderEvent) {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Devices without a vibrator get only a log line, so the reminder has no other effect on
        // them.
        if (vibrator.hasVibrator()) {
            val vibrationEffect =
                longArrayOf(200, 500, 200, 1000) // Pause for 200ms, vibrate for 500ms, pause for 200ms, vibrate for 1000ms
            // The first array entry is the delay before vibrating, then the entries alternate
            // between on and off durations. A repeat index of -1 plays the pattern once instead of
            // looping.
            vibrator.vibrate(vibrationEffect, -1)
        } else {
            GL.e(TAG, "📳失败, 是否存在震动器：" + vibrator.hasVibrator())
        }
    }

}
