/*
 * Builds a video resampling queue task from a VideoResamplableMission. The videoKey is passed to
 * ImageQueueTask in the image-key position, along with the resample retry limit from
 * TaskPreferences and the RESAMPLE_VIDEO type. The source URL, quality, target width and
 * resolution name are copied once in init. resampledOutputData stays null until it is assigned.
 */
package com.ixvebex.android.godson.core_business.data.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.VideoResamplableMission
import com.ixvebex.android.godson.core_business.manager.TaskType
import com.ixvebex.android.godson.core_business.model.task.ImageQueueTask

open class ResampleTask(mission: VideoResamplableMission):
    ImageQueueTask(mission.missionId, mission.videoKey, mission.objectRef, maxRetryTimes = TaskPreferences.resampleTaskMaxRetryTimes, type = TaskType.RESAMPLE_VIDEO), ProcessingTask {

    val sourceVideoUrl: String
    val resampleQuality: Int
    val targetWidth: Int
    val targetResolution: String

    var resampledOutputData: VideoResamplableMission.ResampledSuccessData? = null

    init {
        sourceVideoUrl = mission.sourceVideoUrl
        resampleQuality = mission.resampleQuality
        targetWidth = mission.targetWidth
        targetResolution = mission.targetResolutionName
    }

    /**
     * Returns the inherited missionId.
     */
    override val taskMissionId: String
        get() = missionId
}
