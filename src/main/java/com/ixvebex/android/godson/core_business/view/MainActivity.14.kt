package com.ixvebex.android.godson.core_business.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.ImageUtil
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.event.KeepAliveEvent
import com.ixvebex.android.godson.core_business.service.DismissableManager
import com.ixvebex.android.godson.core_business.service.KeepAliveService
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.dialog.AiRetouchTimeUpDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.enums.SettingSourceEnum
import com.ixvebex.android.godson.model.enums.UploadMode
import com.blankj.utilcode.util.ActivityUtils
import org.greenrobot.eventbus.EventBus
import kotlin.math.min

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    // BEGIN EXTENDED PIUFOTO

    private val dismissableManager = DismissableManager()

    private fun showConnectivityErrorDialog() {
        // Set before the dialog is built. The OK handler clears it and marks
        // hasLastConnectivityErrorDialogFinished.
        setShowingDialog(true)
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_connect_error_layout, null, false)
        builder.setView(view)
        val dialog = builder.create()
        // Touches outside the dialog do not close it, so dismissal goes through the OK button.
        dialog.setCanceledOnTouchOutside(false)
        val okBtn = view.findViewById<Button>(R.id.btn_error_dialog)
        val image = view.findViewById<ImageView>(R.id.ixvebex_service_image)
        val errorMessage = view.findViewById<TextView>(R.id.ixvebex_service_message)

        val connectErrorInfo = resources.getString(R.string.error_code)
        // Reads as "<label>: <cameraStatus>/<connectionStatus>". A null status value prints as
        // "null".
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
        // Sized after show(), because show() applies the window's default layout and would
        // override an earlier size. The width is 84% of the screen, e.g. 1080 px gives 907 px.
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
        // The dialog attaches to whichever activity is on top, not necessarily this one. The key
        // passed to wrapAndDisplay names it within dismissableManager.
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
        val dialog = AiRetouchTimeUpDialog(
            this,
            aiRetouchEndTime,
            object : AiRetouchTimeUpDialog.AiRetouchTimeUpDialogListener {
                // Both buttons end AI-pick mode. Only the second one also leaves the app.
                override fun onIKnowButtonClick() {
                    checkAndChangeUploadModeToChoose()
                }

                override fun onGotoIxvebexAppButtonClick() {
                    // The mode is reset before leaving for the other app, so it is already changed
                    // even if that launch fails.
                    checkAndChangeUploadModeToChoose()
                    goIxvebexAPP()
                }
            }
        )
        dismissableManager.showDismissable(dialog)
    }

    private fun checkAndChangeUploadModeToChoose() {
        // Only AI-pick mode is switched back to choose mode. Any other upload mode is left
        // unchanged.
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
            val launchIntent = packageManager.getLaunchIntentForPackage("com.ixvebex.android")
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity. resolveActivity then confirms the intent can be started. If
            // either step fails, the download page opens in a viewer instead.
            val resolveInfo = launchIntent?.let {
                packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY)
            }
            if (resolveInfo != null) {
                startActivity(launchIntent)
            } else {
                val ixvebexAppDownloadUrl =
                    "https://a.app.qq.com/o/simple.jsp?pkgname=com.ixvebex.android"
                val downloadIntent = Intent(Intent.ACTION_VIEW, Uri.parse(ixvebexAppDownloadUrl))
                startActivity(downloadIntent)
            }
        } catch (error: Error) {
            GL.e(logTag, "Failed to launch Ixvebex App.", error)
        }
    }

    private fun slowUploadDialog() {
        // Posted to the UI thread so the dialog can be requested from any thread. It attaches to
        // the current top activity.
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
        // Clamps num into rangeMin..rangeMax. For the range 10..20: 5 gives 10, 25 gives 20, and
        // 15 stays 15.
        return if (num < rangeMin) {
            rangeMin
        } else {
            min(num, rangeMax)
        }
    }

    private fun showScreenOutDialog() {
    }

    private fun showPermissionMissingDialog() {
        CommonDialogV2.Builder(this)
            .setTitle(R.string.permission_missing_alert_dialog_title)
            .setContent(R.string.permission_missing_alert_dialog_content)
            .setPrimaryButtonText(R.string.ok)
            .onPrimaryButtonClick(PermissionMissingPrimaryClick)
            .create()
            .showByManager(dismissableManager, "ShowPermissionMissingDialog")
    }

    override fun providerVMClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    /**
     * Nested rather than inner, so the system can create this receiver without an activity
     * instance.
     */
    class KeepAliveAlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Checked first, so disabled keep-alive neither posts the event nor starts the
            // service.
            if (!CorePreferences.enableKeepAlive) {
                GL.i(logTag, "Keep@Alive Alarm Not Allow. stopping.")
                return
            }
            GL.d(logTag, "Keep@Alive Alarm Ringing...(${intent?.action})")
            EventBus.getDefault().post(KeepAliveEvent())
            val keepAliveServiceIntent = Intent(context, KeepAliveService::class.java)
            val iconResources = AppConfig.appIconResourcesId
            // The icon extra is added only when the config supplies an id; otherwise the service
            // gets no such extra.
            if (iconResources != null) {
                keepAliveServiceIntent.putExtra(
                    "APP_ICON_RESOURCE_ID",
                    iconResources
                )
            }
            try {
                // startService and startForegroundService return the started service's
                // ComponentName, or null when no such service exists, so a null result becomes the
                // failure flag. From API 26 a background app must use startForegroundService, and
                // the service must then call startForeground promptly. The catch below handles
                // starts refused with an exception while the app is not in the foreground.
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
                GL.w(logTag, "Failed to start KeepAliveService, app not in foreground." + e.localizedMessage)
            }
        }
    }

    companion object {
        private const val logTag = "MainActivity"
    }

    enum class MainActivityMessageType(val id: Int) {
        REFRESH_UPLOAD_SPEED(100),
        REFRESH_IMAGE_LIST(2);
    }

    inner class Temporary(us: String, cs: String)

}
