package com.ixvebex.android.godson.core_business.view

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.cameras.ICamera.CameraStateEnum
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.util.AppLocalCategoryIconStyleUtil
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.ImageListCategoryCounter
import com.ixvebex.android.godson.model.enums.UploadMode
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class MainActivity : BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    private lateinit var binding: ActivityMainBinding
    private var currentDialog: Dialog? = null

    // 是否已经连接
    private var hasConnected:Boolean = false

    /**
     * Cleared after the slow-upload dialog has been shown once.
     */
    private var showSlowUploadDialog = true

    companion object {
        private const val TAG = "MainActivity"
    }

    /**
     * update current camera status button
     * @param appCameraStatus
     */
    private fun onCameraStatusChanged(appCameraStatus: CameraStateEnum) {
        GL.i(TAG, "cameraStatus changed newCameraStatus: ${appCameraStatus.name}")
        when (appCameraStatus) {
            CameraStateEnum.INITIALIZING,
            CameraStateEnum.STARTING -> {
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_initializing)
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
            }
            CameraStateEnum.ACTIVE -> {
                var clientNum = ""
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_active)
                if(viewModel.transportProtocolMode.value == TransportProtocolMode.FTPMode){
                    GL.i(TAG,"FTP CLIENTS: ${viewModel.connectedFtpClient.value}")
                    // In FTP mode the client count is appended in parentheses. With 2 clients the
                    // text reads as the active string followed by "(2)".
                    clientNum = "(${viewModel.connectedFtpClient.value})"
                    binding.cameraStatusBtnText.text =  resources.getString(R.string.camera_active) + clientNum
                }
                // Set once the camera first becomes active and never cleared in this class. After
                // that, STOPPING, STOPPED and ERROR only restyle the button and no longer show the
                // error layout.
                hasConnected = true
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_success_bg)
                binding.notConnectLayout.visibility = View.GONE
                binding.errorConnectLayout.visibility = View.GONE
                // Reaching ACTIVE closes any open dialog and clears the activity's showing-dialog
                // flag, so a later dialog is not blocked.
                if (currentDialog != null) {
                    currentDialog!!.dismiss()
                    currentDialog = null
                    this.setShowingDialog(false)
                }
            }
            CameraStateEnum.STOPPING -> {
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_stopping)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
                // The error layout replaces the not-connected layout only while no connection has
                // been seen yet.
                if(!hasConnected){
                    binding.notConnectLayout.visibility = View.GONE
                    binding.errorConnectLayout.visibility = View.VISIBLE
                }
            }
            CameraStateEnum.STOPPED -> {
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_stopped)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
                if(!hasConnected){
                    binding.notConnectLayout.visibility = View.GONE
                    binding.errorConnectLayout.visibility = View.VISIBLE
                }
            }
            CameraStateEnum.ERROR -> {
                binding.cameraStatusBtnText.text =
                    resources.getString(R.string.camera_error)
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
                binding.loadingProgress.visibility = View.GONE
                if(!hasConnected){
                    binding.notConnectLayout.visibility = View.GONE
                    binding.errorConnectLayout.visibility = View.VISIBLE
                }
            }
            CameraStateEnum.NOT_CREATED -> {
                binding.cameraStatusBtnText.text = resources.getString(R.string.camera_no_created)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_setting_btn)
            }
            CameraStateEnum.FATAL -> {
                binding.cameraStatusBtnText.text = resources.getString(R.string.camera_fatal_error)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_fail_bg)
            }
            CameraStateEnum.PAUSE -> {
                binding.cameraStatusBtnText.text = resources.getString(R.string.camera_pause)
                binding.loadingProgress.visibility = View.GONE
                binding.cameraStatusBtn.setBackgroundResource(R.drawable.selector_camera_status_connecting)
            }
            else -> {

            }
        }
    }

    /**
     * update upload image counter
     * @param imageListCategoryCounter
     */
    private fun onUploadCounterChanged(imageListCategoryCounter: ImageListCategoryCounter) {
        // Covers tab positions 0 through 4 inclusive. A missing tab or tab_num view yields null
        // and is skipped. Positions that TabStatus does not map fall through to the empty branch.
        for (index in 0..4) {
            val customView = binding.uploadTabLayout.getTabAt(index)?.customView
            val numTextView = customView?.findViewById<TextView?>(R.id.tab_num)
            when (TabStatus.getEnumByValue(index)) {
                TabStatus.NO_UPLOAD_LIST -> {
                    numTextView?.text = imageListCategoryCounter.unuploadCounter.toString()
                }
                TabStatus.FAIL_LIST -> {
                    numTextView?.text = imageListCategoryCounter.failedCounter.toString()
                }
                TabStatus.UPLOADING_LIST -> {
                    numTextView?.text = imageListCategoryCounter.uploadingCounter.toString()
                }
                TabStatus.UPLOADED_LIST -> {
                    numTextView?.text = imageListCategoryCounter.uploadedCounter.toString()
                }
                TabStatus.ALL_LIST -> {
                    numTextView?.text = imageListCategoryCounter.allCounter.toString()
                }
                else -> {}
            }
        }
        // The slow-upload prompt appears at most once per activity instance. It needs shoot mode,
        // more than 100 images uploading (101 or more), AI pick support, and the flag still set.
        // The flag is cleared right after and never set back here.
        if (viewModel.uploadMode.value == UploadMode.UPLOAD_MODE_SHOOT
            && imageListCategoryCounter.uploadingCounter > 100
            && showSlowUploadDialog
            && viewModel.checkAiPickSupported()) {
            slowUploadDialog()
            showSlowUploadDialog = false
        }
    }


    /**
     * update current upload image
     * @param image
     */
    private fun onCurrentImageChanged(image: Image?) {
        image?.let {
            // Exact comparison, so a progress of 99.99 still counts as in progress and keeps the
            // speed text visible.
            val isUploadSuccess: Boolean = it.progress == 100.0
            if (isUploadSuccess) {
                binding.tvMainCurrentNetworkSpeed.visibility = View.GONE
            } else {
                binding.tvMainCurrentNetworkSpeed.visibility = View.VISIBLE
            }

            runOnUiThread {
                //如果当前的image与imageView不同则重新生成缩略图，否者保持之前不变。
                if ((binding.tvMainCurrentImageName.text != it.filename) && fileIsExists(it.thumbnailPath)) {
                    val options = RequestOptions
                        .bitmapTransform(CircleCrop())
                    // Memory and disk caching are both off, so each load decodes the thumbnail
                    // file again rather than reusing an earlier bitmap.
                    Glide.with(applicationContext)
                        .load(it.thumbnailPath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(options)
                        .into(binding.currentUploadImgUrl)
                }
                //进度条直接显示
                binding.cpvMainCurrentImageProgress.setProgress(it.progress.toFloat())
                binding.tvMainCurrentImageName.text = it.filename

                // The progress is shown as a float, so 42.5 becomes "42.5%" and 100.0 becomes
                // "100.0%".
                val percentage:String = "${it.progress.toFloat()}%"
                binding.tvMainCurrentImageProgress.visibility = View.VISIBLE
                binding.tvMainCurrentImageProgress.text = percentage
            }
        }
    }

    /**
     * update current album formation
     * @param album
     */
    private fun onAlbumChanged(album: Album) {
        runOnUiThread {
            // A zero album id or category id is treated as invalid. The else branch only makes the
            // tag colours transparent and leaves the album name and category text unchanged.
            if ((album.idN != 0L) && (album.sepId != 0L)) {
                binding.mainAlbumName.text = album.title
                binding.tvSelectedUploadCategory.text = album.sepName
                // The category tag is redrawn only when more than one local category is in use.
                // Otherwise its text and colours stay as they were.
                if (AppLocalCategoryManager.getUsedCount() > 1) {
                    //根据Album和SepId生成相应的categoryTag
                    val appLocalCategory = AppLocalCategoryManager.getAppLocalCategoryOrCreate(
                        album.idN,
                        album.title,
                        album.sepId
                    )
                    binding.cftvUploadCategoryTag.text =
                        getString(AppLocalCategoryIconStyleUtil.getCategoryIcon(appLocalCategory.appLocalIndex))
                    // The first element of the pair is the gradient start colour resource and the
                    // second is the end colour resource. Both are resolved through getColor.
                    val colorPair = AppLocalCategoryIconStyleUtil.getCategoryColor(appLocalCategory.appLocalIndex)
                    val startColor = colorPair.first
                    val endColor = colorPair.second
                    binding.cftvUploadCategoryTag.startColor = getColor(startColor)
                    binding.cftvUploadCategoryTag.endColor = getColor(endColor)
                }

            } else {
                GL.e(TAG, "Invalid albumId:${album.idN} or categoryId:${album.sepId}")
                binding.cftvUploadCategoryTag.startColor = getColor(R.color.transparent_color)
                binding.cftvUploadCategoryTag.endColor = getColor(R.color.transparent_color)
            }
        }
    }

}
