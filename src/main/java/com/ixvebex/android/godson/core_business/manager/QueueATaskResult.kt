package com.ixvebex.android.godson.core_business.manager

/**
 * Result of queuing a task.
 */
enum class QueueATaskResult {

    /**
     * 任务排队中
     */
    QUEUE_TASK_SUCCESS,

    /**
     * 该任务已经存在
     */
    TASK_EXIST,

}
