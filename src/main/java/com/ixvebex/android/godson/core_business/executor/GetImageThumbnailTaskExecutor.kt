/*
 * Fetches one image's thumbnail through the core API and turns the outcome into a listener
 * callback. execute maps the task's mission priority to an action priority, then blocks the
 * calling thread while the core call runs on the IO dispatcher under a one-minute limit. The
 * response's error code chooses success, busy retry or failure with retry. Timeouts and other
 * exceptions also end in failure with retry. On every path that completes, logAndReport then
 * records the image brief and error code, and protocol errors, unlisted errors, timeouts and
 * exceptions count as critical.
 */
package com.ixvebex.android.godson.core_business.executor

import com.ixvebex.android.common_support.enums.UMengEventSendStrategy
import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.ThumbnailRetrievableMission
import com.ixvebex.android.godson.core_business.model.task.GetImageThumbnailTask
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * 获取 Image 的 Thumbnail 任务处理器
 */
internal class GetImageThumbnailTaskExecutor<T : GetImageThumbnailTask>(listener: QueueTaskListener<T>) : QueueTaskExecutor<T>(listener) {
    companion object {
        /**
         * 每个任务的最长允许执行时间
         */
        private const val EXECUTING_TIMEOUT = 60 * 1000L
        const val TAG = "GetImageThumbnailTaskExecutor"
    }

    /**
     * Collapses five mission priorities onto three action levels: both user priorities become top,
     * dependency and normal become high, and possible future use becomes low. The when is an
     * expression with no else, so a newly added mission priority will not compile until it is
     * mapped here.
     */
    private fun convertMissionPriorityToActionPriority(priority: IMission.MissionPriority): ActionPriority {
        return when (priority) {
            IMission.MissionPriority.USER_BRING_TO_TOP,
            IMission.MissionPriority.USER_INTERACTIVE -> ActionPriority.TOP_PRIORITY
            IMission.MissionPriority.OTHER_MISSION_S_DEPENDENCE,
            IMission.MissionPriority.NORMAL -> ActionPriority.HIGH_PRIORITY
            IMission.MissionPriority.FOR_POSSIBLE_FUTURE_USE -> ActionPriority.LOW_PRIORITY
        }
    }

    @Throws(InterruptedException::class)
    override fun execute(task: T) {
        val priority = convertMissionPriorityToActionPriority(task.priority)

        // runBlocking holds the caller's thread until the whole block, including logAndReport, is
        // done, so execute returns only after the listener has been called and the result logged.
        runBlocking(Dispatchers.IO) {
            // These locals collect what logAndReport needs; responseData and exception stay null
            // on paths that never set them.
            var responseData: Map<String, Any>? = null
            var errorCode: Int? = null
            var message: String? = null
            var exception: Exception? = null
            var senErrorInfoWhenFailed = false

            try {
                // Only the core call is timed; the listener callbacks below run outside the limit.
                val response: CoreAPIResult = withTimeout(EXECUTING_TIMEOUT) {
                    CoreAPIV2.getObjectLevel2(task.imageRef, task.imageKey, task.objectFormat, priority)
                }

                message = response.message
                errorCode = response.errorCode
                responseData = response.data

                // Any code not listed falls to else and is handled as a critical core error.
                when (FlashCoreError.getError(response.errorCode)) {
                    FlashCoreError.SUCCESS -> {
                        // as? yields null for a missing key or a value of another type, for
                        // example an orientation stored as a Long, which leads to the
                        // invalid-callback-data failure instead of a cast exception.
                        val orientation = response.data["orientation"] as? Int
                        val thumbnailFilePath = response.data["thumbnailPath"] as? String

                        if (orientation != null && thumbnailFilePath != null) {
                            task.getThumbnailSuccessData = (
                                ThumbnailRetrievableMission.RetrieveThumbnailSuccessData(
                                    orientation,
                                    thumbnailFilePath
                                )
                            )
                            listener.executeSuccess(task)
                        } else {
                            executeFailedWithRetry(task, AppErrorCode.INVALID_CALL_BACK_DATA)
                        }
                    }
                    // Busy states go to busyRetry instead of a failure and are logged as
                    // non-critical.
                    FlashCoreError.CAMERA_BUSY, FlashCoreError.CORE_BUSY -> {
                        listener.busyRetry(task)
                    }
                    FlashCoreError.CAMERA_NOT_ACTIVE -> {
                        executeFailedWithRetry(task, AppErrorCode.CAMERA_NOT_ACTIVE)
                    }
                    FlashCoreError.UNDERLYING_PROTOCOL_ERROR -> {
                        executeFailedWithRetry(task, AppErrorCode.CORE_USB_UNDERLYING_PROTOCOL_ERROR)
                        senErrorInfoWhenFailed = true
                    }
                    else -> {
                        executeFailedWithRetry(task, AppErrorCode.RETRIEVE_IMAGE_INFO_CORE_ERROR)
                        senErrorInfoWhenFailed = true
                    }
                }
            } catch (e: TimeoutCancellationException) {
                errorCode = AppErrorCode.GET_IMAGE_INFO_TASK_EXECUTE_TIME_OUT.code
                message = AppErrorCode.GET_IMAGE_INFO_TASK_EXECUTE_TIME_OUT.message

                executeFailedWithRetry(
                    task,
                    AppErrorCode.GET_IMAGE_INFO_TASK_EXECUTE_TIME_OUT
                )
                senErrorInfoWhenFailed = true
            } catch (e: Exception) {
                // Kept so that the throwable is written with the log entry.
                exception = e

                errorCode = AppErrorCode.GET_IMAGE_INFO_TASK_EXECUTE_FAILED_WITH_EXCEPTION.code
                message = AppErrorCode.GET_IMAGE_INFO_TASK_EXECUTE_FAILED_WITH_EXCEPTION.message

                executeFailedWithRetry(
                    task,
                    AppErrorCode.GET_IMAGE_INFO_TASK_EXECUTE_FAILED_WITH_EXCEPTION
                )
                senErrorInfoWhenFailed = true
            }

            // Reached after success and after every handled failure alike.
            logAndReport(
                task,
                responseData,
                errorCode,
                message,
                senErrorInfoWhenFailed,
                exception
            )
        }
    }

    private fun logAndReport(
        task: T,
        data: Map<String, Any>?,
        errorCode: Int?,
        errorMessage: String?,
        isCritical: Boolean = false,
        throwable: Throwable? = null
    ) {
        // The event carries the image brief and the error code as text, keyed by the LogName enum
        // names.
        val event = mutableMapOf(
            LogName.image_info.name to task.imageBrief,
            LogName.get_object_detail.name to errorCode.toString()
        )

        // Critical outcomes are sent immediately and bypass the logMissionProgress preference in
        // report; all other outcomes are delayed and are sent only when that preference is on.
        report(
            UMengEventEnum.GET_IMAGE_INFO,
            event,
            if (isCritical) UMengEventSendStrategy.SEND_IMMEDIATELY else UMengEventSendStrategy.SEND_DELAY,
            isCritical
        )

        // log level: 6 when critical, 2 otherwise
        logResponse(
            if (isCritical) 6 else 2,
            TAG,
            "key: ${task.imageKey}",
            data,
            errorCode,
            errorMessage,
            throwable
        )
    }
}
