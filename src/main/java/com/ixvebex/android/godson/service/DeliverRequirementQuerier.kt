/*
 * Fetches a delivery summary and the full list of delivery requirements from the server through
 * one shared HTTPRequest, with each request bounded by a 15-second timeout. query walks the pages
 * from 1 with 100 items per page and appends each page until the server returns an empty list. A
 * timeout, a non-success code or null data counts as a failure of the current page, and the same
 * page is requested again. retryOrStop waits between attempts, and once a page has failed too
 * often it posts a DeliverEncounterSomeProblemEvent and ends the loop.
 */
package com.ixvebex.android.godson.service

import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.event.DeliverEncounterSomeProblemEvent
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.data.DeliverRequirement
import com.ixvebex.android.godson.model.data.DeliverRequirementSummarize
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus

class DeliverRequirementQuerier{
    companion object {
        /**
         * A single repository instance held in the companion object is shared by every call to
         * querySummarize and query.
         */
        private val repository = HTTPRequest()
        private const val REQUEST_TIMEOUT = 15000L
        private const val MAX_RETRY_TIMES_FOR_EACH_PAGE = 3

        private const val RETRY_INTERVAL = 500L
        private const val PAGE_SIZE = 100
        private const val TAG = "DeliverRequirementQuerier"

        suspend fun querySummarize(albumIdN: Long, deliverType: MainViewModel.DeliverType): DeliverRequirementSummarize?{
            // On timeout this yields null, which then takes the same logging branch as a bad
            // response code or missing data.
            val summarize = withTimeoutOrNull(REQUEST_TIMEOUT){
                val request = async {
                    repository.queryDeliverSummarize(albumIdN =  albumIdN, deliverType = deliverType.value)
                }
                request.await()
            }

            // A summary is returned only when the call finished in time, the code matches SUCCESS
            // and data is non-null; in every other case the caller gets null.
            return if(summarize!=null && summarize.code == HttpResponseCode.SUCCESS.code &&
                summarize.data!=null){
                summarize.data!!
            }
            else{
                GL.e(TAG, "Failed to query deliver summarize. summarize:" + summarize +
                        " code:" + summarize?.code + " data:" + summarize?.data)
                null
            }
        }

        /**
         * Returns whatever pages were read before a stop or a non-cancellation exception, so a failed fetch can
         * still return a partial, non-empty list. Callers cannot tell it apart from a complete
         * one.
         */
        suspend fun query(albumIdN: Long, serialNumber: String,
                          deliverType: MainViewModel.DeliverType): List<DeliverRequirement> {
            val requirementList = ArrayList<DeliverRequirement>()
            try {
                // This counter belongs to the current page only; it is reset after a page
                // succeeds, so failures on earlier pages do not count against later ones.
                var retriedTimesForThisPage = 0
                var page = 1
                while(true) {
                    val deliverRequirement = withTimeoutOrNull(REQUEST_TIMEOUT) {
                        val request = async {
                            repository.queryDeliverRequirement(albumIdN = albumIdN, deviceSerialNumber = serialNumber,
                                deliverType = deliverType.value, pageNum = page, pageSize = PAGE_SIZE)
                        }
                        request.await()
                    }

                    // The page number is not advanced here, so the continue requests the same page
                    // again.
                    if (deliverRequirement == null) {
                        retriedTimesForThisPage += 1
                        // The first three failures give counts 1 to 3 and retry, and the fourth
                        // gives 4, which is above 3 and stops, so a page is tried at most four
                        // times.
                        if (retryOrStop(retriedTimesForThisPage, "交片请求超时，请检查网络。") == RetryOrStop.STOP) {
                            break
                        }
                        continue
                    }

                    if (deliverRequirement.code != HttpResponseCode.SUCCESS.code) {
                        retriedTimesForThisPage += 1
                        val msg = "无法从服务求读取交片要求，请检查网络(${deliverRequirement.code})。"
                        if (retryOrStop(retriedTimesForThisPage, msg) == RetryOrStop.STOP){
                            break
                        }
                        continue
                    }

                    if (deliverRequirement.data == null) {
                        retriedTimesForThisPage += 1
                        if (retryOrStop(retriedTimesForThisPage, "服务器数据格式无效") == RetryOrStop.STOP) {
                            break
                        }
                        continue
                    }

                    // An empty page is the end-of-data signal, so the last request always returns
                    // nothing new.
                    if (deliverRequirement.data!!.list.isEmpty()) {//遍历结束，交片要求已经被全部读取
                        GL.i(TAG, "Finish query deliver requirement")
                        break
                    }

                    requirementList.addAll(deliverRequirement.data!!.list)
                    GL.i(TAG, "requirementList updated from server.. number: ${requirementList.size}")
                    page += 1
                    retriedTimesForThisPage = 0
                }
                GL.i(TAG, "We got ${requirementList.size} requirement to be delivered!")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                GL.e(TAG, "Failed to query for all deliver status.", e)
            }
            return requirementList
        }

        private suspend fun retryOrStop(retriedTimes: Int, errorMsg: String): RetryOrStop {
            // The check is strictly greater than MAX_RETRY_TIMES_FOR_EACH_PAGE, so the count must
            // pass 3 before the loop stops.
            if (retriedTimes > MAX_RETRY_TIMES_FOR_EACH_PAGE) {//失败次数过多，停止访问
                EventBus.getDefault().post(DeliverEncounterSomeProblemEvent(errorMsg, false))
                return RetryOrStop.STOP
            }
            // This suspending delay is cancellable, so a cancelled caller exits during the wait
            // through the CancellationException rethrow in query.
            delay(RETRY_INTERVAL)
            return RetryOrStop.RETRY
        }

        private enum class RetryOrStop {
            RETRY,
            STOP
        }
    }
}
