package com.ixvebex.android.godson.core_business.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.BatchUploadTypeEnum
import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.service.DismissableManager
import com.ixvebex.android.godson.core_business.view.components.DialogFragmentPhotoview
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemAdapter
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.DuplicateFileStrategyEnum
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseViewModelActivity<MainViewModel>(),
    UploadSettingDialogListener {
    var currentTab = TabStatus.ALL_LIST
    private lateinit var binding: ActivityMainBinding
    private var uploadTypeItemAdapter: SettingItemAdapter<SettingItem>? = null

    /****上传类型start****/
    private fun initUploadView(view: View, id: Int) {
        val layoutManager = LinearLayoutManager(this)
        view.findViewById<RecyclerView>(id)?.layoutManager = layoutManager
        view.findViewById<RecyclerView>(id)?.adapter = uploadTypeItemAdapter
        // The adapter data is emptied every time it is attached, so callers fill it after this
        // call.
        uploadTypeItemAdapter?.clearData()
    }

    private fun initClear() {
        clearData()
        clearAllStatusGroupLists()
    }

    private fun setRadioBtnAttribute(codeBtn: RadioButton, btnContent: String, index: Int) {
        codeBtn.setBackgroundResource(R.drawable.selector_bottom_sheet_radio)
        // A transparent button drawable hides the default radio circle. The selector background
        // and the text colour state list show the checked state instead.
        codeBtn.setButtonDrawable(ColorDrawable(Color.TRANSPARENT))
        codeBtn.setTextColor(
            this.resources.getColorStateList(
                R.drawable.shape_bottom_sheet_radio_text,
                null
            )
        )
        codeBtn.textSize = 16f
        codeBtn.text = btnContent
        // The view id is set to the option index, so a checked id maps straight back to its index.
        codeBtn.id = index
        codeBtn.gravity = Gravity.CENTER
        // Full width, with the height taken from the item_height dimension.
        codeBtn.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            this.resources.getDimensionPixelSize(R.dimen.item_height)
        )
    }

    /****上传类型end****/
    private val noList = ObservableArrayList<Image>()
    private val uploadedList = ObservableArrayList<Image>()
    private val uploadingList = ObservableArrayList<Image>()
    private val failList = ObservableArrayList<Image>()

    /**********************弹窗 start**************************/
    private val dismissableManager = DismissableManager()

    // 二次确认框
    private fun showReuploadAllUploadedDialog() {
        CommonDialog.Builder(context = this)
            .setOptionalImageSrc(AppCompatResources.getDrawable(this, R.drawable.warning_dialog))
            .setContent_2(resources.getString(R.string.confirm_reupload_msg))
            .setConfirmText(resources.getString(R.string.retransmission_sure_btn))
            .setCancelText(resources.getString(R.string.cancel_upload_btn))
            .setLevel_2(CommonDialog.DialogLevel.Important)
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    // The first step only opens the second confirmation. Nothing is reported or
                    // reuploaded until that one is confirmed.
                    showReuploadAllUploadedDoubleCheckDialog()
                }
            })
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .create()
            .wrapAndDisplay(dismissableManager, "ShowReuploadAllUploadedDialog")
    }

    // 重传全部之后，二次确认框
    private fun showReuploadAllUploadedDoubleCheckDialog() {
        // The confirm button stays disabled during a countdown of 3, so the final confirmation
        // cannot be tapped immediately.
        CommonDialog.Builder(context = this)
            .setOptionalImageSrc(AppCompatResources.getDrawable(this, R.drawable.warning_dialog))
            .setTitleText(getString(R.string.confirm_reupload_double_check))
            .setContent_2(resources.getString(R.string.confirm_reupload_double_check_msg))
            .setConfirmText(getString(R.string.do_it_anyway))
            .setCancelText(resources.getString(R.string.cancel_upload_btn))
            .setLevel_2(CommonDialog.DialogLevel.Important)
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    // This is reported only after both confirmations have been accepted.
                    LogConfig.reportLater(UMengEventEnum.REUPLOAD_ALL)
                    viewModel.reuploadAllUploadedImage()
                }
            })
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .create()
            .disabledImportantConfirmByCountdown(3)
            .wrapAndDisplay(dismissableManager, "ShowReuploadAllUploadedDoubleCheckDialog")
    }

    //重试全部
    private fun showUploadAllFailedDialog() {
        // In this dialog the confirm button carries the cancel label and only dismisses. The retry
        // runs from the cancel listener, which shows the retransmit label.
        CommonDialog.Builder(context = this)
            .setContent_2(resources.getString(R.string.confirm_retry_all_msg))
            .setConfirmText(resources.getString(R.string.cancel_upload_btn))
            .setCancelText(resources.getString(R.string.retransmission_sure_btn))
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    LogConfig.reportLater(UMengEventEnum.RETRY_ALL)
                    viewModel.uploadAllFailedImage()
                }
            })
            .create()
            .wrapAndDisplay(dismissableManager, "ShowRetryAllFailedDialog")
    }

    //终止全部 cancelAllUploading
    private fun cancelAllUploadingMission() {
        // Same swap as the retry dialog: the stop-all action sits on the cancel listener.
        CommonDialog.Builder(context = this)
            .setContent_2(resources.getString(R.string.stop_all_uploading_mission_msg))
            .setConfirmText(resources.getString(R.string.stop_all_cancel_btn_text))
            .setCancelText(resources.getString(R.string.stop_all_confirm_btn_text))
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    LogConfig.reportLater(UMengEventEnum.CANCEL_ALL_UPLOAD)
                    viewModel.stopAllUploadMission()
                }
            })
            .create()
            .wrapAndDisplay(dismissableManager, "ShowTerminateAllUploadingDialog")
    }

    // 全部上传确认弹窗
    fun showUploadAllDialog(batchUploadTypeEnum: BatchUploadTypeEnum) {
        // Confirm only dismisses. The upload starts from the cancel listener, which carries the
        // upload label.
        CommonDialog.Builder(context = this)
            .setContent_2(getString(batchUploadTypeEnum.desResourceId))
            .setConfirmText(resources.getString(R.string.cancel_upload_btn))
            .setCancelText(resources.getString(R.string.upload_sure_btn))
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    viewModel.uploadAllNotUploadImage(batchUploadTypeEnum)
                }
            })
            .create()
            .wrapAndDisplay(dismissableManager, "ShowUploadAllDialog")
    }

    // 同步中仍要上传的询问弹窗
    fun showSyncDialog(batchUploadTypeEnum: BatchUploadTypeEnum) {
        CommonDialog.Builder(context = this)
            .setContent_2(resources.getString(R.string.still_upload_list_inquiry))
            .setConfirmText(resources.getString(R.string.cancel))
            .setCancelText(resources.getString(R.string.still_upload_btn))
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .setOnCancelListener(object : CommonDialog.OnCancelListener {
                override fun onClick(dialog: Dialog) {
                    // Unlike the other dialogs, this one requests the upload before dismissing.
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
        // Drains the duplicate queue one mission at a time. When the queue is empty, the check is
        // retried a second later, so once started the loop keeps polling.
        if (viewModel.duplicateQueues.size > 0) {
            // The size check and the poll are separate steps, so poll can still yield null. In
            // that case the method returns without scheduling another check.
            val duplicateCheckableMission = viewModel.duplicateQueues.poll() ?: return
            val duplicateStrategy: DuplicateFileStrategyEnum
            val uploadBatchId = duplicateCheckableMission.uploadBatchId
            val operate: String
            // A mission with a batch id follows that batch's stored strategy. A mission without
            // one follows the single shared decision.
            if (uploadBatchId != null) {
                duplicateStrategy = viewModel.getDuplicateStrategy(uploadBatchId)
                operate = "Multi"
            } else {
                duplicateStrategy = viewModel.duplicateStrategyDecision
                operate = "Single"
            }
            GL.i("MainActivity", "DUP($operate) : (decision:$duplicateStrategy) : ${duplicateCheckableMission.filename} (batchId:${uploadBatchId})")
            when(duplicateStrategy) {
                DuplicateFileStrategyEnum.LET_USER_DECIDE -> {
                    // There is no recursion here. The next mission is taken only after the user
                    // presses one of the dialog's buttons, so this loop keeps at most one decide
                    // dialog open.
                    popupDuplicateStrategyDecideDialog(duplicateCheckableMission, uploadBatchId)
                }
                DuplicateFileStrategyEnum.SKIP_UPLOAD -> {
                    viewModel.cancelDuplicateImageMission(duplicateCheckableMission)
                    // The automatic strategies move straight on to the next mission without
                    // showing anything.
                    repeatDialog()
                }
                DuplicateFileStrategyEnum.UPLOAD_ANYWAY -> {
                    viewModel.forceContinueDuplicateImageMission(duplicateCheckableMission)
                    repeatDialog()
                }
                else -> { }
            }
        } else {
            // 队列为空时，一秒后再检查
            Timer().schedule(object :TimerTask(){
                // This runs on the Timer's own thread, not the main thread. That is why the decide
                // dialog posts itself with runOnUiThread.
                override fun run() {
                 repeatDialog()
                }
            },1000)
        }
    }

    private fun popupDuplicateStrategyDecideDialog(
        duplicateCheckableMission: DuplicateCheckableMission,
        uploadBatchId: Long?
    ) {
        // repeatDialog can reach this from the Timer thread, and the dialog must be built on the
        // main thread.
        runOnUiThread{
            CommonDialog.Builder(this)
                .setImageId(R.drawable.warning_dialog)
                .setTitleText(resources.getString(R.string.repeat_dialog_title))
                .setContentTitle_2(String.format(getString(R.string.repeat_dialog_filename), duplicateCheckableMission.filename))
                .setContent_2(resources.getString(R.string.repeat_info))
                .setConfirmText(resources.getString(R.string.still_upload_btn))
                .setCancelText(resources.getString(R.string.skip))
                .setShowCheckBox_2(true)
                .setLevel_2(CommonDialog.DialogLevel.Important)
                .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                        viewModel.forceContinueDuplicateImageMission(duplicateCheckableMission)
                        repeatDialog()
                    }
                })
                .setOnCancelListener(object : CommonDialog.OnCancelListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                        viewModel.cancelDuplicateImageMission(duplicateCheckableMission)
                        repeatDialog()
                    }
                })
                .setCheckBoxTitle_2(if (uploadBatchId != null) resources.getString(R.string.do_the_same_this_batch) else resources.getString(R.string.do_the_same_within_five_minutes))
                .create()
                .wrapAndDisplay(dismissableManager, "ShowDuplicateDecideDialog")
        }

    }

    // 当前上传的图片点击（打开大图）监听
    private fun currentUploadImgBtnClickListener() {
        binding.currentUploadImgUrl.setOnClickListener() {
            if (viewModel.uploadingImage.value != null) {
                openBigImage(0, viewModel.uploadingImage.value!!)
            }
        }
    }

    fun openBigImage(position: Int, image: Image? = null, tab: TabStatus = currentTab) {
        // A given image is previewed on its own, and position and tab are ignored. Otherwise the
        // tab picks the backing list and position indexes into it.
        viewModel.currentList =
            if (image != null) {
                mutableListOf(image)
            } else when (tab) {
                TabStatus.NO_UPLOAD_LIST -> noList
                TabStatus.FAIL_LIST -> failList
                TabStatus.UPLOADING_LIST -> uploadingList
                TabStatus.UPLOADED_LIST -> uploadedList
                // The all-list tab reads the view model's list, while the other tabs use this
                // activity's own lists.
                TabStatus.ALL_LIST -> viewModel.imageList.value
            }
        viewModel.previewIndex = if (image != null)
            // The image is the only element of the one-item list, so this resolves to index 0.
            viewModel.currentList.indexOfFirst { it.objectRef == image.objectRef } else position
        DialogFragmentPhotoview().show(supportFragmentManager, "DialogFragmentPhotoview")
    }

    companion object

    /**
     * This is only changed through setShowingDialog.
     */
    private var isHasDialog = false
    private fun setShowingDialog(showing: Boolean) {
        this.isHasDialog = showing
    }

}
