/*
 * Base queue task tied to one image. It adds imageKey and imageRef to QueueTask and forwards
 * missionId, type and a retry limit that defaults to 0, then builds imageBrief once from the key
 * and ref.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.manager.TaskType

open class ImageQueueTask(
    /**
     * 每个任务内部带有的一个missionId，用于给上层mission区分任务
     */
    missionId: String,

    /**
     * 该任务的主人，即对应哪个原图/图片资源
     */
    val imageKey: String,

    /**
     * 当前任务所作用的图片资源的关键信息
     */
    val imageRef: Long,

    maxRetryTimes: Int = 0,

    type: TaskType,
) : QueueTask(
    missionId = missionId,
    maxRetryTimes = maxRetryTimes,
    type = type
) {
    /**
     * 该任务在出入队列时，打出的图片信息的简述
     */
    var imageBrief = "Image(key:$imageKey, ref:$imageRef)"

    /**
     * Omits imageRef and missionId; inQueueTimeStamp is inherited from QueueTask.
     */
    override fun toString(): String =
        "ImageQueueTask (image:[key:${imageKey}] inQueueTimestamp:${inQueueTimeStamp})"
}
