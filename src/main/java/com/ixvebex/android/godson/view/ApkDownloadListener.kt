/*
 * Reports APK download events back to FirstActivity. Progress updates the activity's progress
 * field and bar. Success dismisses the download dialog and launches installation. Both success and
 * failure end with onApkDownloadEnd.
 */
package com.ixvebex.android.godson.view

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.model.Interface.IDownloadListener
import com.ixvebex.android.godson.model.data.AppUpdateCheckingResult
import com.blankj.utilcode.util.AppUtils
import java.io.File
import kotlin.jvm.internal.Ref

internal class ApkDownloadListener(
    private val appUpdateCheckingResult: AppUpdateCheckingResult,
    private val activity: FirstActivity,
    private val lastProgress: Ref.IntRef,
    private val url: String
) : IDownloadListener {
    override fun onDownloadSuccess(file: File) {
        GL.i(
            FirstActivity.TAG,
            "下载成功(" + appUpdateCheckingResult.targetVersionCode + ") " + file
        )
        activity.mDownloadDialog?.dismiss()
        // The installer is launched before onApkDownloadEnd, so the end hook runs after
        // installation has been started.
        AppUtils.installApp(file)
        activity.onApkDownloadEnd(appUpdateCheckingResult)
    }

    override fun onDownloading(progress: Int) {
        // lastProgress lives in a shared Ref and only increases are logged: calls with 10, 10, 12
        // log 10 and 12, while the UI is still updated on every call.
        if (progress > lastProgress.element) {
            GL.v(
                FirstActivity.TAG,
                "下载进度: $progress"
            )
            lastProgress.element = progress
        }
        activity.mprogress = progress
        activity.mProgressBar?.progress = progress
    }

    override fun onDownloadFailed() {
        GL.e(
            FirstActivity.TAG,
            "下载失败(" + appUpdateCheckingResult.targetVersionCode + ") url:" + url
        )
        activity.showToastOnMainThread("升级失败，请检查网络")
        activity.onApkDownloadEnd(appUpdateCheckingResult)
    }
}
