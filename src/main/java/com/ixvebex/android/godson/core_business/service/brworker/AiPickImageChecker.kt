/*
 * Groups queued image missions into batches by capture time, runs the model on each closed batch
 * and tells the listener which missions may be uploaded. prepareData polls the album queue. An
 * image joins the newest open batch when its captureDate lies within 1000 of the previous image's;
 * otherwise that batch is closed into the request and a new one is opened. Each polled image
 * restarts a 10 s timer, and once it fires, the next call with an empty queue closes the last open
 * batch. doRequest sends the image paths to Model.predict, and handleResult turns the scores into
 * upload flags.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import android.content.Context
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.data.AiPickBatchObject
import com.ixvebex.android.godson.core_business.data.AiPickBatchStatusEnum
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.example.ai_select_triage.Model
import java.util.Timer
import java.util.TimerTask
import kotlin.math.floor

/**
 * 图片筛选Worker
 */
class AiPickImageChecker(val context: Context, @Suppress("MemberVisibilityCanBePrivate") val listener: AiPickImageCheckerListener) : BatchRequestWorker<AiPickImageChecker.AiPickImageCheckerInputData>() {
    companion object {
        private const val TAG = "AiPickImageChecker"
        private const val MAX_RETRY_TIMES = 3
        private const val AI_PICK_PERCENT = 60
        private const val AI_PICK_MAX_UPLOAD_ALL_COUNT = 2
        private const val AI_PICK_DELAY_TIMES = 1000
        private const val AI_PICK_TIMER_MAX_TIMES = 10 * 1000L
    }

    class AiPickImageCheckerInputData(missionId: String, val albumId: Long, val key: String, val sourceImage: String, val captureDate: String?) : WorkInputData(missionId) {
        override fun commonQueueKey(): String = albumId.toString()
        override fun toString(): String {
            return "AiPickImageCheckerInputData(albumId=$albumId, key='$key', sourceImage='$sourceImage', captureDate=$captureDate)"
        }
    }

    class AiPickResult(val missionId: String, val key: String, val isCanUpload: Boolean) : WorkedResult() {
        override fun toString(): String {
            return "AiPickResult(missionId='$missionId', key='$key', isCanUpload=$isCanUpload)"
        }
    }

    class AiPickResultErrorResult(val missionId: String, val key: String) : WorkedResult()

    //////////////////////////////////////////////////////////////////
    class AiPickImageCheckerRequestData(list: List<AiPickImageCheckerInputData>) : RequestData<AiPickImageCheckerInputData>(list) {
        override fun toString(): String {
            return "AiPickImageCheckerRequestData(list=$list)"
        }
    }
    //////////////////////////////////////////////////////////////////

    private var closeWaitingPickBatch: Boolean = false
    /**
     * Batches are keyed 0, 1, 2 in creation order, and entries are only ever added, so key size -
     * 1 is always the newest batch. PENDING_ADD marks a batch still taking images, and
     * PADDING_DETAIL marks one already put into a request.
     */
    private var aiPickProcessingBatch: MutableMap<Long, AiPickBatchObject> = mutableMapOf()
    /**
     * Holds the captureDate of the last image placed in a batch; the timer sets it back to 0.
     */
    private var timePointer = 0L
    private var recordTimer: Timer? = null

    /**
     * Cancels the previous timer and starts a new one, so the flag is set only after 10 s pass
     * with no image polled. The flag is written from the timer's own thread.
     */
    fun recordANewObject() {
        closeWaitingPickBatch = false
        recordTimer?.cancel()
        recordTimer = Timer()
        recordTimer?.schedule(object : TimerTask() {
            override fun run() {
                timePointer = 0
                closeWaitingPickBatch = true
                GL.e(TAG, "🅿️🅿️🅿️")
            }
        }, AI_PICK_TIMER_MAX_TIMES)
    }

///////////////////////////////////////////////////////////////////////////
// 上下文常量
///////////////////////////////////////////////////////////////////////////

    override fun getWorkerName(): String = TAG

///////////////////////////////////////////////////////////////////////////
// 处理方法
///////////////////////////////////////////////////////////////////////////

    override fun shouldRetry(error: AppErrorCode): Boolean {
        // The error code is ignored; retries continue while retriedTimes is at most 3.
        return retriedTimes <= MAX_RETRY_TIMES
    }

