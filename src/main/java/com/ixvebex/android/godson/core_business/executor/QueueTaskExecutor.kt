/*
 * Base class for queue task executors: a subclass implements execute and reports each outcome
 * through the listener passed at construction. The shared helpers send analytics events and write
 * response logs. Every event goes through report, which a preference gates unless the event is
 * marked critical.
 */
package com.ixvebex.android.godson.core_business.executor

import com.ixvebex.android.common_support.enums.UMengEventSendStrategy
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.model.task.QueueTask
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig

/**
 * 队列 Task 执行类基类
 */
abstract class QueueTaskExecutor<T : QueueTask>(protected var listener: QueueTaskListener<T>) {
    companion object {
        /**
         * Builds one response line from the detail, error code, data and message, and passes the
         * level, tag and throwable to the log writer as given.
         */
        fun logResponse(
            logLevel: Int,
            tag: String,
            detailMessage: String?,
            data: Map<String, Any?>?,
            errorCode: Int?,
            message: String?,
            throwable: Throwable?
        ) {
            GodsonLogWriter.writeLog(
                logLevel,
                tag,
                "Response -> $detailMessage [errorCode: $errorCode, data: $data, message: $message]",
                throwable
            )
        }
    }

    @Throws(InterruptedException::class)
    abstract fun execute(task: T)

    /**
     * Open so that a subclass can add its own handling; by default it only forwards to the
     * listener.
     */
    protected open fun executeFailedWithRetry(task: T, error: AppErrorCode) {
        listener.executeFailedWithRetry(task, error)
    }

    /**
     * 汇报进度埋点
     */
    protected fun reportProgress(eventName: UMengEventEnum, data: Map<String, String>?, critical: Boolean = false) {
        report(eventName, data, UMengEventSendStrategy.SEND_DELAY, critical)
    }

    /**
     * 汇报错误信息
     */
    protected fun reportError(eventName: UMengEventEnum, data: Map<String, String>?) {
        report(eventName, data, UMengEventSendStrategy.SEND_IMMEDIATELY, true)
    }

    /**
     * 汇报事件到后台
     */
    protected fun report(eventName: UMengEventEnum, data: Map<String, String>?, sendMode: UMengEventSendStrategy, critical: Boolean = false) {
        // Non-critical events are dropped unless mission progress logging is enabled. Critical
        // ones, including every reportError call, are always sent.
        if (CorePreferences.logMissionProgress || critical) {
            LogConfig.report(eventName, data, sendMode)
        }
    }
}
