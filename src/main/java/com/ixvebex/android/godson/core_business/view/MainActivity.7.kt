package com.ixvebex.android.godson.core_business.view

import android.app.Dialog
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.service.DismissableManager
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.dialog.CategorySettingDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageListAdapter
import com.ixvebex.android.godson.model.data.Category
import com.ixvebex.android.godson.model.data.StorageCardSlot
import com.ixvebex.android.godson.model.enums.CloudStorageStatus
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import com.ixvebex.android.godson.model.enums.TopTipType
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    companion object

    private lateinit var binding: ActivityMainBinding

    private var imageListAdapter: ImageListAdapter? = null

    /*
        分类设置的dialog
     */
    private var categorySettingDialog: CategorySettingDialog? = null

    private val dismissableManager = DismissableManager()

    private var currentTab: TabStatus = TabStatus.ALL_LIST



    private fun initData() {
        // Throws IllegalStateException when called before binding is assigned.
        check(::binding.isInitialized) {
            "binding has not been initialized yet, make sure init binding in oncreate before call initdata"
        }
        val viewModel = getViewModel() as MainViewModel
        // 用户信息
        viewModel.userInfo.observe(this) {
            binding.mainUserInfo.text = it
        }
        // 照片显示模式
        viewModel.imageListStyle.observe(this) {
            // imageListAdapter must be set before the first style value arrives, or the !! throws.
            // The adapter and the grid layout manager both get the same column count. The layout
            // manager is changed only when it is a GridLayoutManager.
            imageListAdapter!!.setGridLayoutManageSpanCount(it.column)
            (binding.recyclerView.layoutManager as? GridLayoutManager)?.spanCount = it.column
            binding.recyclerViewStyle.text = it.str
        }
        // 照片列表的变化
        viewModel.currentImageListLiveData.observe(this) {
            // currentTab is read when the coroutine runs, not when the list changed. A tab that
            // matches no branch leaves the counter text unchanged.
            CoroutineScope(Dispatchers.Main).launch {
                when (currentTab) {
                    TabStatus.ALL_LIST -> {
                        binding.tvFrameRate.isVisible = true
                        binding.tvFrameRate.text = viewModel.getImageCounts()
                    }
                    TabStatus.NO_UPLOAD_LIST -> {
                        binding.tvFrameRate.isVisible = true
                        binding.tvFrameRate.text = viewModel.getImageCounts()
                    }
                    TabStatus.NO_CHOOSE_LIST -> {
                        binding.tvFrameRate.isVisible = true
                        binding.tvFrameRate.text = viewModel.getImageCounts()
                    }
                    TabStatus.UPLOADING_LIST -> {
                        binding.tvFrameRate.isVisible = true
                        binding.tvFrameRate.text = viewModel.getImageCounts()
                    }
                    TabStatus.UPLOAD_COMPLETE_LIST -> {
                        binding.tvFrameRate.isVisible = true
                        binding.tvFrameRate.text = viewModel.getImageCounts()
                    }
                    else -> {}
                }
            }
        }
        /*
            所有分类选择 载入我们的分类弹窗
         */
        binding.showFilterDialog.setOnClickListener {
            LogConfig.reportLater(UMengEventEnum.CHANGE_CATEGORY_DIALOG)
            // 弹出窗口
            if (categorySettingDialog == null) {
                categorySettingDialog = CategorySettingDialog(this,
                    object : CategorySettingDialog.OnCategorySettingConfirmListener {
                        override fun onConfirm(category: Category?) {
                            getViewModel().setCurrentCategory(category)
                        }
                    })
            }
            // The dialog is shown before categories load. setCategories fills it when the callback
            // returns.
            categorySettingDialog?.popup()
            // 获取当前相册的所有分类放置到弹窗中
            getViewModel().loadAllCategoriesInCurrentAlbum(object : MainViewModel.LoadAllCategoriesCallback {
                override fun onLoaded(categories: List<Category>) {
                    categorySettingDialog?.setCategories(categories)
                }
            })
        }
        /*
            设置上传策略
         */
        binding.autoUploadBtn.setOnClickListener {
            // 弹出上传设置
            when (viewModel.transportProtocolMode.value) {
                TransportProtocolMode.PTPWirelessMode -> {
                    popupUploadSettingDialog(false)
                }
                TransportProtocolMode.FTPMode -> {
                    popupUploadSettingDialog(false)
                }
                TransportProtocolMode.PTPMode -> {
                    popupUploadSettingDialog(false)
                }
                else -> { }
            }
        }
        // Opens the dialog whatever the transport mode is.
        binding.uploadSettingBtn.setOnClickListener {
            popupUploadSettingDialog(false)
        }
        binding.atOnceNoLabel.setOnClickListener {
            // Only the two PTP modes open the dialog here. FTPMode does nothing.
            when (viewModel.transportProtocolMode.value) {
                TransportProtocolMode.PTPWirelessMode -> {
                    popupUploadSettingDialog(false)
                }
                TransportProtocolMode.PTPMode -> {
                    popupUploadSettingDialog(false)
                }
                else -> { }
            }
        }
        /*
            切换到未上传列表
         */
        binding.btnGoToNoUpload.setOnClickListener {
            // Selects the tab in the layout first, then passes type 0 so the NO_UPLOAD_LIST switch
            // is not skipped.
            binding.uploadTabLayout.getTabAt(TabStatus.NO_UPLOAD_LIST.value)?.select()
            setCurrentTab(TabStatus.NO_UPLOAD_LIST, 0)
        }
        // 隐藏显示 上传列表 文件数目显示控件
        binding.tvFrameRateContainer.isVisible =
            viewModel.apiInitializationStatus.value?.features?.contains("NewUpdateTips") == false
        // CloudStorage出问题时 在此处做UI提示
        viewModel.storageLiveData.observe(this) {
            // Decides whether the "_owner" variant of each tip string is used. albumInfo must
            // already hold a value when storage changes, or the !! throws.
            val hasEnoughStorage = viewModel.albumInfo.value!!.isAdmin() == 1
            var needsTips = false
            val cloudStorageStatusByValue =
                CloudStorageStatus.getCloudStorageStatusByValue(it.state)
            var tip = ""
            var isRed = true
            // NORMAL adds no tip. A status that matches no branch still adds a tip, with empty
            // text and shown in red.
            when (cloudStorageStatusByValue) {
                CloudStorageStatus.NORMAL -> {
                    // do nothing
                }
                // This is the only status whose tip is not shown in red.
                CloudStorageStatus.LESS_THAN_10G -> {
                    // 空间不足10G，提示不显示为红色
                    isRed = false
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_warning_less_than_10g_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_warning_less_than_10g)
                    }
                    needsTips = true
                }
                CloudStorageStatus.NOT_ENOUGH_ROOM -> {
                    // 空间不足
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_error_not_enough_room_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_error_not_enough_room)
                    }
                    needsTips = true
                }
                CloudStorageStatus.OVERDRAWING -> {
                    // 配额透支
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_warning_overdrawing_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_warning_overdrawing)
                    }
                    needsTips = true
                }
                CloudStorageStatus.NOT_ENOUGH_OVERDRAW_AMOUNT -> {
                    // 配额不足
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_error_not_enough_overdraw_amount_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_error_not_enough_overdraw_amount)
                    }
                    needsTips = true
                }
                CloudStorageStatus.ACCOUNT_FROZEN -> {
                    // 账户已经冻结
                    tip = if (hasEnoughStorage) {
                        getString(R.string.top_tip_cloud_storage_error_account_frozen_owner)
                    } else {
                        getString(R.string.top_tip_cloud_storage_error_account_frozen)
                    }
                    needsTips = true
                }
                else -> {
                    needsTips = true
                }
            }
            if (needsTips) {
                // Tapping "see more" on this tip opens the cloud storage dialog.
                binding.tipsContent.add(
                    tip,
                    TopTipType.CLOUD_STORAGE_PROBLEM,
                    isRed, true,
                    { _ ->
                        // 点击查看更多的时候，弹出云存储提示的dialog
                        showCloudStorageTipsDialog()
                    }
                )
            }
        }

        binding.btnWhatIsAllCached.setOnClickListener {
            CommonDialog.Builder(this)
                .setTitleText(getString(R.string.what_is_all_cached))
                .setContent_2(getString(R.string.what_is_all_cached_content))
                .setConfirmText(getString(R.string.i_know))
                .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                    }

                })
                .create()
                .wrapAndDisplay(dismissableManager, "WhatIsAllCachedDialog")
        }
        /**
         * 一键缓存全部完毕的时候显示的view
         */
        viewModel.isAllCached.observe(this) { canDownloadAll ->
            binding.clAllCached.isVisible = canDownloadAll && currentTab == TabStatus.UPLOADING_LIST
            binding.uploadTabLayout.getTabAt(TabStatus.UPLOADING_LIST.value)?.customView
                ?.findViewById<TextView>(R.id.tab_num)?.setTextColor(
                    if (canDownloadAll) getColor(R.color.is_cache_green)
                    else getColor(R.color.normal_eighty_text_color)
                )
        }
    }

    private val physicalConnectionStatusObserver = Observer<PhysicalConnectionStatus> { usbStatus ->
        updatePhysicalConnectionStatusUI(usbStatus)
    }

    private fun getSlotShortName(cardSlot: StorageCardSlot): String {
        // Names longer than 3 characters are replaced by the memory card label plus the 1-based
        // slot index, so index 0 gives the label followed by "1". Names of 3 characters or fewer
        // are shown unchanged.
        return if (cardSlot.storageName.length > 3) {
            "${resources.getString(R.string.memory_card)}${cardSlot.index + 1}"
        } else {
            cardSlot.storageName
        }
    }

    private fun updatePhysicalConnectionStatusUI(usbStatus: PhysicalConnectionStatus) {
        var btnText = ""
        // The default background is set before the when, so statuses that fall into else keep it.
        // Their text is set to the empty string.
        binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_setting_btn)
        when (usbStatus) {
            PhysicalConnectionStatus.NOT_CONNECT -> {
                btnText = resources.getString(R.string.usb_not_connect)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_setting_btn)
            }

            PhysicalConnectionStatus.OK -> {
                btnText = resources.getString(R.string.usb_connect_success)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_success_bg)
            }

            PhysicalConnectionStatus.ERROR -> {
                btnText = resources.getString(R.string.usb_connect_error)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
            }

            PhysicalConnectionStatus.DISCONNECTED -> {
                btnText = resources.getString(R.string.usb_disconnect)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_setting_btn)
            }

            PhysicalConnectionStatus.CONNECTING -> {
                btnText = resources.getString(R.string.usb_is_connecting)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
                // Only the connecting and permission states hide both hint layouts. Every other
                // state leaves their visibility as it was.
                binding.notConnectLayout.isVisible = false
                binding.errorConnectLayout.isVisible = false
            }

            PhysicalConnectionStatus.CONNECT_FAILED -> {
                btnText = resources.getString(R.string.usb_connect_error)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
            }

            PhysicalConnectionStatus.REQUESTING_PERMISSION -> {
                btnText = resources.getString(R.string.usb_permission_requesting)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
                binding.notConnectLayout.isVisible = false
                binding.errorConnectLayout.isVisible = false
            }

            PhysicalConnectionStatus.PERMISSION_REJECTED -> {
                btnText = resources.getString(R.string.usb_no_permission)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
                binding.notConnectLayout.isVisible = false
                binding.errorConnectLayout.isVisible = false
            }

            PhysicalConnectionStatus.PERMISSION_GRANTED -> {
                btnText = resources.getString(R.string.usb_permission_acquired)
                binding.usbStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
                binding.notConnectLayout.isVisible = false
                binding.errorConnectLayout.isVisible = false
            }

            else -> {
            }
        }
        binding.usbStatusBtnText.text = btnText
    }

    /**
     * ALL_LIST and NO_UPLOAD_LIST are switched only when type is 0. For any other type the method
     * returns early and the view model is not told. The other three tabs ignore type and always
     * switch.
     */
    fun setCurrentTab(tab: TabStatus, type: Int) {
        when (tab) {
            TabStatus.ALL_LIST -> {
                if (type != 0) return
                currentTab = TabStatus.ALL_LIST
            }
            TabStatus.NO_UPLOAD_LIST -> {
                if (type != 0) return
                currentTab = TabStatus.NO_UPLOAD_LIST
            }
            TabStatus.NO_CHOOSE_LIST -> {
                currentTab = TabStatus.NO_CHOOSE_LIST
            }
            TabStatus.UPLOADING_LIST -> {
                currentTab = TabStatus.UPLOADING_LIST
            }
            TabStatus.UPLOAD_COMPLETE_LIST -> {
                currentTab = TabStatus.UPLOAD_COMPLETE_LIST
            }
        }
        getViewModel().setCurrentListType(tab.value)
    }

    fun updateFilterStatus(selected: Boolean, categoryName: String? = null) {
        // Does nothing until the category dialog has been opened once. Clearing the selection
        // always passes a null name.
        categorySettingDialog?.let {
            if (selected) {
                it.setCancelVisible(categoryName, true)
            } else {
                it.setCancelVisible(null, false)
            }
        }
    }

    fun deleteCategory(category: Category) {
        // Does nothing if the category dialog has not been created yet.
        categorySettingDialog?.showDeleteCategoryDialog(category)
    }

    fun editCategory(category: Category) {
        // Does nothing if the category dialog has not been created yet.
        categorySettingDialog?.showAddCategoryDialog(categoryInfo = category)
    }

    /**
     * The label is 1-based, so position 0 shows "1" and position 9 shows "10".
     */
    fun setCurrentImagePosition(position: Int) {
        binding.tvFrameRate.text = (position + 1).toString()
    }

    /**
     * Reverses setCurrentImagePosition by subtracting 1 from the shown number. The label text must
     * be a plain integer, or toInt throws NumberFormatException.
     */
    fun getCurrentImagePosition(): Int {
        return binding.tvFrameRate.text.toString().toInt() - 1
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun onUseAutomatically() {
    }

    override fun onDelayUpload(delay: Int) {
    }
}
