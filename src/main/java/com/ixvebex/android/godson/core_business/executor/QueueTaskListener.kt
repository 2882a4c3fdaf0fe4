/*
 * Callbacks an executor uses to tell its queue about one task: start, success, busy retry, failure
 * with or without retry, progress with time consumed, and cancelling the next task.
 */
package com.ixvebex.android.godson.core_business.executor

import com.ixvebex.android.godson.core_business.model.task.QueueTask
import com.ixvebex.android.godson.model.enums.AppErrorCode

interface QueueTaskListener<T : QueueTask> {
    fun onTaskStart(task: T)

    fun busyRetry(task: T)

    fun executeSuccess(task: T)

    fun executeFailed(task: T, error: AppErrorCode)

    fun executeFailedWithRetry(task: T, error: AppErrorCode)

    fun onTaskProgressUpdate(task: T, progress: Double, timeConsumed: Long)

    fun cancelNextTask(task: T)
}
