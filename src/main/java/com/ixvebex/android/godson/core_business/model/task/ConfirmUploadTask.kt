/*
 * Queue task for the CONFIRM_UPLOAD step. Unlike its sibling tasks, it copies no fields and keeps
 * a reference to the whole mission, so any value read through it reflects the mission's current
 * state.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.UploadConfirmableMission
import com.ixvebex.android.godson.core_business.manager.TaskType

open class ConfirmUploadTask(val mission: UploadConfirmableMission) : ImageQueueTask(
    type = TaskType.CONFIRM_UPLOAD,
    missionId = mission.missionId,
    imageKey = mission.imageKey,
    imageRef = mission.objectRef,
    maxRetryTimes = TaskPreferences.confirmUploadTaskRetryMaxTimes
)
