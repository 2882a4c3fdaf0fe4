/*
 * Queue task for the CHECK_DUPLICATE step. It passes the image key, object ref and missionId to
 * the base class and copies only the album id and filename from the mission.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.manager.TaskType

open class DeduplicateTask(mission: DuplicateCheckableMission) : ImageQueueTask(
    imageKey = mission.imageKey,
    imageRef = mission.objectRef,
    missionId = mission.missionId,
    type = TaskType.CHECK_DUPLICATE,
    maxRetryTimes = TaskPreferences.deduplicateTaskRetryMaxTimes
) {
    val albumId: Long = mission.albumId
    val filename: String = mission.filename
}
