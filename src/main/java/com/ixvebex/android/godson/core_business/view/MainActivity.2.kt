package com.ixvebex.android.godson.core_business.view

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.service.IntentReceiver
import com.ixvebex.android.godson.core_business.util.AppUpdateUtils
import com.ixvebex.android.godson.core_business.view.components.LoadDialog
import com.ixvebex.android.godson.core_business.view.components.OnNoClickSeekBarChangeListener
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.components.VerticalSeekBar
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.ImageItemData
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageListAdapter
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemAdapter
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import com.bumptech.glide.Glide
import java.util.Timer
import kotlin.concurrent.timerTask

class MainActivity : BaseViewModelActivity<MainViewModel>(),
    UploadSettingDialogListener {

    companion object {
        /**
         * 列表图片需要的动态权限
         */
        private val dynamicPermissionsToBeRequested = setOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    lateinit var binding: ActivityMainBinding
    private var verticalSeekBar: VerticalSeekBar? = null
    private var itemAdapter: SettingItemAdapter<SettingItem>? = null
    var uploadTypeItemAdapter: SettingItemAdapter<SettingItem>? = null
    private var imageListAdapter: ImageListAdapter? = null
    private var verticalSeekBarLock: Boolean = false
    private lateinit var mLoadingDialog: Dialog
    private lateinit var intentReceiver: IntentReceiver
    private var hasAvailableAppUpdate = false

    /**
     * 初始化视图
     */
    override fun initView() {
        queryStorage()
        // Posted to the current looper so the update check and guide routing run after the rest of
        // initView has finished.
        Handler(Looper.myLooper()!!).post {
            // 检查更新
            AppUpdateService.checkUpdateWithDialog()
            // 检查使用引导
            if (OneKeyShareV2.SHOW_CAMERA_GUIDE && (OneKeyShareV2.needGuide("export_camera_model") || OneKeyShareV2.needGuide(
                    "camera_model"
                ) || OneKeyShareV2.needGuide("camera_basic_function")) || OneKeyShareV2.needGuide("album_basic")
            ) {
                Router.routeTo(
                    javaClass.name,
                    ActivityConfig.COMMON_ACTIVITY,
                    Bundle().apply { putString("type", "guide_camera") })
            }
        }

        binding.navigationBtn.setOnClickListener {
            // 更新配置数据
            updateDeviceInfo()
            // 如果 设备连接未初始化 或者 设备连接中
            if (colliLinkStatus.value != ImageSourceEnum.SUCCESS)
                Router.routeTo(javaClass.name, ActivityConfig.IMAGE_SOURCE)
            else {
                var data = Bundle()
                // ipDeviceAddress is true only when aiPuddingIP holds a value. apply returns the
                // same Bundle, so data is not replaced.
                data = aiPuddingIP.value?.let {
                    data.apply { putBoolean("ipDeviceAddress", true) }
                } ?: run {
                    data.apply { putBoolean("ipDeviceAddress", false) }
                }
                // 选取图片
                Router.routeTo(javaClass.name, ActivityConfig.GENERATE_SOURCE, data)
            }
        }
        // Required so LiveData bound in the layout updates with this activity's lifecycle.
        binding.lifecycleOwner = this
        binding.vm = viewModel
        // Throws if the dialog factory returns null.
        mLoadingDialog = LoadDialog.createLoadingDialog(
            this,
            getString(R.string.image_list_item_loading_large_photo)
        )!!
        itemAdapter = SettingItemAdapter(R.layout.setting_item)
        uploadTypeItemAdapter = SettingItemAdapter(R.layout.setting_item_2)

        binding.notConnectLayout.visibility = View.VISIBLE
        Glide.with(this).load(R.drawable.loading).into(binding.loadingImg)
        intentReceiver = IntentReceiver()

        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Receives CONNECTIVITY_ACTION broadcasts for the lifetime of the registration.
        registerReceiver(intentReceiver, filter)
        hasAvailableAppUpdate = AppUpdateUtils.hasAvailableUpdate()

        imageListAdapter = ImageListAdapter(viewModel)
        val columnStyle = viewModel.imageListStyle.value
        // The adapter and the layout manager get the same column count. They must match, as in the
        // style switch below.
        imageListAdapter?.setGridLayoutManageSpanCount(columnStyle.column)
        binding.recyclerView.layoutManager = GridLayoutManager(this, columnStyle.column)
        binding.recyclerViewStyle.text = columnStyle.str
        //条目不闪动
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.setHasFixedSize(true)
        // Must run before the adapter is attached on the next line, because stable ids cannot be
        // changed once the adapter has observers.
        imageListAdapter?.setHasStableIds(true)
        binding.recyclerView.adapter = imageListAdapter

        updateViewsBySyncMode()

        imageListAdapter?.setOnItemClickListener(
            object : ImageItemClick() {
                override fun onClicked(v: View, image: Image) {
                    val mainOperationBtn =
                        v.findViewById<Button>(R.id.btn_image_list_item_main_operation)
                    // A disabled button means an action is already running for this item.
                    // Disabling it below makes a second tap a no-op.
                    if (!mainOperationBtn.isEnabled) return
                    // A non-empty result lists permissions still missing. The method returns
                    // before the button is disabled, so the user can tap again after granting
                    // them.
                    if (checkPermissionsDynamically(dynamicPermissionsToBeRequested).isNotEmpty()) {
                        showPermissionMissingDialog()
                        return
                    }
                    mainOperationBtn.isEnabled = false
                    mainOperationBtn.visibility = View.GONE

                    // 如果当前 item 还没有数据
                    if (image.key == "") {
                        ToastUtils.show(getString(R.string.image_list_item_loading_info_waiting))
                        GL.i(
                            "MainActivity",
                            "点击图片(handle:${image.objectHandle})的按钮 数据还在加载中. 状态： ${image.status}"
                        )
                        return
                    }
                    viewModel.doMainActionByImageStatus(
                        image,
                        MainViewModel.MainOperationFromWhere.IMAGE_LIST
                    )
                }

                override fun onImageViewClicked(v: View, image: Image, position: Int) {
                    // Level 0 images do not open the large view or request details.
                    if (image.level == 0) {
                        return
                    }
                    LogConfig.reportLater(UMengEventEnum.IMAGE_THUMBNAIL_CLICK)
                    // 打开大图组件
                    openBigImage(position)
                    viewModel.getImageDetailForViewingLargePhoto(image.key)
                }

                // 已按需缓存标识的图标单击回调
                override fun onIsCachedTagClicked(v: View) {
                    runOnUiThread {
                        ImageItemData.tipDialog(this@MainActivity)
                    }
                }
            }
        )

        binding.usbStatusBtn.setOnClickListener {
            startActivity(Intent(this, ColliLinkActivity::class.java))
        }

        /**
         * 滚动条拖动监听
         */

        verticalSeekBar = findViewById(R.id.image_list_vertical_seekBar)
        val textView = findViewById<TextView>(R.id.image_list_vertical_seekBar_id)
        // disVisable is true while the bar is hidden and may fade in again. distances holds the
        // last measured scroll offset.
        var disVisable = true
        var distances = 0;
        verticalSeekBar?.visibility = View.INVISIBLE
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val scrollRange = binding.recyclerView.computeVerticalScrollRange()
                // When the content fits in the view, range − height is zero or negative, so the
                // progress division is never reached.
                if (scrollRange > binding.recyclerView.height) {
                    distances = getScollYDistance()
                    if (!verticalSeekBarLock && getScollYDistance() > 0) {
                        // Thumb position as a percent of the scrollable distance. Example: range
                        // 3000, view height 1000, scrolled 500 gives 500 × 100 / 2000 = 25. This
                        // is skipped while the thumb is being dragged, so the list does not pull
                        // the thumb back.
                        verticalSeekBar?.progress =
                            Math.abs(getScollYDistance()) * 100 / (recyclerView.computeVerticalScrollRange() - recyclerView.height)
                        if (binding.recyclerView.childCount > 0) {
                            setVerticalSeekbarTextX()
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val scrollRange = binding.recyclerView.computeVerticalScrollRange()
                if (scrollRange > binding.recyclerView.height) {
                    // Snapshot of the offset when scrolling stops. If no later onScrolled has
                    // changed it one second later, the list has really stopped and the bar fades
                    // out.
                    val distance = distances
                    // Fades in only while the bar is hidden, so repeated drags do not restart the
                    // animation.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && (disVisable)) {
                        disVisable = false
                        // The bar is assumed non-null here, since it was looked up before this
                        // listener was added.
                        fadeInAndOutAnimate(verticalSeekBar!!, 0f, 1f, 500)
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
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
        verticalSeekBar?.setTouchSeekBarListener(object : OnNoClickSeekBarChangeListener() {
            // The cast holds because GridLayoutManager extends LinearLayoutManager. It is read
            // once, when this listener is built.
            val recyclerViewLayoutManager: LinearLayoutManager =
                binding.recyclerView.layoutManager as LinearLayoutManager

            override fun onProgressChanged(progress: Int) {
                if (binding.recyclerView.childCount > 0) {
                    val recyclerScrollRange = binding.recyclerView.computeVerticalScrollRange()
                    // Row index from the thumb: range × progress / 100 / row height − 1, times the
                    // span count, using integer division left to right. Example: range 6000,
                    // progress 50, row height 300, 3 columns gives (3000 / 300 − 1) × 3 = 27.
                    // Progress 0 gives −3.
                    val firstVisiblePosition =
                        (recyclerScrollRange * verticalSeekBar!!.progress / 100 / binding.recyclerView.getChildAt(
                            0
                        )!!.height - 1) * (binding.recyclerView.layoutManager as GridLayoutManager).spanCount
                    val lastPositions = binding.recyclerView.computeVerticalScrollRange()
                    val scrollToPositionWithOffset =
                        getRange(firstVisiblePosition, 0, lastPositions / binding.recyclerView.getChildAt(0).height)
                    // Locks out onScrolled so the scroll caused here does not overwrite the
                    // progress the user is dragging.
                    verticalSeekBarLock = true
                    recyclerViewLayoutManager.scrollToPositionWithOffset(scrollToPositionWithOffset, 0)
                    setVerticalSeekbarTextX()
                    disVisable = false
                }
            }

            override fun onStartTrackingTouch() {
                verticalSeekBarLock = true
                fadeInAndOutAnimate(textView!!, 0f, 1f, 300)
                if (disVisable) {
                    fadeInAndOutAnimate(verticalSeekBar!!, 0f, 1f, 300)
                }
                disVisable = false
            }

            override fun onStopTrackingTouch() {
                if (binding.recyclerView.childCount > 0) {
                    val recyclerScrollRange = binding.recyclerView.computeVerticalScrollRange()
                    val firstVisiblePosition =
                        (recyclerScrollRange * verticalSeekBar!!.progress / 100 / binding.recyclerView.getChildAt(
                            0
                        ).height - 1) * (binding.recyclerView.layoutManager as GridLayoutManager).spanCount
                    val lastPositions = binding.recyclerView.computeVerticalScrollRange()
                    val scrollToPositionWithOffset =
                        getRange(firstVisiblePosition, 0, lastPositions / binding.recyclerView.getChildAt(0).height)
                    recyclerViewLayoutManager.scrollToPositionWithOffset(scrollToPositionWithOffset, 0)
                    if (verticalSeekBarLock) {
                        setVerticalSeekbarTextX()
                        fadeOutAndMoveAnimate(textView)
                    }
                    verticalSeekBarLock = false
                    disVisable = true
                    distances = getScollYDistance()
                    // The timer task runs once after 1 s and bumps timeppk. It also bumps
                    // distances when the new value is 0 or 2. Example: distances 1 makes timeppk 2
                    // and distances 2, so the check at 2 s matches and the bar fades out.
                    var timer = Timer()
                    var timeppk = distances
                    timer.schedule(timerTask {
                        timeppk++
                        if (timeppk == 2 || timeppk == 0) {
                            distances++
                        }
                    }, 1000)
                    Handler(Looper.myLooper()!!).postDelayed({
                        if (timeppk == distances) {
                            disVisable = true
                            fadeInAndOutAnimate(verticalSeekBar!!, 1f, 0f, 500)
                        }
                    }, 1000 * 2)
                } else {
                    // With no rows there is nothing to scroll to, so only the label and the bar
                    // are faded out.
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
        // 右下角小组件查看大图
        binding.btnMore.setOnClickListener {
            // 检查使用引导
            if (!OneKeyShareV2.needGuide("album_basic"))
                Router.routeTo(javaClass.name, ActivityConfig.COMMON_ACTIVITY, Bundle().apply {
                    putString("type", "guide_setting")
                })
            else
                onLargePictureClick(it)
        }

        // 轮播图样式
        binding.recyclerViewStyle.setOnClickListener {
            // 更新配置数据
            updateImageColumnChange()
            val colum = imageStyleOpen.value.column
            val currentCoutCloumn = (binding.recyclerView.layoutManager as GridLayoutManager).spanCount
            // The layout manager is only replaced when the column count changes. Otherwise only
            // the preview and the label are refreshed.
            if (colum != currentCoutCloumn) {
                imageListAdapter?.setGridLayoutManageSpanCount(colum)
                binding.recyclerView.layoutManager = GridLayoutManager(this, colum)
            }
            binding.vMainPreviewAlbum.init(
                ImageItemData.convertFileListToImageList(allImageList.value),
                imageStyleOpen.value
            )
            binding.recyclerViewStyle.text = imageStyleOpen.value.str
        }

        // 一键打印
        binding.onekeyBtn.setOnClickListener {
            // 更新配置数据
            updateDeviceInfo()
            //获取打印模板信息
            viewModel.prePrintTemplateOrderByType(PrintTypeEnum.ONE_KEY_PRINT)
        }

        // Tab选择
        initTab()

        // 轮播预览
        binding.vMainPreviewAlbum.setOnClickListener {
            // 更新配置数据
            updateDeviceInfo()
            // 如果 设备连接未初始化 或者 设备连接中
            if (!isColliLinkedFailed.value && !isColliControlFetching.value)
                Router.routeTo(javaClass.name, ActivityConfig.CAROUSEL_PREVIEW)
        }

        // Used as an expression, so every App value needs a branch here.
        binding.clMainStatusSyncMode.visibility = when (AppConfig.app) {
            App.Godson -> View.VISIBLE
            App.Piufoto -> View.GONE
        }

        // 切换同步模式入口
        binding.clMainStatusSyncMode.setOnClickListener {
            // UNKNOWN 才是未初始化/未成功连接的状态，切换同步模式前需要判断当前模式是否为未知状态
            if (syncMode.value == SyncModeEnum.UNKNOWN)
                return@setOnClickListener
            else {
                // 直接使用切换模式的方法
                viewModel.syncModeChangeEvent(SyncModeEnum.getValue(
                    if (syncMode.value in listOf(
                            SyncModeEnum.CLOUD,
                            SyncModeEnum.CLOUD_OCCUPANCY
                        )
                    ) 1 else 0
                ))
            }
        }
        // 设置嵌套到同步模式中
        binding.cameraStatusBtn.setOnClickListener {
            if (!OneKeyShareV2.needGuide("export_common"))
                Router.routeTo(javaClass.name, ActivityConfig.COMMON_ACTIVITY, Bundle().apply {
                    putString("type", "guide_camera")
                })
            else
                startActivity(Intent(this, SettingsActivity::class.java)
                    .apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
        }

        // 帮助反馈
        binding.tvNotConnectHelper.setOnClickListener {
            Router.routeTo(javaClass.name, ActivityConfig.HELPER_CENTER)
        }

        // 加载已缓存图层
        binding.tvLoadCachedImages.setOnClickListener {
            viewModel.tvLoadCachedImagesClickEvent()
        }

        // 关闭云盘tips
        binding.closeCloudStorageTips.setOnClickListener {
            viewModel.closeCloudStorageTips()
        }
        //底部工具按钮点击事件
        currentUploadImgBtnClickListener()
        // 无网络模式下 文案/二维码/视频教程 展示情况
        when (AppConfig.app) {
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
}
