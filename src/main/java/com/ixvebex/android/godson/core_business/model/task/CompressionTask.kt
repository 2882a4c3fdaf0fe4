/*
 * Queue task for the COMPRESS_IMAGE step. It reads the source URL, rotation, crc64, width, height
 * and target quality from the mission once, when constructed. It then holds the compressed result
 * in compressedOutputData.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.ImageCompressibleMission
import com.ixvebex.android.godson.core_business.manager.TaskType
import com.ixvebex.android.godson.model.data.UploadQuality

open class CompressionTask(
    /**
     * 压缩所需原始数据
     */
    mission: ImageCompressibleMission
) : ImageQueueTask(
    imageKey = mission.imageKey,
    imageRef = mission.objectRef,
    missionId = mission.missionId,
    type = TaskType.COMPRESS_IMAGE,
    maxRetryTimes = TaskPreferences.compressionTaskMaxRetryTimes
) {
    /**
     * 压缩任务后，所得的压缩成功数据
     * 任务失败后，需要将该数据清除
     */
    var compressedOutputData: ImageCompressibleMission.CompressSuccessData? = null

    // 压缩任务所需输入：内部原始数据

    /**
     * 图片的原始旋转信息，便于处理图片数据
     */
    val sourceRotateDegree = mission.sourceRotate

    /**
     * 图片源文件URL，即从该URL下载数据用以压缩
     */
    val sourceImageURL = mission.sourceImageUrl

    /**
     * 图片的原始 crc64 校验值
     */
    val sourceCrc64Code = mission.sourceCrc64Code

    /**
     * 下载的原始图片文件的实际宽度
     */
    val sourceWidth = mission.sourceWidth

    /**
     * 下载的原始图片文件的实际高度
     */
    val sourceHeight = mission.sourceHeight

    /**
     * 对下载的原始文件进行压缩时，最终输出的压缩文件的压缩质量，便于计算得到最终的高度宽度
     */
    val uploadQuality: UploadQuality = mission.compressQuality

    override fun clearResults() {
        // The output is cleared before delegating to QueueTask, so after any reset no compressed
        // data from an earlier attempt remains, as the failure rule on compressedOutputData
        // requires.
        compressedOutputData = null
        super.clearResults()
    }
}
