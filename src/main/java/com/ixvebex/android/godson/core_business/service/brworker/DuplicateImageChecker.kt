/*
 * Checks batches of images against a server for duplicates, grouped by album. doRequest serializes
 * each entry's filename and key to JSON and sends them under one album id, with a 15 s timeout. A
 * successful response goes to handleResult, which reports a per-image duplicate status through the
 * listener. Any failure is passed to setRetryData with an error code. shouldRetry and
 * handleErrorTerminal decide whether to retry, and what to report when retrying stops.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.data.ServerRepeatInfo
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

class DuplicateImageChecker(
    val listener: DuplicateImageCheckerListener
) : BatchRequestWorker<DuplicateImageChecker.DuplicateCheckInputData>() {

    companion object {
        private const val TAG = "DuplicateImageChecker"

        //请求超时, 15s
        private const val REMOTE_REQUEST_TIMEOUT = 15 * 1000L
        //最大重试次数
        private const val MAX_RETRY_TIMES = 10
    }


    /**
     * One image to check; commonQueueKey returns the album id as text, so album 42 gives "42".
     */
    class DuplicateCheckInputData(
        missionId: String,
        val albumId: Long,
        val filename: String,
        val key: String
    ) : WorkInputData(missionId) {
        override fun commonQueueKey(): String {
            return albumId.toString()
        }
    }

    class DuplicateCheckRequestData(
        val albumId: Long,
        list: List<DuplicateCheckInputData>
    ) : RequestData<DuplicateCheckInputData>(list)


    /**
     * duplicateImageUrl is only filled for CHECKED_DUPLICATED results and is null otherwise.
     */
    class CheckedResult(
        val missionId: String,
        val filename: String,
        val key: String,
        val albumId: Long,
        val result: DuplicateCheckStatus,
        val duplicateImageUrl: String?
    ) : WorkedResult()

    /**
     * One client per checker instance, reused for every batch it sends.
     */
    internal val httpClient : HTTPRequest = HTTPRequest()


    /**
     * The whole batch is sent under the first entry's album id; an empty list yields null instead
     * of request data.
     */
    override fun constructRequestData(list: List<DuplicateCheckInputData>): RequestData<DuplicateCheckInputData>? {
        return if(list.isNotEmpty()) {
            val first = list.first()
            DuplicateCheckRequestData(
                first.albumId,
                list
            )
        } else {
            null
        }
    }

    private class ImageFilenameInfo(val fileName: String, val key: String)

    /**
     * 发起服务器请求
     */
    override suspend fun doRequest(batchData: RequestData<DuplicateCheckInputData>) {
        val imagesToCheck = mutableListOf<ImageFilenameInfo>()
        batchData.list.forEach { daughterWork ->
            imagesToCheck.add(
                ImageFilenameInfo(
                    daughterWork.filename,
                    daughterWork.key
                )
            )
        }
        /**
         * Gson writes the private class's fields by name, so the body is an array like
         * [{"fileName":"a.jpg","key":"k1"}].
         */
        val requestBodyString = Gson().toJson(imagesToCheck)
        /**
         * Stays BUSINESS_SUCCESS only if no check below sets a failure code; it decides whether
         * the batch goes to setRetryData.
         */
        var errorCode: AppErrorCode = AppErrorCode.BUSINESS_SUCCESS

        try {
            withTimeout(REMOTE_REQUEST_TIMEOUT) {
                // retriedTimes comes from the base class; these logs are only written on retry
                // attempts.
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest retry Start @ ${Thread.currentThread().name}")
                }
                val responseDeffer = async {
                    // If batchData is not a DuplicateCheckRequestData, the cast throws inside
                    // async, and await rethrows it into the generic Exception handler.
                    val albumId = (batchData as DuplicateCheckRequestData).albumId
                    httpClient.getRepeated(
                        albumId.toString(),
                        requestBodyString
                    )
                }
                val serverResponse = responseDeffer.await()
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : Response:${serverResponse.code} @ ${Thread.currentThread().name}")
                }

                if(serverResponse.code != HttpResponseCode.SUCCESS.code) {
                    errorCode = AppErrorCode.CHECKING_DUPLICATE_FAILED_WITH_SERVER_SIDE_ERROR
                    // return@withTimeout only leaves the timed block, so control still reaches the
                    // errorCode check after the try.
                    return@withTimeout
                }

                val serverResultList = serverResponse.data
                if (serverResultList == null) {
                    errorCode =
                        AppErrorCode.CHECKING_DUPLICATE_FAILED_WITH_SERVER_SIDE_DATA_ERROR
                    return@withTimeout
                }
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : handle result:${serverResultList.size} @ ${Thread.currentThread().name}")
                }

                //开启子协程处理不阻塞
                CoroutineScope(Dispatchers.Default).launch {
                    // Launched in a new scope on Dispatchers.Default, outside withTimeout, so
                    // doRequest returns without waiting. Result handling is neither limited by the
                    // 15 s timeout nor covered by this try block.
                    handleResult(batchData.list, serverResultList)
                }

                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : handle result launched @ ${Thread.currentThread().name}")
                }
            }
        }catch (te: TimeoutCancellationException) {
            // TimeoutCancellationException is itself an Exception, so this catch must stay before
            // the generic one or timeouts would get the generic error code.
            errorCode = AppErrorCode.CHECKING_DUPLICATE_FAILED_WITH_TIMEOUT_EXCEPTION
        } catch (e:Exception) {
            errorCode = AppErrorCode.CHECKING_DUPLICATE_FAILED_WITH_EXCEPTION
            GL.e(TAG, "Batch work failed with exception", e)
        }

        /**
         * Only failed batches are handed back; on success nothing is passed to setRetryData.
         */
        if (errorCode != AppErrorCode.BUSINESS_SUCCESS) {
            setRetryData(batchData, errorCode)
        }
    }

    override fun shouldRetry(error: AppErrorCode): Boolean {
        // The error code is ignored; the decision rests only on retriedTimes compared with
        // MAX_RETRY_TIMES.
        return retriedTimes <= MAX_RETRY_TIMES
    }

    override suspend fun handleErrorTerminal(failedBatchData: RequestData<DuplicateCheckInputData>, error: AppErrorCode) {
        // When retrying stops, every entry in the batch is reported as NOT_CHECK with no URL.
        val errorList = mutableListOf<CheckedResult>()
        failedBatchData.list.forEach { inputData ->
            errorList.add(
                CheckedResult(
                    inputData.missionId,
                    inputData.filename,
                    inputData.key,
                    inputData.albumId,
                    DuplicateCheckStatus.NOT_CHECK,
                    null
                )
            )
        }
        // Gives a cancelled coroutine the chance to stop before the listener is called.
        yield()
        listener.onDuplicateImageCheckerBatchWorkFailed(errorList, error)
    }

    /**
     * 获取结果后处理
     */
    internal suspend fun handleResult(checkingList: List<DuplicateCheckInputData>, resultList: List<ServerRepeatInfo>) {
        // Keyed by server name; if two entries share a name, the later one wins.
        val resultMap = mutableMapOf<String, ServerRepeatInfo>()
        resultList.forEach { serverRepeatInfo ->
            resultMap[serverRepeatInfo.name] = serverRepeatInfo
        }
        val notifyResultList = mutableListOf<CheckedResult>()
        // Matching uses the exact filename. If the batch holds a.jpg and b.jpg and the server
        // returns only a.jpg with url u, then a.jpg becomes CHECKED_DUPLICATED with u and b.jpg
        // becomes CHECKED_NO_DUPLICATED with null.
        checkingList.forEach { daughterWork ->
            if(resultMap.containsKey(daughterWork.filename)) {
                notifyResultList.add(
                    CheckedResult(
                        daughterWork.missionId,
                        daughterWork.filename,
                        daughterWork.key,
                        daughterWork.albumId,
                        DuplicateCheckStatus.CHECKED_DUPLICATED,
                        resultMap[daughterWork.filename]?.url
                    )
                )
            } else {
                notifyResultList.add(
                    CheckedResult(
                        daughterWork.missionId,
                        daughterWork.filename,
                        daughterWork.key,
                        daughterWork.albumId,
                        DuplicateCheckStatus.CHECKED_NO_DUPLICATED,
                        null
                    )
                )
            }
        }
        // Suspension point before notifying, so cancellation of the launched coroutine can take
        // effect here.
        yield()
        listener.onDuplicateImageCheckerBatchWorkSuccess(notifyResultList)
    }

    /**
     * Returns the same TAG that prefixes this class's log messages.
     */
    override fun getWorkerName(): String {
        return TAG
    }


}
