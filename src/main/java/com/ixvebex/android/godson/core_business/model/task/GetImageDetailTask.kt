/*
 * Queue task for the GET_DETAIL step, built from a mission that can retrieve the original image.
 * The retry limit is read from TaskPreferences when the task is built, and the result is kept in
 * getDetailSuccessData.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission
import com.ixvebex.android.godson.core_business.manager.TaskType

open class GetImageDetailTask(mission: OriginalImageRetrievableMission) : ImageQueueTask(
    imageKey = mission.imageKey,
    imageRef = mission.objectRef,
    missionId = mission.missionId,
    type = TaskType.GET_DETAIL,
    maxRetryTimes = TaskPreferences.getImageDetailTaskMaxRetryTimes,
) {

    // 获取图片信息任务后，所得的成功数据，失败后需要将该值设置为null
    var getDetailSuccessData: OriginalImageRetrievableMission.RetrieveOriginalSuccessData? = null
    /**
     * Priority, timeout and file type mode are copied into vars, so they can be changed on the
     * task without touching the mission.
     */
    var priority: IMission.MissionPriority = mission.priority
    var customizeTimeout: Long? = mission.customizeTimeout
    var fileTypeMode: FlashFileTypeMode = mission.fileType
}
