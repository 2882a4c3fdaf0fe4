/*
 * Runs queued tasks one at a time on a single worker thread. Tasks wait in an ordered list, keyed
 * by missionId in a parallel set, and move into an executing map when taken. The subclass supplies
 * the executor. Its QueueTaskListener callbacks remove the task from the executing map and forward
 * the outcome to the QueueManagerListener. Retried tasks are put back at the head of the list. An
 * optional scheduled checker reports, once per task, any task running longer than reportTimeout.
 * start() must run before anything executes, and stop() ends both the checker and the worker loop.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.executor.QueueTaskListener
import com.ixvebex.android.godson.core_business.model.task.QueueTask
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * 任务执行队列
 * @property listener QueueManagerListener
 * @property reportTimeout Long
 * @property minIntervalBetweenTask Long
 * @property retryInterval Long
 * @property executor QueueTaskExecutor<T>?
 * @property timeRecord Long
 * @property waitingTaskQueue MutableList<T>
 * @property executingTaskKeyMap MutableMap<String, T>
 * @property stop Boolean
 * @property timeoutCheckerInterval Long
 * @property idleSleepTime Long
 */
abstract class UniqueTaskQueueManager<T : QueueTask>(
    protected val listener: QueueManagerListener,
    val reportTimeout: Long = 120000L,
    val minIntervalBetweenTask: Long = 0,
    protected val retryInterval: Long = TaskPreferences.taskRetryMinInterval
) : QueueTaskListener<T> {

    companion object {
        const val TAG = "UniqueTaskQueueManager"
    }

    /**
     * Set by startExecutor; the worker thread keeps its own local reference to the same executor.
     */
    private var executor: QueueTaskExecutor<T>? = null
    /**
     * Timestamp of the last task start or end, used only in DEBUG_MODE; zero means no reference
     * point yet.
     */
    private var timeRecord: Long = 0
    private val timeRecordLock = Any()

    /**
     * Index 0 is the next task to run; retries and top-priority tasks are inserted there.
     */
    private var waitingTaskQueue: MutableList<T> = mutableListOf()
    /**
     * Holds the missionIds of waiting tasks so duplicate checks and counts avoid scanning the
     * list.
     */
    private var waitingTaskKeySet: MutableSet<String> = LinkedHashSet()
    /**
     * Tasks from the moment getNextTask takes them until a success, failure, cancel or requeue
     * removes them.
     */
    private var executingTaskKeyMap: MutableMap<String, T> = LinkedHashMap()

    /**
     * Guards the waiting list, the key set and the executing map together, so they change as one
     * step.
     */
    private val writeLock = Any()
    /**
     * Volatile so the worker thread sees stopExecutor's write; it starts true so nothing runs
     * before start().
     */
    @Volatile
    private var stop = true

    /**
     * Single-threaded and shut down by stop(), so a later start() gets RejectedExecutionException
     * when scheduling, which is caught and logged.
     */
    private var taskTimeoutChecker: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()

    /**
     * 多长时间检测一次队列的超时情况
     */
    protected var timeoutCheckerInterval = 50L

    /**
     * 当线程空闲后,线程睡眠的时间
     */
    protected var idleSleepTime = 1000L

    open fun start() {
        startExecutor()
        checkTimeoutTaskPeriodically()
    }

    private fun checkTimeoutTaskPeriodically() {

        // With reporting disabled, no checker is scheduled at all.
        if (!TaskPreferences.reportTimeoutTask) {
            return
        }

        try {
            // 检测长时间运行的任务
            taskTimeoutChecker.scheduleWithFixedDelay({
                // 任务运行太多的时候,概率比较小,不去计算队列中的耗时了
                if (executingTaskKeyMap.size > 1000) {
                    return@scheduleWithFixedDelay
                }
                // Iterates a copy taken under the lock, so callbacks removing tasks cannot disturb
                // the loop.
                for (e in synchronized(writeLock) { executingTaskKeyMap.toMap() }) {
                    // 如果任务已经被报告过,则不再进行报告到服务器
                    if (e.value.alreadyReportTimeout) {
                        continue
                    }
                    val timeSpent = e.value.executingTime
                    // With the default 120000 ms, a task executing for 130000 ms is reported once;
                    // the flag set below makes later checks skip it.
                    if (timeSpent > reportTimeout) {
                        // 状态标记为已经上报,不需要再做处理
                        e.value.alreadyReportTimeout = true
                        // 上报到服务器
                        LogConfig.reportNow(
                            UMengEventEnum.TASK_TIMEOUT,
                            mapOf("timeSpent" to timeSpent.toString(), "gate" to "$reportTimeout", "task" to e.value.javaClass.simpleName, "mission" to e.value.missionId)
                        )
                    }
                }
            }, 0, timeoutCheckerInterval, TimeUnit.MILLISECONDS)
        } catch (rejectedExecutionException: RejectedExecutionException) {
            GL.e(TAG, "task reject.", rejectedExecutionException)
        }
    }

    protected fun startExecutor() {
        // Cleared before the thread starts so the loop condition is true on its first check.
        stop = false
        val taskExecutor = createExecutor()
        executor = taskExecutor
        // Non-daemon thread with priority 9; it keeps the process alive until stop is set.
        thread(start = true, isDaemon = false, priority = Thread.MAX_PRIORITY - 1) {
            while (!stop) {
                val nextTask = getNextTask()
                if (nextTask == null) {
                    // A task queued while the thread sleeps can wait up to idleSleepTime (1000 ms
                    // by default) before it is picked up.
                    Thread.sleep(idleSleepTime)
                    continue
                }

                // 外部条件判断,如果尚不能执行,那就取消任务,不再继续执行
                if (!listener.shouldStartTask(nextTask)) {
                    // getNextTask already put the task in the executing map; cancelling removes it
                    // and tells the listener.
                    cancelNextTask(nextTask)
                    continue
                }

                val startTime = System.currentTimeMillis()
                executeNextTask(taskExecutor, nextTask)
                val costTime = System.currentTimeMillis() - startTime
                // Example: with minIntervalBetweenTask 500 and a task returning after 200 ms, the
                // thread sleeps 300 ms before taking the next task.
                if (minIntervalBetweenTask > 0 && costTime < minIntervalBetweenTask) {
                    try {
                        Thread.sleep(minIntervalBetweenTask - costTime)
                    } catch (e: InterruptedException) {
                        GL.e(TAG, "Sleep for minIntervalBetweenTask($minIntervalBetweenTask) interrupted!", e)
                    }
                }
            }
        }
    }

    fun stop() {
        // The checker is stopped immediately; the worker ends only after its current iteration.
        taskTimeoutChecker.shutdownNow()
        stopExecutor()
    }

    /**
     * Counts both waiting and executing tasks.
     */
    val isEmpty get() = countAllTaskInQueue() == 0

    /**
     * 统计队列统计,打印出来当前队列中有多少在运行,多少在等待
     * @return String
     */
    val statistics: String get() {
        // With 3 waiting and 1 executing this gives "[ 3 / 4 执行中(1) ]".
        return ("[ ${countWaitingTaskInQueue()} / ${countAllTaskInQueue()} 执行中(${countExecutingTaskInQueue()}) ]")
    }

    protected abstract fun createExecutor(): QueueTaskExecutor<T>

    protected fun stopExecutor() {
        stop = true
    }

    /**
     * After a reset, the next beforeExecute records a new start point instead of reporting idle
     * time.
     */
    fun resetTimeRecord() {
        synchronized(timeRecordLock) {
            timeRecord = 0
        }
    }

    protected open fun beforeExecute(task: T) {
        if (TaskPreferences.DEBUG_MODE) {
            val current = System.currentTimeMillis()
            synchronized(timeRecordLock) {
                if (timeRecord != 0L) {
                    // Idle time is the gap since the last start or end. Example: afterExecute at
                    // 1000 and this start at 1300 reports 300, then timeRecord becomes 1300.
                    listener.reportIdleTime(task, (current - timeRecord).also {
                        timeRecord = current
                    })
                } else {
                    timeRecord = current
                }
            }
        }

        onTaskStart(task)
        GL.v(TAG, "Task(missionId:${task.missionId}), type:${task.javaClass.simpleName} START")
    }

    protected open fun afterExecute(task: T) {
        if (TaskPreferences.DEBUG_MODE) {
            synchronized(timeRecordLock) {
                val current = System.currentTimeMillis()
                // timeRecord was set to the start time in beforeExecute, so this is the time spent
                // in executeNextTask.
                val consume = current - timeRecord
                listener.reportExecuteTime(task, consume)
                timeRecord = current
            }
        }
        GL.v(TAG, "Task(missionId:${task.missionId}) , type:${task.javaClass.simpleName} END")
    }

    override fun executeFailed(task: T, error: AppErrorCode) {
        // Removing the key lets the same missionId be queued again; the listener is notified only
        // after removal.
        task.updateExecuteEndTimeStamp()
        synchronized(writeLock) {
            executingTaskKeyMap.remove(task.missionId)
        }
        listener.onTaskFailed(task, error)
    }

    override fun executeSuccess(task: T) {
        task.updateExecuteEndTimeStamp()
        synchronized(writeLock) {
            executingTaskKeyMap.remove(task.missionId)
        }
        listener.onTaskSuccess(task)
    }

    /**
     * 取消正在执行的任务
     * @param task T
     */
    override fun cancelNextTask(task: T) {
        synchronized(writeLock) {
            executingTaskKeyMap.remove(task.missionId)
        }
        listener.onTaskCancelled(task)
    }

    /**
     * 任务正在执行后,忙检测需要重试
     * @param task T
     */
    override fun busyRetry(task: T) {
        sleepForRetryInterval()
        requeueATask(task)
    }

    override fun onTaskStart(task: T) {
        listener.onTaskStart(task)
    }

    override fun onTaskProgressUpdate(task: T, progress: Double, timeConsumed: Long) {
        listener.onProgress(task, progress, timeConsumed)
    }

    override fun executeFailedWithRetry(task: T, error: AppErrorCode) {
        // A retry increments the count and clears results before requeueing at the head; once
        // shouldRetry is false, the task ends as a normal failure.
        if (task.shouldRetry()) {
            sleepForRetryInterval()
            task.increaseRetryTimes()
            task.clearResults()
            requeueATask(task)
        } else {
            executeFailed(task, error)
        }
    }

    private fun sleepForRetryInterval() {
        // Zero disables the wait; an interrupted sleep is logged and the requeue still happens.
        if (retryInterval != 0L) {
            try {
                Thread.sleep(retryInterval)
            } catch (e: InterruptedException) {
                GL.w(TAG, "Sleep interrupted on executeFailedWithRetry().")
            }
        }
    }

    private fun requeueATask(task: T): QueueATaskResult {
        synchronized(writeLock) {
            // Must come first, or queueATask would see the executing key and return TASK_EXIST;
            // both steps share one lock, so there is no gap.
            executingTaskKeyMap.remove(task.missionId)
            return queueATask(task, true)
        }
    }

    /**
     * 插入任务到后面执行
     * @param task T
     */
    open fun queueATask(task: T): QueueATaskResult {
        return queueATask(task, false)
    }

    /**
     * 支持重新执行
     * @param task T
     * @param topPriority Boolean
     */
    open fun queueATask(task: T, topPriority: Boolean): QueueATaskResult {
        synchronized(writeLock) {
            if (waitingTaskKeySet.contains(task.missionId)) {
                if (!topPriority) {
                    return QueueATaskResult.TASK_EXIST
                }
                removeTaskFromQueue(task.missionId)
            }

            // 如果任务已经执行了,那么不会再重新加入到队列中
            if (executingTaskKeyMap.containsKey(task.missionId)) {
                return QueueATaskResult.TASK_EXIST
            }

            task.updateInQueueTimeStamp()

            waitingTaskKeySet.add(task.missionId)
            if (topPriority) {
                waitingTaskQueue.add(0, task)
            } else {
                waitingTaskQueue.add(task)
            }
        }

        return QueueATaskResult.QUEUE_TASK_SUCCESS
    }

    /**
     * @param missionId String
     * @return Boolean
     */
    open fun bringTaskForMissionToTopIfExist(missionId: String): Boolean {
        synchronized(writeLock) {
            if (waitingTaskKeySet.contains(missionId)) {
                removeTaskFromQueue(missionId)?.let {
                    waitingTaskQueue.add(0, it)
                    return true
                }
            }
        }
        return false
    }

    // -------------- 队列操作方法 start ------------------

    /**
     * 清理所有的等待任务
     */
    fun cancelAllTaskInQueue() {
        // The executing map is cleared too, so running tasks stop being counted, and their later
        // removals find nothing.
        synchronized(writeLock) {
            waitingTaskQueue.clear()
            waitingTaskKeySet.clear()
            executingTaskKeyMap.clear()
        }
    }

    /**
     * 队列中所有的任务都统计.
     * 包括执行中的和等待中的.所有Queue中存在的都统计
     * @return Int
     */
    fun countAllTaskInQueue() = waitingTaskKeySet.size + executingTaskKeyMap.size

    /**
     * 只统计有多少任务正在被执行.
     * @return Int
     */
    fun countExecutingTaskInQueue() = executingTaskKeyMap.size

    /**
     * 等待中的任务数量.
     * 这些任务要么就要开始执行,要么就要被从队列中移除.
     * @return Int
     */
    fun countWaitingTaskInQueue() = waitingTaskKeySet.size

    // -------------- 队列操作方法 end ------------------

    private fun getNextTask(): T? {
        synchronized(writeLock) {
            if (waitingTaskQueue.size <= 0) {
                return null
            }
            // 先从队列中删除,以便真正执行时,如果是相同missionId的同一个任务可以在队列中重新加入
            val nextTask = waitingTaskQueue.removeAt(0)
            waitingTaskKeySet.remove(nextTask.missionId)

            nextTask.updateExecuteBeginTimeStamp()

            // Registered before the lock is released, so queueATask rejects the same missionId
            // while the task runs.
            executingTaskKeyMap[nextTask.missionId] = nextTask
            return nextTask
        }

    }

    /**
     * Always brackets the call with beforeExecute and afterExecute, so DEBUG_MODE timing and start
     * or end logs happen even when execute throws.
     */
    protected open fun executeNextTask(taskExecutor: QueueTaskExecutor<T>, nextTask: T) {

        beforeExecute(nextTask)

        // An exception is logged and the task is cancelled, and afterExecute still runs;
        // otherwise removal from executingTaskKeyMap is left to the executor's callbacks.
        try {
            taskExecutor.execute(nextTask)
        } catch (e: Exception) {
            GL.e(TAG, "Task executing!!! failed with exception throw.", e)
            cancelNextTask(nextTask)
        }

        afterExecute(nextTask)

    }

    /**
     * Scans the list for the first task with this missionId and removes it with its key; returns
     * null if the key is not in the set.
     */
    private fun removeTaskFromQueue(missionId: String): T? {
        synchronized(writeLock) {
            // 如果队列中存在的话,那么删除后在重新加入到队列中
            if (waitingTaskKeySet.contains(missionId)) {

                // todo - 优化点,此处在队列较大的时候效率较低.后面要改进

                for (task in waitingTaskQueue) {
                    if (task.missionId == missionId) {
                        if (waitingTaskQueue.remove(task)) {
                            waitingTaskKeySet.remove(missionId)
                            return task
                        }
                    }
                }
                return null
            }
        }
        return null
    }
}
