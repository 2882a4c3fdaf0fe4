/*
 * Queue task for the AI_PICK step, built from an AiPickMission. It passes the image key, object
 * ref and missionId to ImageQueueTask and copies the album id, source URL and optional capture
 * date when constructed.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.AiPickMission
import com.ixvebex.android.godson.core_business.manager.TaskType

open class AiPickTask(mission: AiPickMission) : ImageQueueTask(
    imageKey = mission.imageKey,
    imageRef = mission.objectRef,
    missionId = mission.missionId,
    type = TaskType.AI_PICK,
    maxRetryTimes = TaskPreferences.aiPickTaskRetryMaxTimes
) {
    val albumId: Long = mission.albumId
    val sourceImage: String = mission.sourceImageUrl
    val captureDate: String? = mission.captureDate
}
