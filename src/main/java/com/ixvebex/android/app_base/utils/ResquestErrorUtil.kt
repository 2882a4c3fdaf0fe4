/*
 * Turns a request failure into a short Chinese hint, shows it as a toast prefixed with the app
 * name and writes it to Log.e under <RequestERROR>. Exceptions are matched by type, HTTP failures
 * by status range, and numeric error codes are shown as they are.
 */
package com.ixvebex.android.app_base.utils

import android.net.ParseException
import android.util.Log
import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.TypeCastException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONException
import retrofit2.HttpException

/**
 * 基本的异常处理--所有业务类共用
 */
object ResquestErrorUtil{

    /**
     * 根据异常类型提示并记录对应的错误信息
     */
    fun throwableErrorRequest(e : Exception ) {
        // The first matching branch wins; for example a SocketTimeoutException yields 请求网络超时.
        // NullPointerException and TypeCastException return before logThrowableError, so they show
        // nothing.
        val errorHint : String?
        errorHint =
                when (e) {
                    //具体的异常需放在其父类异常之前判断
                    is UnknownHostException -> "网络不可用"
                    is SocketTimeoutException -> "请求网络超时"
                    is HttpException -> {
                        convertStatusCode(e)
                    }
                    is ParseException,is org.json.JSONException, is JSONException -> "数据解析错误"

                    is kotlinx.coroutines.TimeoutCancellationException -> "连接超时，请稍后重试"
                    is JsonSyntaxException -> "服务器连接失败：0"
                    is ConnectException -> "服务器连接失败：1"
                    is NullPointerException, is TypeCastException ->   return //不提示也不记录

                    else -> "未知错误" //even unhandled exceptions
                }
        logThrowableError(errorHint)
    }

    private fun convertStatusCode(httpException: HttpException): String {
        val errorHint: String
        when {
            // Ranges are checked from 5xx down: 503 gives 服务器处理请求出错 and 404 gives 服务器无法处理请求. A
            // code outside 300..599, such as 200, takes the else branch, which already shows 未知错误
            // and logs the message; the caller then toasts the returned arrow hint as well.
            httpException.code() in 500..599 -> {
                errorHint = "服务器处理请求出错"
            }
            httpException.code() in 400..499 -> {
                errorHint = "服务器无法处理请求"
            }
            httpException.code() in 300..399 -> {
                errorHint = "请求被重定向到其他页面"
            }
            else -> {
                val errorLog = httpException.message();
                logThrowableError("未知错误", errorLog)
                errorHint = "↑↑↑错误信息↑↑↑"
            }
        }
        return errorHint
    }

    fun codeErrorRequest(errorCode : Int) {
        // -1 shows plain 未知错误; any other code is appended, so 500 shows 未知错误500.
        if (errorCode==-1) {
            logCodeError("未知错误")
        } else {
            logCodeError("未知错误$errorCode")
        }
    }

    private fun logCodeError(error: String){
        ToastUtils.show(error,true)
        Log.e("<RequestERROR>", "CodeError=====: $error");
    }

    /**
     * Logs the detail text but toasts only the short hint.
     */
    private fun logThrowableError(error: String, errorLog : String) {
        Log.e("<RequestERROR>", "ThrowableError=====: $errorLog");
        ToastUtils.show(error,true)
    }

    private fun logThrowableError(error: String) {
        ToastUtils.show(error,true)
        Log.e("<RequestERROR>", "ThrowableError=====: $error");
    }

}
