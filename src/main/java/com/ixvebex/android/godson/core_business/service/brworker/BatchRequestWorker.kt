/*
 * Groups work items into per-key queues and sends them in batches of up to 50 through the
 * subclass's doRequest, one batch per cycle on a single scheduler thread. Each cycle, prepareData
 * first checks for a failed batch saved with setRetryData; otherwise it takes items from the next
 * queue in turn. Failed batches are either retried after a doubling delay or passed to
 * handleErrorTerminal. start must run before anything is processed, and stop empties the queues
 * and rejects further work until start is called again.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.model.enums.AppErrorCode
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

abstract class BatchRequestWorker<T : BatchRequestWorker.WorkInputData> {
    companion object {
        private const val TAG = "BatchRequestWorker"
        private const val BATCH_MAX_COUNT = 50
        private const val RETRY_MIN_INTERVAL = 1000L
        private const val RETRY_MAX_INTERVAL = 5000L
    }

    /**
     * Items are grouped by commonQueueKey and batched only with items that share the same key.
     * Keys are never removed, so a queue stays in the rotation even after it empties.
     */
    val queueMap: MutableMap<String, LinkedBlockingQueue<T>> = ConcurrentHashMap()
    private var scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var stop = false
    private var requestSerialNumber = 0L
    private var retryInterval = RETRY_MIN_INTERVAL
    /**
     * Holds at most one failed batch. A new setRetryData call overwrites it.
     */
    private var retryData: RetryData<T>? = null
    private var queueMapLock = Object()
    /**
     * Counts attempts within one run of failures. It returns to 0 after a terminal failure or
     * after the first cycle with no pending retry.
     */
    var retriedTimes = 0
        private set

    class RetryData<T>(val requestData: RequestData<T>, val lastError: AppErrorCode)

    open class WorkedResult

    abstract class WorkInputData(val missionId: String) {
        abstract fun commonQueueKey(): String
    }

    open class RequestData<T>(val list: List<T>) {
        override fun toString(): String {
            return "RequestData(listSize=${list.size})"
        }
    }

    fun work(inputData: T): Boolean {
        if (stop)
            return false

        // The lookup skips the lock when the queue already exists. The second check inside the
        // lock keeps two threads from each creating a queue for the same new key.
        return queueMap[inputData.commonQueueKey()]?.add(inputData)
            ?: synchronized(queueMapLock) {
                (queueMap[inputData.commonQueueKey()] ?: LinkedBlockingQueue<T>().also {
                    queueMap[inputData.commonQueueKey()] = it
                }).add(inputData)
            }
    }

    abstract fun getWorkerName(): String
    abstract fun shouldRetry(error: AppErrorCode): Boolean
    /**
     * A failed batch is retried only if this call, or code it triggers, calls setRetryData before
     * the next cycle.
     */
    abstract suspend fun doRequest(batchData: RequestData<T>)
    abstract fun constructRequestData(list: List<T>): RequestData<T>?
    abstract suspend fun handleErrorTerminal(failedBatchData: RequestData<T>, error: AppErrorCode)

    fun start() {
        stop = false
        // A shut-down executor cannot accept tasks, so start after stop needs a new one.
        if (scheduler.isShutdown)
            scheduler = Executors.newSingleThreadScheduledExecutor()
        thread(start = true) {
            scheduler.scheduleWithFixedDelay({ doBatchWork() }, 1, 1, TimeUnit.MILLISECONDS)
        }
    }

    fun stop() {
        stop = true
        synchronized(queueMapLock) {
            queueMap.values.forEach {
                it.clear()
            }
        }
        scheduler.shutdown()
    }

    fun setRetryData(retryData: RequestData<T>, error: AppErrorCode) {
        this.retryData = RetryData(retryData, error)
    }

    private fun getNextRetryInterval(): Long {
        // Intervals go 1000, 2000, 4000, then stay at 5000.
        return (retryInterval * 2).coerceAtMost(RETRY_MAX_INTERVAL)
    }

    /**
     * Counts each attempt. A retryable error waits the current interval and hands the batch back
     * once (a new failure sets it again). Otherwise the batch goes to handleErrorTerminal and all
     * retry state is reset; so is it on the first call after a retry succeeded.
     */
    suspend fun retryDate(): RequestData<T>? {
        retryData?.run {
            retriedTimes++
            if (shouldRetry(lastError)) {
                GL.e(TAG, "${getWorkerName()}: [💪retry in $retryInterval ms] batch work failed error:$lastError batchData:${requestData}.")
                delay(retryInterval)
                retryInterval = getNextRetryInterval()
                retryData = null
                return requestData
            } else {
                GL.e(TAG, "${getWorkerName()}: [❌TERMINATED] batch work Confirm upload failed error:${lastError} batchData:${requestData}.")
                handleErrorTerminal(requestData, lastError)
            }
        }
        retryInterval = RETRY_MIN_INTERVAL
        retriedTimes = 0
        retryData = null
        return null
    }

    open suspend fun prepareData(): RequestData<T>? {
        retryDate()?.let { return it }
        return getNextAlbumIdOfQueueToProcess()?.let { albumId ->
            queueMap[albumId]?.let { queue ->
                mutableListOf<T>().let {
                    // poll does not block. The batch ends at 50 items or when the queue is empty,
                    // and an empty batch yields null so doRequest is skipped.
                    while (it.size < BATCH_MAX_COUNT) {
                        queue.poll()?.let { uploadInput ->
                            it.add(uploadInput)
                        } ?: break
                    }
                    if (it.size == 0)
                        null
                    else {
                        constructRequestData(it)
                    }
                }
            }
        }
    }

    fun getNextAlbumIdOfQueueToProcess(): String? {
        if (queueMap.size == 0)
            return null

        // This turns the queues into a round robin. For example, with 3 keys and serial 7, index
        // is 1, which picks the second key in iteration order. An empty queue simply uses up its
        // turn.
        val index = requestSerialNumber++ % queueMap.size
        var queueUnderProcess: String? = null
        var i = 0L
        queueMap.keys.forEach {
            if (i++ == index) {
                queueUnderProcess = it
                return@forEach
            }
        }
        if (queueUnderProcess == null) {
            GL.e(TAG, "can't get a valid queue with RQSNumber:$requestSerialNumber, index:$index, size:${queueMap.size}")
        }
        return queueUnderProcess
    }

    private fun doBatchWork() {
        try {
            // runBlocking holds the scheduler thread until doRequest returns, so batches never
            // overlap. The catch matters because a periodic task that throws is not run again.
            runBlocking {
                val batchData = prepareData() ?: return@runBlocking
                doRequest(batchData)
            }
        } catch (e: Exception) {
            GL.e(TAG, "doBatchWork() failed with exception.", e)
        }
    }
}
