/*
 * Shows the app's update screen: the current version, a row to check for a newer version, two rows
 * that open help pages, and a red dot when an update is reported. initData asks the view model for
 * version info and watches appUpdate, and the check row reads that LiveData's latest value to
 * choose a normal or gray-scale update path. Both paths request a download URL, wait for it on the
 * shared getAPPUrl LiveData, download the package while a progress dialog is up, and then install
 * the file. The download callbacks share mDownloadDialog, mProgressBar and mprogress.
 */
package com.ixvebex.android.godson.view

import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.ButtonUtils
import com.ixvebex.android.godson.R
import com.ixvebex.android.godson.core_business.view.HelpActivity
import com.ixvebex.android.godson.databinding.ActivityUpdateBinding
import com.ixvebex.android.godson.model.Interface.IDownloadListener
import com.ixvebex.android.godson.model.data.AppUpdateCheckingResult
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.model.remote.LogConfig
import com.ixvebex.android.godson.viewmodel.DownloadUtil
import com.ixvebex.android.godson.viewmodel.UpdataAppViewModel
import com.blankj.utilcode.util.AppUtils
import java.io.File

class UpdateActivity : BaseViewModelActivity<UpdataAppViewModel>() {
    companion object {
        val TAG = UpdateActivity::class.java.simpleName
    }
    //    版本更新管理
    var mDownloadDialog: AlertDialog? = null
    var mProgressBar: ProgressBar? = null
    private lateinit var binding: ActivityUpdateBinding
    /**
     * Last progress value passed to onDownloading; it is read only by the progress log lines.
     */
    private var mprogress = 0

    override fun getBindingType(): ViewDataBinding {
        // binding is lateinit, so initView and initData would throw if they read it before this
        // assignment.
        binding = DataBindingUtil.setContentView(this,R.layout.activity_update) as ActivityUpdateBinding
        return binding
    }

    override fun initView() {
        binding.versionName.text = String.format(getString(R.string.current_version),AppUtils.getAppVersionName())
        // Only builds the progress dialog here; it is shown once a download URL arrives.
        showDownloadDialog()

        binding.clCheckNewerVersion.setOnClickListener { view: View? ->
            // 防止多次重复点击
            if (ButtonUtils.isFastDoubleClick(binding.clCheckNewerVersion.id.toString())) {
                return@setOnClickListener
            }
            // If initData's request has not posted a result yet, the value is null and the user
            // sees the same "already latest" toast as for NO_UPDATE.
            val newVersion = viewModel.appUpdate.value ?: run {
                ToastUtils.show(resources.getString(R.string.already_lastest))
                return@setOnClickListener
            }
            // GRAY_SCALE_KINDLY_REMIND takes the gray path, and every notice type other than it
            // and NO_UPDATE takes the normal path.
            when (newVersion.noticeType) {
                UpdateNoticeTypeEnum.NO_UPDATE -> {
                    ToastUtils.show(resources.getString(R.string.already_lastest))
                    return@setOnClickListener
                }
                UpdateNoticeTypeEnum.GRAY_SCALE_KINDLY_REMIND -> {
                    grayAppUpdate(newVersion)
                    return@setOnClickListener
                }

                else -> {
                    appUpdate(newVersion)
                    return@setOnClickListener
                }
            }
        }

        //本版本更新简介
        binding.clWhatIsNewInThisVersion.setOnClickListener { view: View? ->
            // 防止多次重复点击
            if (ButtonUtils.isFastDoubleClick(binding.clWhatIsNewInThisVersion.id.toString())) {
                return@setOnClickListener
            }
            // The event is queued with the same topic path that is sent to the help screen below.
            LogConfig.reportLater(
                    UMengEventEnum.OPEN_MANUAL,
                    mapOf(
                            LogName.help_topic.name to HelpTopicEnum.CurrentVersionBrief.topicPath,
                            LogName.help_src.name to HelpManualOpenSource.UpdatePageWhatsNewInThisVersion.value
                    )
            )
            val intent = Intent(this, HelpActivity::class.java)
            // The extras "topic" and "title" carry the help page path and its heading.
            intent.putExtra("topic", HelpTopicEnum.CurrentVersionBrief.topicPath)
            intent.putExtra("title", getString(R.string.what_is_new_in_this_version))
            startActivity(intent)
        }

        //历史版本
        binding.clVersionHistory.setOnClickListener { view: View? ->
            // 防止多次重复点击
            if (ButtonUtils.isFastDoubleClick(binding.clVersionHistory.id.toString())) {
                return@setOnClickListener
            }
            LogConfig.reportLater(
                    UMengEventEnum.OPEN_MANUAL,
                    mapOf(
                            LogName.help_topic.name to HelpTopicEnum.VersionHistory.topicPath,
                            LogName.help_src.name to HelpManualOpenSource.UpdatePageVersionHistory.value
                    )
            )
            val intent = Intent(this, HelpActivity::class.java)
            intent.putExtra("topic", HelpTopicEnum.VersionHistory.topicPath)
            // Same flow as the row above, but it uses the version history topic and its own source
            // value.
            intent.putExtra("title", getString(R.string.version_history))
            startActivity(intent)
        }

        binding.updateVersionTitleBar.setNavigationOnClickListener{
            finish()
        }

    }

