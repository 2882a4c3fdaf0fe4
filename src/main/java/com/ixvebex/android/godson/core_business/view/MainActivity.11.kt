package com.ixvebex.android.godson.core_business.view

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.DisplayUtil
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.event.AiPickModeNotSupportedEvent
import com.ixvebex.android.godson.core_business.event.AiRetouchNotifyEvent
import com.ixvebex.android.godson.core_business.event.AskForAiPickCommentEvent
import com.ixvebex.android.godson.core_business.event.CameraTimeErrorEvent
import com.ixvebex.android.godson.core_business.event.ImageItemChangeEvent
import com.ixvebex.android.godson.core_business.event.RestoreAlbumUploadSettingEvent
import com.ixvebex.android.godson.core_business.event.SettingActiveStorageFailedSuchStorageEvent
import com.ixvebex.android.godson.core_business.event.ShowAiPickNotPassCensusEvent
import com.ixvebex.android.godson.core_business.event.ShowFirstTimeSettingEvent
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.service.DismissableManager
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialog
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.dialog.AiPickCommentDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageListAdapter
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.SettingSourceEnum
import com.ixvebex.android.godson.model.enums.TopTipType
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    private var imageListAdapter: ImageListAdapter? = null
    private val dismissableManager = DismissableManager()
    internal var currentTab: TabStatus = TabStatus.ALL_LIST

    /**
     * MAIN thread mode delivers these handlers on the UI thread, which lets them touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAiRetouchNotifyEvent(event: AiRetouchNotifyEvent) {
        when (event.type) {
            // Only the end and the under-one-hour warning raise a dialog; other types are ignored.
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
        // The when has no else branch, so a new UploadMode value will not compile until it gets a
        // label here.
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
            if (AppConfig.app == App.Piufoto)
                UploadQuality.getPresetUploadQualityByEnum(UploadQualityEnum.UPLOAD_QUALITY_HD)
            else null
        } else viewModel.uploadQuality.value
        val mode = if (isFirstTime) {
            if (AppConfig.app == App.Piufoto) UploadMode.UPLOAD_MODE_CHOOSE else null
        } else viewModel.uploadMode.value
        // The two !! reads require albumInfo and camera to be loaded before the dialog opens;
        // either being null throws here. The getter below creates the dialog on first use, so this
        // call always runs.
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

    /**
     * Only the first back-key event (repeatCount 0) is consumed, so a plain back press never
     * reaches the dialog. Repeats from holding the key return false and are left to the dialog's
     * default handling.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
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
        // The view model's result is passed straight back to the dialog.
        return viewModel.changeUploadSettings(
            SettingSourceEnum.POPUP_DIALOG,
            uploadType,
            uploadQuality,
            uploadMode,
            activeCardSlotIndex
        )
    }

    override fun onUploadTypeSet(type: UploadTypeEnum) {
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
        popupUploadSettingDialog(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRestoreAlbumUploadSettingEvent(event: RestoreAlbumUploadSettingEvent) {
        // Piufoto restores its settings without a toast; the tab layout is updated in every case.
        if (AppConfig.app != App.Piufoto) {
            ToastUtils.showLong(getString(R.string.album_upload_setting_restored))
        }
        onUploadTypeSet(event.type)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAiPickNotPassCensusEvent(event: ShowAiPickNotPassCensusEvent) {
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
        // Events that arrive before the adapter exists are dropped.
        val imageItems = imageListAdapter?.data ?: return

        // Every item whose key matches is refreshed, not just the first one. A failure is only
        // logged, so one bad notify never reaches the event bus.
        try {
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
        val imageView = ImageView(this).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelOffset(R.dimen.ai_pick_dialog_image_height)
                )
            setImageResource(R.drawable.ai_pick)
        }

        // The dialog is attached to the top activity, which may not be this one. The key passed to
        // the DismissableManager identifies this dialog there.
        CommonDialog.Builder(ActivityUtils.getTopActivity())
            .setTitleText(resources.getString(R.string.not_support_ai_pick_dialog_title))
            .setContent_2(resources.getString(R.string.not_support_ai_pick_dialog_info))
            .setConfirmText(resources.getString(R.string.i_know))
            .addCustomizeView(imageView)
            .setOnConfirmListener(CommonDialog.OnConfirmListener { })
            .create()
            .wrapAndDisplay(
                dismissableManager,
                "ShowAiPickModeNotSupportDialog"
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAiPickCommentDialogEvent(event: AskForAiPickCommentEvent) {
        // The flag defaults to false, so the comment dialog is shown until the preference is set.
        if (SpUtil.getBoolean("should_skip_ai_pick_feedback", false)) {
            return
        }

        val dialog = AiPickCommentDialog(this, object : AiPickCommentDialog.AiPickCommentDialogListener {
            override fun onAiPickCommentDone(comment: String) {
                viewModel.postAiPickComment(comment)
            }
        })

        dismissableManager.showDismissable(dialog)
    }

    private fun initTab() {
        // Five tabs are built at positions 0 to 4, and each position doubles as a TabStatus value.
        // Changing the tab count or order must stay in step with TabStatus.
        for (i in 0 until 5) {
            val tab: TabLayout.Tab = binding.uploadTabLayout.newTab()

            tab.setCustomView(R.layout.image_tab_item)
            val customView = tab.customView
            val tabText = customView?.findViewById<TextView>(R.id.tab_text)
            if (i == TabStatus.ALL_LIST.value && tabText != null) {
                tabText.isSelected = true
            }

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
            tab.customView?.isClickable = false
            binding.uploadTabLayout.addTab(tab)
        }

        binding.uploadTabLayout.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Reselecting re-applies the selected state, so the label stays highlighted.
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
                    // Tab position is mapped straight to TabStatus, so this relies on initTab
                    // having added one tab per value, in value order, starting at 0.
                    setCurrentTab(TabStatus.getEnumByValue(tab.position), 0)
                }
            }

        })
    }

    internal fun setCurrentTab(tab: TabStatus, type: Int = 0) {
        // currentTab is updated before the list is swapped, so code run by setCurrentList already
        // sees the new tab.
        currentTab = tab
        setCurrentList(tab, getTabDataList(tab), type)
        when (tab) {
            TabStatus.UPLOADING_LIST -> {
                binding.clAiPickStaticShowDetail.visibility = View.VISIBLE
                // Requires showAllCacheNotice to hold a value whenever the uploading tab is shown;
                // only this tab can reveal the all-cached notice.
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

    internal lateinit var binding: ActivityMainBinding

    // Created on first access
    private var settingDialog: UploadSettingDialog? = null
        get() {
            if (field == null) {
                field = UploadSettingDialog(this, R.style.BottomSheetDialog, this)
            }
            return field
        }

    companion object
}
