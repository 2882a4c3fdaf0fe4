/*
 * Confirms photo deliveries with the server in batches. Each input carries its album id as its
 * queue key. doRequest turns a batch into one JSON body and sends it under a timeout. Any failure
 * is turned into an AppErrorCode and handed to setRetryData. A successful response is passed to
 * handleResult on a separate coroutine, which matches results to inputs by image key and reports
 * the matches to the listener. handleErrorTerminal reports every item of a batch as failed.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.data.DeliverConfirmResult
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

/**
 * 照片交付确认Worker
 */
class DeliverConfirmer(val listener: DeliverConfirmerListener) :
    BatchRequestWorker<DeliverConfirmer.ConfirmDeliverInputData>() {

    /**
     * One HTTPRequest instance is reused for every batch this worker sends.
     */
    val httpClient = HTTPRequest()

    class ConfirmDeliverInputData(
        missionId: String,
        val albumId: Long,
        val ixvebexId: Long,
        val uuid: String,
        val deviceSerialNumber: String,
        val imageKey: String,
        val extension: String
    ) : WorkInputData(missionId) {
        // constructRequestData reads the album id only from the first item, so a batch is expected
        // to hold items of a single album.
        override fun commonQueueKey(): String = albumId.toString()
    }

    class ConfirmResult(
        val missionId: String,
        val key: String,
        val albumId: Long,
        val deviceSerialNumber: String,
        val ixvebexId: Long,
        val uuid: String
    ) : WorkedResult()

    /**
     * 确认交付结果请求
     */
    class ConfirmDeliverRequestData(
        val albumId: Long,
        list: List<ConfirmDeliverInputData>
    ) : RequestData<ConfirmDeliverInputData>(
        list
    )

    /**
     * Gson writes these property names as the JSON keys of each image entry.
     */
    private class DeliverConfirmJSON(
        val ixvebexId: Long,
        val uuid: String,
        val serialNumber: String,
        val key: String
    )

    /**
     * An empty list gives null instead of a request with no images.
     */
    override fun constructRequestData(list: List<ConfirmDeliverInputData>) =
        if (list.isNotEmpty()) {
            ConfirmDeliverRequestData(
                list.first().albumId,
                list
            )
        } else null


    override suspend fun doRequest(batchData: RequestData<ConfirmDeliverInputData>) {

        val imageList = batchData.list.map {
            // The uuid is joined with the extension, so uuid "a1" and extension "jpg" are sent as
            // "a1.jpg". The device serial number is sent as serialNumber.
            DeliverConfirmJSON(it.ixvebexId, "${it.uuid}.${it.extension}", it.deviceSerialNumber, it.imageKey)
        }

        val imageJson = Gson().toJson(imageList)

        // errorCode stays at success unless a branch below sets it. Any other value leads to
        // setRetryData after the try.
        var errorCode = AppErrorCode.BUSINESS_SUCCESS
        try {
            withTimeout(REMOTE_REQUEST_TIMEOUT) {
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest retry Start @ ${Thread.currentThread().name}")
                }
                // async is started inside the withTimeout block, so a timeout also cancels the
                // pending HTTP call. await rethrows any exception from confirmDeliveries into the
                // catch blocks.
                val task = async {
                    httpClient.confirmDeliveries(
                        (batchData as ConfirmDeliverRequestData).albumId.toString(),
                        imageJson
                    )
                }
                val response = task.await()
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : Response:${response.code} @ ${Thread.currentThread().name}")
                }
                if (response.code != HttpResponseCode.SUCCESS.code) {
                    // Three codes map to specific quota errors. Every other non-success code
                    // becomes a generic server-side error.
                    errorCode = when (response.code) {
                        HttpResponseCode.SPACE_ERROR.code -> AppErrorCode.CLOUD_STORAGE_NOT_ENOUGH_SPACE
                        HttpResponseCode.TOO_MANY_PHOTO_IN_ALBUM.code -> AppErrorCode.TOO_MANY_PHOTO_IN_THIS_ALBUM
                        HttpResponseCode.TOO_MANY_PHOTO_IN_CATEGORY.code -> AppErrorCode.TOO_MANY_PHOTO_IN_THIS_CATEGORY
                        else -> AppErrorCode.CONFIRM_DELIVER_FAILED_WITH_SERVER_SIDE_ERROR
                    }
                    // This leaves only the withTimeout block. The error code set above then drives
                    // the retry check.
                    return@withTimeout
                }
                // A success code with null data still counts as a failure.
                val confirmedData: List<DeliverConfirmResult> =
                    response.data
                        ?: run {
                            errorCode = AppErrorCode.CONFIRM_DELIVER_FAILED_WITH_SERVER_SIDE_DATA_ERROR
                            return@withTimeout
                        }

                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : handle result:${confirmedData.size} @ ${Thread.currentThread().name}")
                }
                // handleResult runs in a new scope that is not tied to this coroutine. doRequest
                // returns without waiting for it, and an exception thrown there is not caught by
                // the handlers below.
                CoroutineScope(Dispatchers.Default).launch {
                    handleResult(
                        batchData.list,
                        confirmedData
                    )
                }
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : handle result launched @ ${Thread.currentThread().name}")
                }
            }
        } catch (exp: TimeoutCancellationException) {
            // This catch must stay before the generic Exception catch, because
            // TimeoutCancellationException is itself an Exception.
            errorCode = AppErrorCode.CONFIRM_DELIVER_FAILED_WITH_TIMEOUT_EXCEPTION
        } catch (exp: Exception) {
            errorCode = AppErrorCode.CONFIRM_DELIVER_FAILED_WITH_EXCEPTION
            GL.e(TAG, "Batch work failed with exception", exp)
        }
        if (errorCode != AppErrorCode.BUSINESS_SUCCESS) {
            setRetryData(batchData, errorCode)
        }
    }

    /**
     * Storage shortage is never retried (it goes to handleErrorTerminal at once); any other error
     * is retried while retriedTimes is 0 through MAX_RETRY_TIMES (3).
     */
    override fun shouldRetry(error: AppErrorCode): Boolean =
        error != AppErrorCode.CLOUD_STORAGE_NOT_ENOUGH_SPACE && retriedTimes <= MAX_RETRY_TIMES

    /**
     * Every item of the batch is reported, using its own imageKey and input fields, since no
     * server result exists for them.
     */
    override suspend fun handleErrorTerminal(
        failedBatchData: RequestData<ConfirmDeliverInputData>,
        error: AppErrorCode
    ) {
        val failedCallbackList = failedBatchData.list.map {
            ConfirmResult(
                it.missionId,
                it.imageKey,
                it.albumId,
                it.deviceSerialNumber,
                it.ixvebexId,
                it.uuid
            )
        }
        // yield suspends and checks for cancellation before the listener is called.
        yield()
        listener.onDeliverConfirmerBatchWorkFailed(failedCallbackList, error)
    }

    suspend fun handleResult(
        confirmingList: List<ConfirmDeliverInputData>,
        resultList: List<DeliverConfirmResult>
    ) {

        // 按图片key索引服务端返回的确认结果
        val confirmedHash: MutableMap<String, DeliverConfirmResult> = LinkedHashMap()
        resultList.forEach {
            // If two results share a key, the later one replaces the earlier.
            confirmedHash[it.key] = it
        }

        val successfulCallbackList = ArrayList<ConfirmResult>()
        confirmingList.forEach {
            // Inputs with no matching result are left out of the success list. They are not
            // reported as failed here either.
            confirmedHash[it.imageKey]?.let { confirmResult ->
                successfulCallbackList.add(
                    ConfirmResult(
                        it.missionId,
                        confirmResult.key,
                        it.albumId,
                        confirmResult.serialNumber,
                        confirmResult.ixvebexId,
                        confirmResult.uuid
                    )
                )
            }
        }
        yield()
        // The listener is called even when no input matched and the list is empty.
        listener.onDeliverConfirmerBatchWorkSuccess(successfulCallbackList)
    }

    override fun getWorkerName(): String {
        return TAG
    }

    companion object {
        private const val TAG = "DeliverConfirmer"

        /**
         * 提交网络请求的最大超时时间
         */
        private const val REMOTE_REQUEST_TIMEOUT = 15000L

        /**
         * 最大重试次数
         */
        private const val MAX_RETRY_TIMES = 3
    }

}