    override fun initData() {
        viewModel.getAppVersion()
        // The dot is only ever made visible, never hidden, so once an update is seen it stays for
        // the life of the activity.
        viewModel.appUpdate.observe(this) { result ->
            if(result.noticeType!= UpdateNoticeTypeEnum.NO_UPDATE) {
                binding.redPoint.visibility = View.VISIBLE
            }
        }
    }

    private fun showDownloadDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.update_progress, null)
        mProgressBar = view.findViewById(R.id.id_progress)
        builder.setView(view)
        mDownloadDialog = builder.create()
        // A touch outside cannot close the dialog, so the progress bar stays on screen during the
        // download.
        mDownloadDialog?.setCanceledOnTouchOutside(false)
    }

    private fun appUpdate(result: AppUpdateCheckingResult) {
        // Drops observers left from an earlier click, so a repeat click does not leave two
        // observers that each start a download for one URL.
        viewModel.getAPPUrl.removeObservers(this)
        // LiveData hands its current value to a new observer at once, so this value is remembered
        // in order to ignore a URL left from an earlier request. The check uses reference
        // identity, so a newly posted object passes even if its text matches the old one.
        val staleUrl = viewModel.getAPPUrl.value
        viewModel.getAPPUrl()
        viewModel.getAPPUrl.observe(this) { UpdateApp ->
            if (UpdateApp != null && UpdateApp !== staleUrl) {
                //获取到下载url，开始下载

                mDownloadDialog?.show()
                // The dialog is shown before the download begins, and each callback below updates
                // or closes it.
                DownloadUtil.download(
                    UpdateApp,
                    object : IDownloadListener {
                        override fun onDownloadSuccess(file: File) {
                            mDownloadDialog?.dismiss()
                            // The dialog is closed first, then the downloaded file is handed to
                            // the installer.
                            AppUtils.installApp(file)
                        }

                        override fun onDownloading(progress: Int) {
                            mprogress = progress
                            // The percentage goes straight onto the bar. The bar's max is set in
                            // update_progress.
                            mProgressBar?.progress = progress
                            GL.v(TAG, "下载安装包进度："+mprogress)
                        }

                        override fun onDownloadFailed() {
                            // Called on the download's thread; the toast needs the main thread.
                            runOnUiThread {
                                mDownloadDialog?.dismiss()
                                ToastUtils.show(resources.getString(R.string.update_fail))
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Works like appUpdate, but asks for the gray-scale URL. The observer still listens on
     * getAPPUrl, so the download starts only when a URL is posted there.
     */
    private fun grayAppUpdate(result: AppUpdateCheckingResult) {
        viewModel.getAPPUrl.removeObservers(this)
        val staleUrl = viewModel.getAPPUrl.value
        viewModel.getGrayAPPUrl()
        viewModel.getAPPUrl.observe(this) { UpdateApp ->
            if (UpdateApp != null && UpdateApp !== staleUrl) {
                //获取到下载url，开始下载

                mDownloadDialog?.show()
                DownloadUtil.download(
                    UpdateApp,
                    object : IDownloadListener {
                        override fun onDownloadSuccess(file: File) {
                            mDownloadDialog?.dismiss()

                            // The event is sent at once, before installing, with the user id and
                            // the target version code taken from the check result passed in.
                            LogConfig.reportNow(
                                UMengEventEnum.GRAY_UPDATE_APP,
                                mapOf(
                                    LogName.gray_update_uid.name to Token.userId,
                                    LogName.gray_update_new_ver.name to result.targetVersionCode.toString()
                                )
                            )
                            AppUtils.installApp(file)
                        }

                        override fun onDownloading(progress: Int) {
                            mprogress = progress
                            mProgressBar?.progress = progress
                            GL.v(TAG, "下载安装包进度："+mprogress)
                        }

                        override fun onDownloadFailed() {
                            // Called on the download's thread; the toast needs the main thread.
                            runOnUiThread {
                                mDownloadDialog?.dismiss()
                                ToastUtils.show(resources.getString(R.string.update_fail))
                            }
                        }
                    }
                )
            }
        }
    }

    override fun getLayoutId(): Int {

        // Same layout that getBindingType inflates.
        return R.layout.activity_update
    }

    override fun providerVMClass(): Class<UpdataAppViewModel>? {
        // Gives the base class the view model type that backs viewModel.
        return UpdataAppViewModel::class.java
    }
}
