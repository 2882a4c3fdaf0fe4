package com.ixvebex.android.godson.core_business.view

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.ObservableArrayList
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.DisplayUtil
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.common_support.util.StorageUtils
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.BatchUploadTypeEnum
import com.ixvebex.android.godson.core_business.event.OnCoreMainActivityExitEvent
import com.ixvebex.android.godson.core_business.view.components.PopUpBubbleView
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.TopTipType
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    lateinit var binding: ActivityMainBinding
    private var currentDialog: Dialog? = null
    private var currentUsbDialog: Dialog? = null

    // Whether the storage warning / error has already been shown
    private var mobileStorageError = false
    private var mobileStorageWarning = false
    private var recyclerViewStylePopWindow: PopUpBubbleView? = null

    // Shows the round placeholder image for an empty current upload
    private fun initCurrentUploadNullData() {
        val context = this
        // The work runs on the UI thread, so this method can be called from any thread. Glide's
        // into() requires the main thread.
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

    private var dangerDialog: AlertDialog? = null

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

        // Back presses and outside taps cannot close the dialog, so only the two buttons can
        // dismiss it.
        dangerDialog?.setCanceledOnTouchOutside(false)
        dangerDialog?.setCancelable(false)

        // Cancel button
        val cancel: Button = view.findViewById(R.id.dialog_cancel_button)
        // Confirm button leaves the page
        val update: Button = view.findViewById(R.id.dialog_update_button)

        update.setOnClickListener {
            // The exit event is posted before finish() and only for the Piufoto app.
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
        // The width is applied after show(). Setting the dialog window layout before show() would
        // be overridden when the window is attached.
        dangerDialog?.show()
        // Calculate width as a percentage of screen width
        val window1: Window? = dangerDialog?.window
        // Width is 84% of the screen, so a 1080 px wide screen gives 907 px.
        window1?.setLayout((ScreenSizeUtils.getScreenWidth(context) * 0.84).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Page focus change event
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        viewModel.onActivityFocusChange(hasFocus)
        // The bubble keeps reappearing on every focus change until the user dismisses it once,
        // because the flag is only saved in onDismiss.
        if (!SpUtil.getBoolean("has_image_list_style_popup_shown", false)) {
            // Focus changes can fire many times, so the previous bubble is dismissed first to
            // avoid stacking copies.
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

    private fun initBatchUploadSelections(): List<SettingItem<*>> {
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

    // Dialog type kept in currentDialog; any other type goes to currentUsbDialog
    private var cameraType = "cameraType"

    private fun errorConnectDialog(
        msg: String,
        confirmText: String,
        cancelText: Nothing? = null,
        src: Drawable?,
        dialogType: String
    ) {
        // Mark that a dialog is showing
        setShowingDialog(true)

        // Camera dialogs and all other types use separate fields, so one of each can be held at
        // the same time without overwriting the other.
        val isCameraType = (dialogType == cameraType)
        try {
            if (isCameraType) {
                currentDialog = CommonDialog.Builder(this)
                    .setContent_2(msg)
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
                    .setContent_2(msg)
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
        val percent = StorageUtils.queryStorage()
        // This is null when "total" is missing or is not a Long. The low-space tip then shows an
        // empty size string.
        val warnSize = CoreAPIV2.getStorageStatistics().data?.get("total") as? Long
        // percent is read as a fraction of free space, so 0.1 means 10% free.
        if (percent < 0.1) {
            // Warn when free space is below 10%
            if (!mobileStorageWarning) {
                // The flag is set before the tip is added, so this tip appears at most once per
                // activity instance. Nothing shown here resets it.
                mobileStorageWarning = true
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
                            // The dialog attaches to whichever activity is on top when the tip is
                            // clicked, not necessarily this one.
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
                                ).setContent_2(
                                    resources.getString(R.string.clear_cache_dialog_info)
                                ).setConfirmText(
                                    resources.getString(R.string.i_know)
                                ).setOnConfirmListener(object :
                                    CommonDialog.OnConfirmListener {
                                    override fun onClick(dialog: Dialog) {
                                        dialog.dismiss()
                                    }
                                }).create()
                            builder.show()
                        }
                    })
            }
        } else {
            // Warn when cached data exceeds 2GB
            if (warnSize != null && warnSize > 2_000_000_000) {
                val lastTime = SpUtil.getInt("last_cache_warning_time", 0)
                val now = System.currentTimeMillis() / 1000
                // Both values are in seconds, and 86400 seconds is one day. With a stored 1000 and
                // now 50000, the gap is 49000, so the tip is skipped. This branch only runs when
                // percent >= 0.1, so returning here never skips the 1% dialog below.
                if (now - lastTime < 86400) {
                    // Only warn once a day
                    return
                }
                // The timestamp is kept as seconds in an Int preference, matching the getInt read
                // above.
                SpUtil.putInt("last_cache_warning_time", now.toInt())
                val cacheSize = DisplayUtil.byteLengthToAutoDisplayString(warnSize, 2)
                val msg = String.format(this.getString(R.string.too_much_cached_data), cacheSize)
                binding.tipsContent.add(msg, TopTipType.PHONE_STORAGE_PROBLEM, false)
            }
        }
        // This check is separate from the branches above. When free space drops below 1%, the
        // first call can add the 10% tip and also show this dialog. mobileStorageError keeps the
        // dialog to once per activity instance.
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
                ).setContent_2(
                    resources.getString(R.string.insufficient_memory_info)
                ).setConfirmText(
                    resources.getString(R.string.i_know)
                ).setLevel_2(CommonDialog.DialogLevel.Important)
                .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                    }
                }).create().show()
        }
    }

    /**
     * This empties all four status groups. Observers of each ObservableArrayList get a change
     * notification.
     */
    fun clearAllStatusGroupLists() {
        noList.clear()
        uploadingList.clear()
        uploadedList.clear()
        failList.clear()
    }

    var noList = ObservableArrayList<Image>()
    var uploadedList = ObservableArrayList<Image>()
    var uploadingList = ObservableArrayList<Image>()
    var failList = ObservableArrayList<Image>()

    /**
     * Every key code lands here, not only Back, and each press builds a new danger dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        onExitPageAction()
        return false
    }

    private fun onExitPageAction() {
        val hasUpload = resources.getString(R.string.interrupt_upload)
        showDangerDialog(hasUpload)
    }

    private fun requestPermissionsDynamically() {
        //If user has already reject storage permission, don't ask again
        if (SpUtil.getBoolean("has_user_reject_storage_permission", false)) {
            return
        }
        val permissionsList = checkPermissionsDynamically(dynamicPermissionsToBeRequested)
        // When every permission is already granted, the list is empty and no request is made.
        if (permissionsList.isNotEmpty()) {
            ActivityCompat.requestPermissions(this,
                permissionsList.toTypedArray(),
                0)
        }
    }

    /**
     * The result holds only the permissions not yet granted, in set iteration order. A warning is
     * logged for each missing one.
     */
    private fun checkPermissionsDynamically(permissionToBeChecked: Set<String>): MutableList<String> {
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
        super.onPermissionsDenied(requestCode, perms)
    }

    companion object {
        private val dynamicPermissionsToBeRequested = setOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )
    }

}
