/*
 * Callbacks a queue manager uses to ask whether a task may start. It also uses them to report the
 * task's start, its progress, each retry with its count, its success, failure or cancellation, and
 * its execute and idle times in milliseconds.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.model.task.QueueTask
import com.ixvebex.android.godson.model.enums.AppErrorCode

interface QueueManagerListener {

    fun shouldStartTask(task: QueueTask): Boolean

    fun onTaskStart(task: QueueTask)

    fun onProgress(task: QueueTask, progress: Double, timeConsumed: Long)

    fun onTaskRetry(task: QueueTask, error: AppErrorCode, retryTimes: Int)

    fun onTaskSuccess(task: QueueTask)

    fun onTaskFailed(task: QueueTask, error: AppErrorCode)

    fun onTaskCancelled(task: QueueTask)

    fun reportExecuteTime(lastTask: QueueTask, millisecondSpent: Long)

    fun reportIdleTime(nextTask: QueueTask, millisecondSpent: Long)

}
