package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.DeliverConfirmableMission
import com.ixvebex.android.godson.core_business.manager.TaskType

/**
 * Album, ixvebexId, upload uuid, device serial and filename are copied from the mission at
 * construction. They are the data needed to report the completed upload.
 */
open class ConfirmDeliverTask(mission: DeliverConfirmableMission) : ImageQueueTask(
    imageKey = mission.imageKey,
    imageRef = mission.objectRef,
    missionId = mission.missionId,
    type = TaskType.CONFIRM_DELIVER,
    maxRetryTimes = TaskPreferences.confirmDeliverTaskRetryMaxTimes
) {
    // 上报图片服务端完成上传的所需数据
    val albumId: Long = mission.albumId
    val ixvebexId: Long = mission.ixvebexId
    val uuid: String = mission.uploadUuid
    val deviceSerialNumber: String = mission.deviceSerialNumber
    val filename: String = mission.filename
}