    override suspend fun prepareData(): RequestData<AiPickImageCheckerInputData>? {
        // A request returned by retryDate() is handed out before any new queue data is read.
        val currentEmptyData = retryDate()
        if (currentEmptyData != null) {
            return currentEmptyData
        }
        val key = getNextAlbumIdOfQueueToProcess()
        if (key == null) {
            return null
        } else {
            val targetQueue = queueMap[key]
            if (targetQueue == null) {
                return null
            }
            val resultList = mutableListOf<AiPickImageCheckerInputData>()

            // 尝试取图片数据。
            if (targetQueue.size == 0 && closeWaitingPickBatch) {
                // 强制结束批次。后续的任务放进来。
                if (aiPickProcessingBatch.size > 0 && aiPickProcessingBatch[aiPickProcessingBatch.size.toLong() - 1]!!.status == AiPickBatchStatusEnum.PENDING_ADD) {
                    // Reached only when the queue is empty and the timer has fired. If the newest
                    // batch is still open, it is marked sent and its missions form this request,
                    // however few they are.
                    aiPickProcessingBatch[aiPickProcessingBatch.size.toLong() - 1]!!.status = AiPickBatchStatusEnum.PADDING_DETAIL
                    for (each in aiPickProcessingBatch[aiPickProcessingBatch.size.toLong() - 1]!!.missions) {
                        resultList.add(each)
                    }
                }
            }
            while (targetQueue.size > 0) {
                val dataObject = targetQueue.poll() ?: break
                // 给每个数据打上时间戳，在1s内提交的图片可以一个批次判断
                recordANewObject()
                // Images with no captureDate join no batch; their missions are told the pick failed.
                if (dataObject.captureDate != null) {
                    // Example: timePointer 5000 and captureDate 5800 give -800, which is inside
                    // -1000..1000, so the image joins the open batch and timePointer moves to
                    // 5800. The next image is compared with 5800, so one batch can span more than
                    // 1 s.
                    if (timePointer - dataObject.captureDate.toLong() in (-1 * AI_PICK_DELAY_TIMES)..AI_PICK_DELAY_TIMES && aiPickProcessingBatch[aiPickProcessingBatch.size.toLong() - 1]!!.status == AiPickBatchStatusEnum.PENDING_ADD) {
                        timePointer = dataObject.captureDate.toLong()
                        aiPickProcessingBatch[aiPickProcessingBatch.size.toLong() - 1]!!.missions.add(dataObject)
                    } else {
                        timePointer = dataObject.captureDate.toLong()

                        // Out of range: the open batch is closed into the request, and a new batch
                        // holding only this image is opened under the next index. For example, an
                        // image at 7000 after one at 5800 (difference -1200) takes this path.
                        if (aiPickProcessingBatch.size > 0 && aiPickProcessingBatch[aiPickProcessingBatch.size.toLong() - 1]!!.status == AiPickBatchStatusEnum.PENDING_ADD) {
                            // 发送请求ai pick的结果
                            aiPickProcessingBatch[aiPickProcessingBatch.size.toLong() - 1]!!.status = AiPickBatchStatusEnum.PADDING_DETAIL
                            for (each in aiPickProcessingBatch[aiPickProcessingBatch.size.toLong() - 1]!!.missions) {
                                resultList.add(each)
                            }
                        }

                        // 保存到任务等待
                        aiPickProcessingBatch[aiPickProcessingBatch.size.toLong()] = AiPickBatchObject(aiPickProcessingBatch.size.toLong(), hashSetOf(dataObject), AiPickBatchStatusEnum.PENDING_ADD)
                    }
                } else {
                    listener.onAiPickImageCheckerBatchWorkFailedWithError(listOf(AiPickResultErrorResult(dataObject.missionId, dataObject.key)), AppErrorCode.AI_PICK_MODEL_PREDICT_FAILED)
                }
            }
            // Returns null when no batch closed during this call; images in the still-open batch
            // wait for a later call.
            return if (resultList.size > 0) {
                constructRequestData(resultList)
            } else null
        }
    }

    override fun constructRequestData(list: List<AiPickImageCheckerInputData>): RequestData<AiPickImageCheckerInputData> {
        return AiPickImageCheckerRequestData(list)
    }

    override suspend fun doRequest(batchData: RequestData<AiPickImageCheckerInputData>) {
        // 调用ai pick
        val inputFiles = ArrayList<String>()
        // The cast holds for requests built by constructRequestData. Paths are listed in the same
        // order as batchData.list, which handleResult relies on.
        for (each in (batchData as AiPickImageCheckerRequestData).list) {
            inputFiles.add(each.sourceImage)
        }

        try {
            // 执行 ai pick
            val model = Model.getSingleton(context, "aar.bin")
            val results = model.predict(inputFiles)

            // 判断 ai result
            handleResult(batchData.list, results)
        } catch (e: Exception) {
            val failedList = ArrayList<AiPickResultErrorResult>()
            for (dataObject in batchData.list) {
                failedList.add(AiPickResultErrorResult(dataObject.missionId, dataObject.key))
            }
            listener.onAiPickImageCheckerBatchWorkFailedWithError(failedList, AppErrorCode.AI_PICK_MODEL_PREDICT_FAILED)
        }
    }

    override suspend fun handleErrorTerminal(failedBatchData: RequestData<AiPickImageCheckerInputData>, error: AppErrorCode) {
        // 通知失败结果
        val failedList = ArrayList<AiPickResultErrorResult>()
        // Every input of the finally failed batch is reported with the error passed in, not with a
        // fixed code.
        for (dataObject in failedBatchData.list) {
            failedList.add(AiPickResultErrorResult(dataObject.missionId, dataObject.key))
        }
        Thread.yield()
        listener.onAiPickImageCheckerBatchWorkFailedWithError(failedList, error)
    }

    /**
     * 在这里转成对应的结果(通知到导出那些是需要上传的任务，那些是不需要上传的任务)
     */
    private fun handleResult(inputs: List<AiPickImageCheckerInputData>, results: IntArray) {
        // Batches of at most 2 images use threshold 0; larger ones use floor(n * 60 / 100). For
        // example, 5 results give floor(3.0) = 3, and 10 results give 6.
        val percent = if (results.size <= AI_PICK_MAX_UPLOAD_ALL_COUNT) 0 else floor(results.size * AI_PICK_PERCENT / 100.0).toInt()
        var i = 0
        val result = ArrayList<AiPickResult>()
        // Scores are paired with inputs by position, so results[i] must belong to inputs[i]. A
        // score equal to the threshold counts as uploadable.
        for (result2: Int in results) {
            when {
                result2 >= percent -> {
                    result.add(AiPickResult(inputs[i].missionId, inputs[i].key, true))
                }
                else -> {
                    result.add(AiPickResult(inputs[i].missionId, inputs[i].key, false))
                }
            }
            ++i
        }
        listener.onAiPickImageCheckerBatchWorkSuccess(result)
    }
}
