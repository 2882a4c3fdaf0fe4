/*
 * Splits a batch of images chosen under a SelectPhotoStrategy into those whose upload starts at
 * once and those that are deferred, then logs how many went each way. The reason and uploadBatchId
 * are passed unchanged to both paths.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.SelectPhotoStrategy
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason

internal fun MainViewModel.uploadImagesByStrategy(
    imageList: List<Image>,
    reason: UploadMissionStartReason,
    uploadBatchId: Long?,
    strategy: SelectPhotoStrategy,
    statusMatcher: Set<ImageStatusEnum>
) {
    var immediateCount = 0
    var deferredCount = 0
    for (index in imageList.indices) {
        val image = imageList.getOrNull(index) ?: continue
        // Any level other than 0 starts a mission right away at USER_INTERACTIVE priority. Level 0
        // images go to the waiting set together with the strategy and status matcher.
        if (image.level != 0) {
            startUploadMission(
                image = image,
                preferPriority = IMission.MissionPriority.USER_INTERACTIVE,
                reason = reason,
                uploadBatchId = uploadBatchId
            )
            immediateCount++
        } else {
            addImageToWaitingSet(
                image = image,
                strategy = strategy,
                statusMatcher = statusMatcher,
                reason = reason,
                uploadBatchId = uploadBatchId
            )
            deferredCount++
        }
    }
    // The two counts add up to imageList.size. For example, five images with two at level 0 log 3
    // started immediately and 2 deferred.
    GL.i(
        "MainViewModel",
        "🏗 根据批量上传选择策略(${strategy.strategyName}), 搜集到${imageList.size}个图片需要上传, 其中立刻开始上传任务: $immediateCount), 等待L1数据任务: $deferredCount 。"
    )
}
