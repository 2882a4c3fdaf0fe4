/*
 * Base for repositories: request runs a suspend call on the IO dispatcher, turns any thrown
 * Exception into a local network-error response, times the call and hands the result to the
 * subclass's responseHandler. Log labels come from the call lambda's class name and hash code.
 * Subclasses implement only responseHandler, and request is the entry point.
 */
package com.ixvebex.android.common_support.model.remote

import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.common_support.model.data.LocalBaseResponse
import com.ixvebex.android.common_support.service.GL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Base Repository
 */
abstract class BaseRepository {

    companion object {
        internal const val TAG = "BaseRepository"

        /**
         * Shared by all repositories through the companion object; it stays 0 until something
         * assigns it.
         */
        var appVersion: Int = 0
    }

    /**
     * method qualified name转为实际的request name
     *
     * example: "com.example.SomeRepository$updateHeartBeat$1" -> "updateHeartBeat"
     */
    protected fun getRequestMethodName(methodQualifiedName: String): String {
        // A lambda class name such as "Repo$load$1" splits into three parts and gives "load"; any
        // other count, such as a name with no '$', is returned whole.
        val list = methodQualifiedName.split("\$")
        return if (list.size == 3) {
            list[1]
        } else {
            methodQualifiedName
        }
    }

    /**
     * 获取Request Log String
     */
    protected fun <T> getRequestLogString(call: suspend () -> BaseResponse<T>): String {
        // The hash code tells apart calls made from the same call site in the logs.
        return "Request(${getRequestMethodName(call.javaClass.name)}@${call.hashCode()})"
    }

    /**
     * 通过协程在IO线程请求网络数据, 失败时返回本地错误响应
     */
    suspend fun <T> request(
            logResponseDetail: Boolean = true,
            call: suspend () -> BaseResponse<T>
    ): BaseResponse<T> {
        val requestStartTime = System.currentTimeMillis()
        GL.i(TAG, "📱 -> 🌍  Send ${getRequestLogString(call)}")
        // Exceptions are caught inside the IO context, so request returns a response for them
        // instead of throwing.
        val response: BaseResponse<T> = withContext(Dispatchers.IO) {
            try {
                call.invoke()
            } catch (ex: Exception) {
                GL.e(TAG, "Failed to do request:${getRequestLogString(call)}", ex)
                LocalBaseResponse(
                        localData = null,
                        localErrorCode = HttpResponseCode.NETWORK_ERROR.getCode(),
                        localErrorMessage = "Network Unreachable."
                )
            }
        }

        // Elapsed milliseconds cover dispatch plus the call; a start of 1000 and an end of 1250
        // give 250.
        return responseHandler(response, System.currentTimeMillis() - requestStartTime, getRequestLogString(call), logResponseDetail)
    }

    /**
     * response handler 真实情况中交给需要的repository自行实现
     * 因为处理逻辑可能存在不同
     */
    abstract fun <T> responseHandler(response: BaseResponse<T>, timeSpent: Long, requestLogString: String, logResponseDetail: Boolean): BaseResponse<T>

}
