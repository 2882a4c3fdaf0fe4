/*
 * Starts an upload when the camera reports an image as tagged. This happens only in star upload
 * mode, and only for images whose status group is NOT_UPLOAD or LOADING. Images in other groups
 * are skipped without a log.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.event.ObjectTaggedEvent
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.model.enums.ImageStatusGroup
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.enums.UploadMode

internal fun MainViewModel.uploadTaggedImage(objectTaggedEvent: ObjectTaggedEvent) {
    val image = findImageFromListByObjectRef(objectTaggedEvent.handle)

    if (image == null) {
        GL.e("MainViewModel", "标记上传 找不到图片 $objectTaggedEvent")
        return
    }

    // The mode check comes after the lookup, so an unknown handle is reported even in other modes.
    if (uploadMode.value != UploadMode.UPLOAD_MODE_STAR) {
        GL.e("MainViewModel", "标记上传 模式不正确")
        return
    }

    GL.d("MainViewModel", "标记上传， $image")

    if (
        setOf(
            ImageStatusGroup.NOT_UPLOAD,
            ImageStatusGroup.LOADING
        ).contains(image.status.group)
    ) {
        if (!startUploadMission(
                image,
                IMission.MissionPriority.USER_INTERACTIVE,
                UploadMissionStartReason.UPLOAD_WHEN_TAGGED,
                null
            )
        ) {
            // A failed start is only logged; the image is neither marked nor retried here.
            GL.e("MainViewModel", "标记上传 启动上传任务失败 handle:${image.objectHandle}")
            return
        }
    }
}
