package com.ixvebex.android.godson.core_business.view

import android.app.Dialog
import android.view.View.GONE
import android.view.View.VISIBLE
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode.FTPMode
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode.PTPWirelessMode
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {

    private lateinit var binding: ActivityMainBinding

    private var changeCamera = false
    private var currentUsbMode: Int? = null

    private var currentUsbDialog: Dialog? = null

    // 界面初始化：注册各项数据的观察者
    override fun initData() {
        viewModel.businessProgress.observe(this) { bpe ->
            GL.i("MainActivity", "businessProgress change to => $bpe")
            // A null progress value throws here instead of falling into else.
            when (bpe!!) {
                MainViewModel.BusinessProgressEnum.STARTING_CAMERA -> {
                    binding.loadingLayout.visibility = VISIBLE
                    binding.loadingText.text =
                        resources.getString(R.string.business_progress_start_camera)
                }
                MainViewModel.BusinessProgressEnum.SETTING_ACTIVE_STORAGE_CARD -> {
                    binding.loadingLayout.visibility = VISIBLE
                    binding.loadingText.text =
                        resources.getString(R.string.business_progress_storage_set)
                }
                MainViewModel.BusinessProgressEnum.LOADING_STORAGE_CARD_LIST -> {
                    binding.loadingLayout.visibility = VISIBLE
                    binding.loadingText.text =
                        resources.getString(R.string.business_progress_storage_get)
                }
                MainViewModel.BusinessProgressEnum.LOADING_IMAGE_LIST -> {
                    binding.loadingLayout.visibility = VISIBLE
                    binding.loadingText.text =
                        resources.getString(R.string.business_progress_image_loading)
                }
                else -> {
                    // Every other progress value hides the overlay.
                    binding.loadingLayout.visibility = GONE
                    binding.loadingText.text = ""
                }
            }
        }

        viewModel.cameraConnectionStatus.observe(this) { status ->
            updatePhysicalConnectionStatusUI(status)
            // The USB dialog is closed only once the link is OK or CONNECTING. Any other status
            // leaves an open dialog in place.
            if (currentUsbDialog != null
                && setOf(
                    PhysicalConnectionStatus.OK,
                    PhysicalConnectionStatus.CONNECTING
                ).contains(status)
            ) {
                setShowingDialog(false)
                currentUsbDialog?.dismiss()
                // Clearing the reference lets the check above tell that no dialog is showing.
                currentUsbDialog = null
            }
        }

        viewModel.camera.observe(this) {
            GL.i("MainActivity", "camera Change ->$it, usbMode: ${it.cameraInfo?.usbMode}, 相机信息${it.cameraInfo}")
            it.cameraInfo?.let {
                binding.cameraModel.visibility = VISIBLE
                if (viewModel.transportProtocolMode.value == FTPMode) {
                    // In FTP mode a blank model shows the not-connected notice, and the dialog
                    // description uses that same text.
                    val modelName = it.model.ifBlank {getString(R.string.not_connect_notice_ftp)}
                    binding.cameraModel.text = modelName
                    binding.notConnectStatusDescText.text = String.format(
                        resources.getString(R.string.not_connect_dialog_desc_ftp),
                        modelName
                    )
                } else if (viewModel.transportProtocolMode.value == PTPWirelessMode) {
                    // PTP无线的处理
                    if (it.model.isBlank()) {
                        binding.cameraModel.text = getString(R.string.camera_not_connect)
                    }
                } else {
                    binding.cameraModel.text = it.model
                }
            }

            // The first emission clears the lists only if it carries a non-null usbMode or
            // changeCamera is true, because the stored values start as null and false. A camera
            // without cameraInfo compares its usbMode as null.
            if (!(currentUsbMode == it.cameraInfo?.usbMode 
                        && changeCamera == it.changeCamera)) {
                // Usb模式或更换相机状态改变时，刷新图片
                clearAllStatusGroupLists()

            }
            // These are stored after the comparison so that the next emission is compared with
            // this one. Storing them earlier would make the check always equal.
            currentUsbMode = it.cameraInfo?.usbMode
            changeCamera = it.changeCamera

            // If the active storage id is not in the current list, including an empty list, the
            // button falls back to the disabled-card text in FTP mode or no-card text otherwise,
            // and the icon is hidden.
            viewModel.cameraStorageList.value.find { s -> s.storageId == it.activeStorageId }
                ?.run {
                    binding.cardSelectBtn.text = getSlotShortName(this)
                    binding.cardIcon.visibility = VISIBLE
                } ?: run {
                binding.cardSelectBtn.text = when (viewModel.transportProtocolMode.value) {
                    FTPMode -> resources.getString(R.string.disabled_card)
                    else -> resources.getString(R.string.no_card)
                }
                binding.cardIcon.visibility = GONE
            }

        }

        viewModel.cameraStorageList.observe(this) { list ->
            GL.v("MainActivity", "Storage card change to => $list")
            // The card list is rebuilt on every change and keeps the storage list's order.
            val settingItems: MutableList<SettingItem> = mutableListOf()
            for (i in list.indices) {
                settingItems.add(
                    SettingItem(
                        list[i].storageId,
                        getSlotShortName(list[i]),
                        null, false, null
                    )
                )
            }
            settingDialog.setStorageCardList(settingItems)
        }
    }

}
