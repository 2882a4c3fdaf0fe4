/*
 * Handles a file arriving over wireless FTP. It finds the matching image by object reference and,
 * only when the current upload mode is FTP, starts a user-interactive upload mission for it. In
 * any other mode it only logs.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.event.ftp.FtpFileDidReceivedEvent
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.enums.UploadMode

internal fun MainViewModel.handleFtpFileReceived(e: FtpFileDidReceivedEvent) {
    val image: Image? = findImageFromListByObjectRef(e.objectRef)
    // An unknown reference is logged as an error and dropped.
    if (image == null) {
        GL.e("MainViewModel", "无线FTP闪传 找不到图片 ${e.objectRef}")
        return
    }

    if (uploadMode.value == UploadMode.UPLOAD_MODE_FTP) {
        // 无线ftp闪传，需要自动上传
        if (!startUploadMission(
                image,
                IMission.MissionPriority.USER_INTERACTIVE,
                UploadMissionStartReason.UPLOAD_WHEN_FTP_RECEIVE,
                null
            )
        ) {
            // A failed start is only logged; the image is neither marked nor retried here.
            GL.e("MainViewModel", "无线FTP闪传 启动上传任务失败 handle:${image.objectHandle}")
            return
        }
    } else {
        GL.v("MainViewModel", "模式 ${uploadMode.value}下不自动上传 image:${image.key}")
    }
}
