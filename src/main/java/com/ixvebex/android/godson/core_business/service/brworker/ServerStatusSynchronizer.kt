/*
 * Groups image-sync inputs that share album, category and device serial into one server request,
 * sends their keys as a JSON array, and matches the returned key-to-image map back onto each
 * input's mission. doRequest makes the HTTP call under a timeout and turns a bad code, null data,
 * a timeout or an exception into an error status that goes to setRetryData. The shouldRetry and
 * handleErrorTerminal overrides set the retry limit and report a final failure. A good response is
 * handed to handleResult on a separate Default-dispatcher coroutine, which reports per-mission
 * results to the listener.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.data.ServerImage
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import okhttp3.internal.toLongOrDefault

/**
 * 实现对于远程服务器上图片的归属信息、访问路径信息等的同步获取
 */
class ServerStatusSynchronizer(val listener: ServerStatusSynchronizerListener) :
    BatchRequestWorker<ServerStatusSynchronizer.ServerStatusSyncInputData>() {

    private final val TAG = "ServerStatusSynchronizer"
    /**
     * 15 * 1000L gives 15000 ms, which bounds the whole request, including waiting for the
     * response.
     */
    private final val REMOTE_REQUEST_TIMEOUT = 15 * 1000L
    /**
     * shouldRetry tests retriedTimes <= 10, so a count of exactly 10 still allows a retry.
     */
    private final val MAX_RETRY_TIMES = 10

    override fun getWorkerName(): String = "ServerStatusSynchronizer"

    private val httpClient = HTTPRequest()

    override fun constructRequestData(list: List<ServerStatusSyncInputData>):
            RequestData<ServerStatusSyncInputData>? {
        // The shared request fields are read from the first item only, so every item in the list
        // is expected to carry the same type, album, category and serial as that item.
        return if (list.isNotEmpty()) {
            ServerStatusSyncRequestData(
                list.first().type,
                list.first().albumId,
                list.first().categoryId,
                list.first().deviceSerialNumber,
                list
            )
        } else {
            // An empty list produces no request data.
            null
        }
    }

    class ServerStatusSyncInputData(
        missionId: String,
        val type: Int,
        val albumId: Long,
        val categoryId: Long,
        val deviceSerialNumber: String,
        val key: String
    ) : WorkInputData(missionId) {
        override fun commonQueueKey(): String {
            // Joins album, category and serial with hyphens, for example album 3, category 7,
            // serial "X1" gives "3-7-X1". Type and key are not part of it.
            return "$albumId-$categoryId-$deviceSerialNumber"
        }
    }

    class ServerStatusSyncRequestData(
        val type: Int,
        val albumId: Long,
        val categoryId: Long,
        val deviceSerialNumber: String,
        list: List<ServerStatusSyncInputData>
    ) : RequestData<ServerStatusSyncInputData>(list)

    class ImageOnServer(
        val ixvebexId: String,
        val uploadedImageWidth: Int,
        val uploadedImageHeight: Int,
        val uploadedImageSize: Long,
        val uploadedInOtherCategory: Boolean,
        val uploadedCategory: Long,
        val uploadedImageStatus: Int,
        val syncTimestamp: Long
    )

    /**
     * A null imageOnServer means either that the server had no record for the key or that the
     * batch failed.
     */
    class SyncResult(val missionId: String, val imageOnServer: ImageOnServer?) : WorkedResult()

    override suspend fun doRequest(
        batchData: RequestData<ServerStatusSyncInputData>
    ) {
        val checkingList = (batchData as ServerStatusSyncRequestData)
        val checkingKeyList = mutableListOf<String>()
        /**
         * Keys are collected in list order and serialized as a JSON string array such as
         * ["k1","k2"].
         */
        batchData.list.forEach { checkingKeyList.add(it.key) }
        val checkingKeyStr = Gson().toJson(checkingKeyList)
        /**
         * The status stays BUSINESS_SUCCESS only if the timed block reaches the launch of
         * handleResult without an error.
         */
        var status = AppErrorCode.BUSINESS_SUCCESS

        try {
            withTimeout(REMOTE_REQUEST_TIMEOUT) {
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest retry Start @ ${Thread.currentThread().name}")
                }
                // The call is awaited at once, so it runs inside the timeout, and any exception it
                // throws reaches the catch blocks below.
                val serverResponse = async {
                    //此处传递给服务器执行同步的数据，应该和Worker中的checkingList一致
                    httpClient.syncServerImageInfo(
                        checkingList.type,
                        checkingList.albumId.toString(),
                        checkingList.categoryId.toString(),
                        checkingKeyStr,
                        checkingList.deviceSerialNumber
                    )
                }.await()
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : Response:${serverResponse.code} @ ${Thread.currentThread().name}")
                }
                // A missing code and any code other than SUCCESS are both treated as a server-side
                // failure.
                if (serverResponse.code == null || serverResponse.code!! != HttpResponseCode.SUCCESS.code) {
                    status = AppErrorCode.STATUS_SYNCHRONIZE_FAILED_WITH_SERVER_SIDE_ERROR //服务器端实际查询发生错误
                    return@withTimeout
                }
                if (serverResponse.data == null) {
                    status = AppErrorCode.STATUS_SYNCHRONIZE_FAILED_WITH_SERVER_SIDE_DATA_ERROR //服务器端返回数据为空
                    return@withTimeout
                }
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : handle result:${serverResponse.data!!.size} @ ${Thread.currentThread().name}")
                }
                // handleResult runs in a new scope, so doRequest returns without waiting for it.
                // The timeout does not cancel it, and its exceptions are not caught here.
                CoroutineScope(Dispatchers.Default).launch {
                    handleResult(batchData.list, serverResponse.data!!)
                }
                if (retriedTimes > 0) {
                    GL.i(TAG, "BatchRequest : handle result launched @ ${Thread.currentThread().name}")
                }
            }
        } catch (timeout: TimeoutCancellationException) {
            // This catch must stay before the generic Exception catch, because
            // TimeoutCancellationException is itself an Exception subclass.
            status = AppErrorCode.STATUS_SYNCHRONIZE_FAILED_WITH_TIMEOUT_EXCEPTION //服务器端实际查询时请求超时
        } catch (ex: Exception) {
            status = AppErrorCode.STATUS_SYNCHRONIZE_FAILED_WITH_EXCEPTION //服务器端实际查询过程中发生异常
            GL.e(TAG, "Batch work failed with exception", ex)
        }
        /**
         * Only failures are passed on to setRetryData. A success has already been handed to
         * handleResult.
         */
        if (status != AppErrorCode.BUSINESS_SUCCESS) {
            setRetryData(batchData, status) //设置下一步动作的事件：重试或者失败送出
        }
    }

    /**
     * The error code is ignored, so only the retry count decides.
     */
    override fun shouldRetry(error: AppErrorCode): Boolean {
        //重试次数未超过上限时，任何错误均会送入重试序列
        return retriedTimes <= MAX_RETRY_TIMES
    }

    override suspend fun handleErrorTerminal(
        failedBatchData: RequestData<ServerStatusSyncInputData>,
        error: AppErrorCode
    ) {
        //告知本次请求处理过程中操作本次请求关联的所有任务失败
        val results = mutableListOf<SyncResult>()
        // Every mission in the failed batch gets a null image result.
        failedBatchData.list.forEach {
            results.add(SyncResult(it.missionId, null))
        }
        // Suspends briefly so other coroutines can run, and cancellation is checked, before the
        // listener is notified.
        yield()
        listener.onServerStatusSynchronizerBatchWorkFailed(results, error)
    }

    /**
     * 于Default分发器中开启此操作
     */
    suspend fun handleResult(checkingList: List<ServerStatusSyncInputData>, resultMap: Map<String, ServerImage>) {
        // One timestamp is shared by every result in the batch.
        val syncTimestamp = System.currentTimeMillis()
        val resultList = mutableListOf<SyncResult>()
        for (checkingItem in checkingList) { //检查本次请求所需要检查的本地图片
            // A key that maps to null counts as absent.
            val serverImage = resultMap[checkingItem.key]
            if (serverImage != null) { //遍历本次请求返回数据中是否包含有检查的图片
                //如果当前循环检查的图片在服务器上有记录，当前循环检查的图片与serverImage中的图片应为同一张图片
                var imageOnServer = ImageOnServer(
                    serverImage.a,
                    serverImage.w,
                    serverImage.h,
                    serverImage.size,
                    serverImage.uos,
                    serverImage.sn.toLongOrDefault(0L),
                    serverImage.s,
                    syncTimestamp
                )
                // The result keeps the missionId of the input, so the listener can match each
                // result to its task.
                resultList.add(SyncResult(checkingItem.missionId, imageOnServer))
            } else {
                //本次循环的图片没有在服务器返回的数据Map中的情况，直接返回成功，图片id为null
                resultList.add(SyncResult(checkingItem.missionId, null))
            }
        }
        // Suspends so other coroutines can run, and cancellation is checked, before the results
        // are sent.
        yield()
        //送出本次同步的结果
        listener.onServerStatusSynchronizerBatchWorkSuccess(resultList)
    }
}
