package com.ixvebex.android.godson.core_business.view

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.NetWorkSpeedUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    companion object {
        private const val TAG = "MainActivity"
    }

    lateinit var binding: ActivityMainBinding
    private var isHasDialog: Boolean = false
    //利用timerTask每1s刷新上传速度
    private var oneSecondTaskScheduler: Timer? = null
    //判断是否是第一次进入该软件
    private var isfirstEnter: Boolean = true

    /**
     * The ids are the message codes sent to mHandler, so they must stay distinct.
     */
    enum class MainActivityMessageType(val id: Int) {
        REFRESH_UPLOAD_SPEED(100),
        REFRESH_IMAGE_LIST(2);
    }

    private lateinit var mHandler: Handler

    private fun updateViewsBySyncMode() {
        // One color drives the title bar, the top background and the status bar so they always
        // match the sync mode.
        val mainColor = if (CorePreferences.localSyncMode) R.color.local_sync_mode_color else R.color.color_second_primary
        binding.llMainTitleBar.setBackgroundColor(getColor(mainColor))
        binding.vMainTopBg.setBackgroundColor(getColor(mainColor))
        window.statusBarColor = getColor(mainColor)
        //server mode绿色 成功色
        binding.ftvMainStatusSyncMode.setTextColor(getColor(if (CorePreferences.localSyncMode) R.color.button_warning_color else R.color.success_bg))
        binding.tvMainStatusSyncMode.text = getString(if (CorePreferences.localSyncMode) R.string.sync_mode_local_mode else R.string.sync_mode_server_mode)
    }

    private fun getScollYDistance(): Int {
        val layoutManager: GridLayoutManager = binding.recyclerView.layoutManager as GridLayoutManager
        val firstVisiblePosition: Int = layoutManager.findFirstVisibleItemPosition()
        val firstVisiableChildView: View? = layoutManager.findViewByPosition(firstVisiblePosition)
        // Throws if no view is laid out at the first visible position, e.g. on an empty list.
        val itemHeight: Int = firstVisiableChildView?.height!!
        // Example: first visible position 7, spanCount 3, item height 100, top -30 gives 100 * (7
        // / 3 = 2) + 30 = 230 px scrolled.
        return itemHeight * ceil((firstVisiblePosition / layoutManager.spanCount).toDouble()).toInt() - firstVisiableChildView?.top!!
    }

    override fun initData() {
        // Read before the write below; the default true means a missing key counts as the first
        // launch, and reversing the two calls would always give false.
        isfirstEnter = SpUtil.getBoolean("is_the_first_godson_time", true)
        SpUtil.putBoolean("is_the_first_godson_time", false)
        // Cleared before the timer starts reactivating cached events.
        viewModel.clearEventCacheQueue()
        // Set up before the timer, whose first tick fires immediately.
        NetWorkSpeedUtils.setupWithContext(applicationContext)
        //监测handler需要每隔一段时间进行处理
        oneSecondTaskScheduler = Timer()
        // Runs on the Timer's own background thread, first at once (delay 0) and then every 1000
        // ms, so view work goes through mHandler as a message; mHandler must be assigned before
        // initData runs or the first tick throws.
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
            binding.modeSelectBtnArrow.visibility = View.VISIBLE
            // 默认背景
            binding.modeSelect.setBackgroundResource(R.drawable.shape_setting_button)
            when (it) {
                TransportProtocolMode.FTPMode -> {
                    binding.connectProtocol.text = resources.getString(R.string.connect_protocol_ftp)
                    binding.cardSelectBtn.text = resources.getString(R.string.disabled_card)
                    // 不能点击
                    binding.cardSelect.setBackgroundColor(0)
                }
                TransportProtocolMode.PTPWirelessMode -> {
                    binding.connectProtocol.text = resources.getString(R.string.connect_protocol_wifi)
                    // Only the disabled placeholder is replaced, so a card chosen before switching
                    // to FTP and back keeps its name.
                    if (binding.cardSelectBtn.text == resources.getString(R.string.disabled_card)) binding.cardSelectBtn.text = resources.getString(R.string.no_card)
                    binding.cardSelect.setBackgroundResource(R.drawable.shape_setting_button)
                }
                TransportProtocolMode.PTPMode -> {
                    binding.connectProtocol.text = resources.getString(R.string.connect_protocol_usb)
                    if (binding.cardSelectBtn.text == resources.getString(R.string.disabled_card)) binding.cardSelectBtn.text = resources.getString(R.string.no_card)
                    binding.cardSelect.setBackgroundResource(R.drawable.shape_setting_button)
                }
                // Only the protocol text is cleared; the card selector keeps whatever the previous
                // mode set.
                TransportProtocolMode.UNKNOWN -> {
                    binding.connectProtocol.text = ""
                }
                else -> {}
            }
        }

        viewModel.uploadQuality.observe(this) {
            GL.i(TAG, "uploadQuality change to: $it")
            runOnUiThread {
                // Used as an expression, this when must cover every UploadQualityEnum value, so
                // adding a value fails to compile until a label is given here.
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
                binding.modeSelectBtn.text = getUploadModeNameByUploadModeEnum(newMode)
                // The AI pick statistics area is shown only in UPLOAD_AI_PICK mode and removed
                // from layout otherwise.
                binding.aiPickStatistics.visibility = when (newMode) {
                    UploadMode.UPLOAD_AI_PICK -> View.VISIBLE
                    else -> View.GONE
                }
            }
        }
        viewModel.businessProgress.observe(this) { initDataLambda22(this, it) }
        viewModel.connectionStatus.observe(this) { initDataLambda23(this, it) }
        viewModel.camera.observe(this) { initDataLambda30(this, it) }
        viewModel.cameraStorageList.observe(this) { initDataLambda31(this, it) }
        viewModel.cameraStatus.observe(this) { initDataLambda32(this, it) }
        viewModel.imageListCategoryCounter.observe(this) { initDataLambda33(this, it) }
        viewModel.uploadingImage.observe(this) { initDataLambda35(this, it) }
        viewModel.albumInfo.observe(this) { initDataLambda38(this, it) }
        viewModel.userInfo.observe(this) { initDataLambda39(this, it) }
        viewModel.imageListStyle.observe(this) { initDataLambda40(this, it) }
        viewModel.imageList.observe(this) { initDataLambda41(this, it) }
        binding.clUploadCategorySelector.setOnClickListener { initDataLambda42(this, it) }
        binding.modeSelect.setOnClickListener { initDataLambda43(this, it) }
        binding.sizeSelect.setOnClickListener { initDataLambda44(this, it) }
        binding.cardSelect.setOnClickListener { initDataLambda45(this, it) }
        binding.clAiPickStaticShowDetail.setOnClickListener { initDataLambda46(this, it) }
        //点击全部已缓存
        binding.clAllCachedDetail.setOnClickListener { initDataLambda47(this, it) }
        /**
         * 监听云空间相关信息
         */
        viewModel.cloudStorageInfo.observe(this){
            initDataLambda49(this, it)
        }
        viewModel.showAllCacheNotice.observe(this) {
            initDataLambda51(this, it)
        }
    }
}
