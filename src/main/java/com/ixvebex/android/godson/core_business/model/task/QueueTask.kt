/*
 * Holds a queued task's id, type, retry count and timing stamps, shared by the task subclasses.
 * Callers stamp the time when the task is queued, when it begins and when it ends, and
 * executingTime reads the begin and end stamps. Retries work as a pair: shouldRetry compares the
 * count against the limit, and increaseRetryTimes raises the count. clearResults is an empty hook
 * that subclasses override to drop their results.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.manager.TaskType

/**
 * queue mission.
 * this mission is executed in a queue.
 */
open class QueueTask(
    val missionId: String,
    val type: TaskType,
    private val maxRetryTimes: Int = 0,
) {
    companion object {
        const val TAG = "QueueTask"
    }

    var retriedTimes: Int = 0
        private set

    /**
     * this variable is actually the queued timestamp.
     */
    protected var inQueueTimeStamp: Long? = null

    protected open var executeBeginTimeStamp: Long? = null
    protected var executeEndTimeStamp: Long? = null

    var alreadyReportTimeout: Boolean = false

    /**
     * With the default limit of 0 this is always false; with a limit of 2 it is true after 0 or 1
     * increments and false after 2.
     */
    fun shouldRetry(): Boolean = retriedTimes < maxRetryTimes

    fun increaseRetryTimes() {
        retriedTimes++
    }

    fun updateInQueueTimeStamp() {
        inQueueTimeStamp = System.currentTimeMillis()
    }

    fun updateExecuteBeginTimeStamp() {
        executeBeginTimeStamp = System.currentTimeMillis()
    }

    /**
     * @return executing time in ms.
     */
    val executingTime: Long get() {
        val beginTimeStamp = executeBeginTimeStamp
        // Reading the duration before the begin stamp is set logs a stack trace and yields 0
        // rather than failing.
        if(beginTimeStamp == null) {
            GL.e(TAG, "Get getExecutingTime before executeBeginTimeStamp set.", Throwable())
            return 0
        }
        val endTimeStamp = executeEndTimeStamp
        // While the task is still running, the duration runs up to now; for example, a begin of
        // 1000 and a current time of 1500 give 500.
        if (endTimeStamp == null)
            return (System.currentTimeMillis() - beginTimeStamp)
        return endTimeStamp - beginTimeStamp
    }

    fun updateExecuteEndTimeStamp() {
        executeEndTimeStamp = System.currentTimeMillis()
    }

    override fun toString(): String =
        "QueueTask (missionId:$missionId, inQueueTimestamp:$inQueueTimeStamp)"

    open fun clearResults() {
    }
}
