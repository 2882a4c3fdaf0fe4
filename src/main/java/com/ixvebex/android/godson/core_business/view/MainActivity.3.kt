package com.ixvebex.android.godson.core_business.view

import android.Manifest
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.GridLayoutManager
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.ButtonUtils
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.OnOpenHelpCenterEvent
import com.ixvebex.android.godson.core_business.event.ShowConnectivityErrorDialogEvent
import com.ixvebex.android.godson.core_business.view.components.PopUpBubbleView
import com.ixvebex.android.godson.core_business.view.components.SyncModeDiffDialog
import com.ixvebex.android.godson.core_business.view.components.SyncModeDiffDialogListener
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.components.VerticalSeekBar
import com.ixvebex.android.godson.core_business.view.dialog.PtpIpSettingDialog
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemAdapter
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemClick
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    companion object {
        private val dynamicPermissionsToBeRequested = setOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private var lastClickTime: Long = 0
    private var continuouslyClickTimes: Int = 0
    lateinit var binding: ActivityMainBinding
    private var firstClickUploadPopWindow: PopUpBubbleView? = null
    private var isHasDialog = false
    var uploadTypeItemAdapter: SettingItemAdapter<SettingItem>? = null
    private var verticalSeekBar: VerticalSeekBar? = null
    var currentTab: TabStatus = TabStatus.ALL_LIST

    var noList: ObservableArrayList<Image> = ObservableArrayList()
    var uploadedList: ObservableArrayList<Image> = ObservableArrayList()
    var uploadingList: ObservableArrayList<Image> = ObservableArrayList()
    var failList: ObservableArrayList<Image> = ObservableArrayList()
    /**
     * Built once when the activity instance is constructed and reused each time the batch sheet
     * opens.
     */
    val uploadTypeList: List<SettingItem> = initBatchUploadSelections()
    private var isShowCloudTip: Boolean = true

    private fun initViewLambda2() {
        repeatDialog()
    }

    private fun initViewLambda3(view: View) {
        onExitPageAction()
    }

    // Rapid taps: the 5th shows task statistics, the 10th toggles time recording debug mode
    private fun initViewLambda5(view: View) {
        val nowTime = System.currentTimeMillis()
        // A tap within 500 ms of the previous one extends the streak. Taps at 0, 300, 600, 900 and
        // 1200 ms reach 5 on the last tap.
        if (nowTime - lastClickTime < 500) {
            continuouslyClickTimes++
            val i = continuouslyClickTimes
            lastClickTime = nowTime
            // Each action fires once per streak, on the exact 5th and 10th tap. The counter is not
            // reset after 10, so an 11th quick tap does nothing.
            if (i == 5) {
                val timeStatisticsString = viewModel.showTaskStatistics()
                ToastUtils.show(timeStatisticsString)
            }
            if (continuouslyClickTimes == 10) {
                TaskPreferences.DEBUG_MODE = !TaskPreferences.DEBUG_MODE
                if (TaskPreferences.DEBUG_MODE) {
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
            // A slow tap starts a new streak counting itself as tap 1.
            continuouslyClickTimes = 1
            lastClickTime = nowTime
        }
    }

    private fun initViewLambda6(view: View) {
        if (!ButtonUtils.isFastDoubleClick(R.id.btn_more.toString())) {
            setMoreDialog()
        }
    }

    private fun initViewLambda7(view: View) {
        setRecyclerViewStyleDialog()
    }

    private fun initViewLambda9(view: View) {
        // Storage permissions are checked before any batch action; a missing one shows the dialog
        // and nothing else runs.
        if (checkPermissionsDynamically(dynamicPermissionsToBeRequested).isNotEmpty()) {
            showPermissionMissingDialog()
            return
        }
        when (currentTab) {
            TabStatus.NO_UPLOAD_LIST -> {
                firstClickUploadPopWindow?.dismiss()
                val dialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
                val dialogView: View =
                    LayoutInflater.from(this).inflate(R.layout.layout_batch_upload_type_popup, null)
                val cancel: LinearLayout = dialogView.findViewById(R.id.cancel_button)
                dialog.setContentView(dialogView)
                initUploadView(dialogView, R.id.batch_recyclerView)
                uploadTypeItemAdapter?.refreshData(uploadTypeList)
                dialog.setDismissWithAnimation(true)
                dialog.show()
                // The listener is attached after show(); cancelling is possible even if no adapter
                // exists.
                cancel.setOnClickListener {
                    dialog.cancel()
                }
                // With no adapter the sheet stays open with only the cancel button working.
                val selectionAdapter = uploadTypeItemAdapter ?: return
                selectionAdapter.setOnItemClickListener(
                    object : SettingItemClick {
                        override fun onItemClick(item: SettingItem) {
                            // Two separate debounce keys guard the start: the upload button and
                            // the sheet itself. The sheet is cancelled even when a tap is
                            // debounced.
                            if (!ButtonUtils.isFastDoubleClick(binding.oneKeyBtn.toString())) {
                                if (!ButtonUtils.isFastDoubleClick("small_dialog")) {
                                    viewModel.startBatchUploadTask(uploadList = noList, item.value)
                                    logUploadAllTaskType(item.value.toDto())
                                }
                            }
                            dialog.cancel()

                        }
                    })
            }

            TabStatus.FAIL_LIST -> {
                showUploadAllFailedDialog()
            }

            TabStatus.UPLOADING_LIST -> {
                cancelAllUploadingMission()
            }

            TabStatus.UPLOADED_LIST -> {
                showReuploadAllUploadedDialog()
            }

            else -> {
                GL.w("MainActivity", "Click oneKeyBtn in tab:$currentTab error.")
            }
        }
    }

    private fun initViewLambda10(view: View) {
        if (!ButtonUtils.isFastDoubleClick(R.id.v_main_preview_album.toString())) {
            val intent = Intent(this, PreviewAlbumActivity::class.java)
            // albumInfo must already be loaded; both extras use !! and throw on null.
            intent.putExtra("albumName", viewModel.albumInfo.value!!.title)
            intent.putExtra("albumId", viewModel.albumInfo.value!!.idN)
            this.startActivity(intent)
        }
    }

    private fun initViewLambda11(activity: MainActivity, view: View) {
        LogConfig.reportLater(UMengEventEnum.WHAT_IS_SYNC_MODE)
        // Marked before the dialog pops up, so the flag is set while it is shown.
        isHasDialog = true
        SyncModeDiffDialog(this, R.style.BottomSheetDialog, object : SyncModeDiffDialogListener {
            override fun ftpSync() {
                viewModel.changeSyncModeToFTP(true)
            }

            override fun ptpSync() {
                viewModel.changeSyncModeToPTP(true)
            }

            override fun wirelessSync() {
                viewModel.changeSyncModeToPTPWirelessMode(true)
            }
        }).popup()
    }

    private fun initViewLambda12(view: View) {
        // transportProtocolMode must hold a value here; !! throws on null.
        when (viewModel.transportProtocolMode.value!!) {
            TransportProtocolMode.FTPMode -> {
                val ftpServerIp = viewModel.ftpServerIpInfo.value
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
                // from its dismiss callback.
                viewModel.pauseIpStatusChecker()
                PtpIpSettingDialog(
                    this,
                    object : PtpIpSettingDialog.PtpIpSettingDialogListener {
                        override fun dismiss() {
                            viewModel.restartIpStatusChecker()
                        }
                    }
                ).show()
            }

            else -> {
                // Asks for permission again unless the connection is already OK or permission was
                // granted.
                if (viewModel.connectionStatus.value != PhysicalConnectionStatus.OK
                    && viewModel.connectionStatus.value != PhysicalConnectionStatus.PERMISSION_GRANTED
                ) {
                    viewModel.triggerRequestPermission()
                }
                val CasReady = viewModel.cameraStatus.value == ICamera.CameraStateEnum.ACTIVE
                val CPhyReady = viewModel.connectionStatus.value == PhysicalConnectionStatus.OK
                // The finished flag is cleared before posting, so repeated taps cannot queue a
                // second error dialog until the first one reports completion.
                if ((!CasReady || !CPhyReady) && viewModel.hasLastConnectivityErrorDialogFinished.value!!) {
                    viewModel.hasLastConnectivityErrorDialogFinished.value = false
                    EventBus.getDefault().post(ShowConnectivityErrorDialogEvent())
                }
            }
        }
        // Reported for every protocol mode, after the mode-specific handling.
        LogConfig.reportLater(UMengEventEnum.CAMERA_STATUS_CLICK)
    }

    private fun initViewLambda13(activity: MainActivity, view: View) {
        // Any mode without a dedicated guide opens the help center root.
        val helpTopic = when (viewModel.transportProtocolMode.value!!) {
            TransportProtocolMode.FTPMode -> HelpTopicEnum.FTPConnectHelper
            TransportProtocolMode.PTPWirelessMode -> HelpTopicEnum.PTPWirelessConnectHelper
            TransportProtocolMode.PTPMode -> HelpTopicEnum.UsbConnectHelper
            else -> HelpTopicEnum.HelpCenterRoot
        }
        LogConfig.reportLater(
            UMengEventEnum.OPEN_MANUAL,
            mapOf(
                LogName.help_topic.name to helpTopic.name,
                LogName.help_src.name to HelpManualOpenSource.MainPageUsbNotConnectHelper.value
            )
        )
        val title: String = getString(R.string.not_connect_dialog_helper)
        // Godson opens the help screen directly, Piufoto delegates through an event, and any other
        // app does nothing.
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

    private fun initViewLambda14(view: View) {
        binding.notConnectLayout.visibility = View.GONE
    }

    private fun initViewLambda15(view: View) {
        // Records that the tip was dismissed, in addition to hiding it.
        isShowCloudTip = false
        binding.cloudStorageTips.visibility = View.GONE
    }

    fun fadeInAndOutAnimate(view: View, fromAlpha: Float, toAlpha: Float, duration: Long) {
        val fadeIn = AlphaAnimation(fromAlpha, toAlpha)
        // fillAfter keeps the end alpha after the animation finishes instead of snapping back.
        fadeIn.fillAfter = true
        fadeIn.duration = duration
        view.startAnimation(fadeIn)
    }


    /**
     * Waits 1000 ms, then over 1000 ms slides the view right by twice its own width while fading
     * out. fillAfter leaves it hidden in the moved spot.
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
        outAni.startOffset = 1000

        view.startAnimation(outAni)
    }

    /**
     * Maps the seek bar's 0..100 progress to a grid position. Example: scroll range 2000, progress
     * 50, first child 200 tall, 4 spans gives currentY 1000, row 1000/200-1 = 4, item 16. Integer
     * division throughout.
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
        // The item index is passed to getRange with bounds 0 and maxRow, where maxRow is a row
        // count (scroll range over first-child height).
        val currentPosition = getRange(currentItemPosition, 0, maxRow)

        val verticalSeekbarTextView: TextView =
            findViewById(R.id.image_list_vertical_seekBar_id)
        val image: Image? = when (currentTab) {
            TabStatus.NO_UPLOAD_LIST -> noList.getOrNull(currentPosition)
            TabStatus.FAIL_LIST -> failList.getOrNull(currentPosition)
            TabStatus.UPLOADING_LIST -> uploadingList.getOrNull(currentPosition)
            TabStatus.UPLOADED_LIST -> uploadedList.getOrNull(currentPosition)
            TabStatus.ALL_LIST -> viewModel.imageList.value!!.getOrNull(currentPosition)
            else -> null
        }
        // getOrNull yields null for an index outside the current tab's list, so the label falls
        // back to "???" instead of throwing.
        verticalSeekbarTextView.text = image?.filename ?: "???"
        val pop = verticalSeekBar?.progressDrawable?.bounds?.width()
        // Label y follows the thumb: drawable width times progress percent plus 8 px, e.g. width
        // 400 at 50 gives 208.
        verticalSeekbarTextView.y =
            (pop!! * verticalSeekBar!!.progress / 100 + 8).toFloat()
    }

}
