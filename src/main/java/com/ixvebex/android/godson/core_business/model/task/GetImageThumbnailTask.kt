/*
 * Queue task for the GET_THUMBNAIL step. It copies the object format and priority from the mission
 * as read-only values and leaves getThumbnailSuccessData null until a result is stored.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.ThumbnailRetrievableMission
import com.ixvebex.android.godson.core_business.manager.TaskType

open class GetImageThumbnailTask(mission: ThumbnailRetrievableMission) : ImageQueueTask(
    imageKey = mission.imageKey,
    imageRef = mission.objectRef,
    missionId = mission.missionId,
    type = TaskType.GET_THUMBNAIL,
    maxRetryTimes = TaskPreferences.getImageInfoTaskMaxRetryTimes
) {
    // 获取的缩略图的格式
    val objectFormat: Int = mission.objectFormat
    /**
     * Unlike GetImageDetailTask, priority here is read-only and fixed when the task is built.
     */
    val priority: IMission.MissionPriority = mission.priority

    // 获取缩略图任务后，所得的成功数据，失败后需要将该值设置为null
    var getThumbnailSuccessData: ThumbnailRetrievableMission.RetrieveThumbnailSuccessData? = null
}
