/*
 * Fetches one image's detail from the core API and turns the outcome into a listener callback,
 * blocking the calling thread until it is done. The task's mission priority is mapped to an action
 * priority, and the level-3 object fetch runs on the IO dispatcher under a timeout. On success it
 * reads EXIF from the original file, stores the result on the task and reports success. Busy codes
 * go to the busy-retry path. Other codes, missing fields, timeouts and exceptions go to
 * executeFailedWithRetry. Each run ends with one analytics event and one log entry whose severity
 * depends on the outcome.
 */
package com.ixvebex.android.godson.core_business.executor

import android.util.Log
import com.ixvebex.android.common_support.enums.UMengEventSendStrategy
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission
import com.ixvebex.android.godson.core_business.model.task.GetImageDetailTask
import com.ixvebex.android.godson.core_business.util.ImageExif
import com.ixvebex.android.godson.model.data.Exif
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * 获取图像详情任务执行器
 */
class GetImageDetailTaskExecutor<T : GetImageDetailTask>(listener: QueueTaskListener<T>) : QueueTaskExecutor<T>(listener) {

    /**
     * EXECUTING_TIMEOUT is 60*1000L, which is 60,000 ms, and is used only when
     * task.customizeTimeout is null.
     */
    companion object {
        /**
         * 任务未自定义超时时间时使用的默认超时
         */
        private const val EXECUTING_TIMEOUT: Long = 60*1000L
        private const val TAG = "ImageDetailTaskExecutor"
    }

    /**
     * The when is used as an expression over the enum, so it must cover every MissionPriority
     * value. Adding a value without a branch here stops compilation.
     */
    private fun convertMissionPriorityToActionPriority(priority: IMission.MissionPriority) =
            when (priority) {
                IMission.MissionPriority.USER_INTERACTIVE, IMission.MissionPriority.USER_BRING_TO_TOP ->
                    ActionPriority.TOP_PRIORITY
                IMission.MissionPriority.OTHER_MISSION_S_DEPENDENCE, IMission.MissionPriority.NORMAL ->
                    ActionPriority.HIGH_PRIORITY
                IMission.MissionPriority.FOR_POSSIBLE_FUTURE_USE ->
                    ActionPriority.LOW_PRIORITY
            }

    override fun execute(task: T) {
        // This becomes true only in the success, busy and camera-not-active branches; any other
        // outcome forces the final report to be critical.
        var isExecuteEnd = false

        val priority = convertMissionPriorityToActionPriority(task.priority)

        // runBlocking makes execute return only after the fetch, the listener callback and the
        // report have all finished.
        runBlocking(Dispatchers.IO) {
            var coreCallbackData: Map<String, Any?>? = null
            var err: Int? = null
            var errMsg: String? = null
            // This is cleared in exactly the branches that set isExecuteEnd, so a report ends up
            // critical exactly when isExecuteEnd stays false.
            var doLogERROR: Boolean = true
            var e: Throwable? = null

            try {
                // When the limit passes, withTimeout cancels the fetch and throws
                // TimeoutCancellationException. That exception is a subclass of Exception, so its
                // catch must stay before the generic one.
                val coreAPIResult = withTimeout(task.customizeTimeout ?: EXECUTING_TIMEOUT) {
                    CoreAPIV2.getObjectLevel3(
                        objectRef = task.imageRef,
                        fileType = task.fileTypeMode,
                        priority = priority
                    )
                }

                // serving data
                coreCallbackData = coreAPIResult.data
                // The core's own code and message are captured before branching, so every
                // non-exception outcome is reported with them.
                err = coreAPIResult.errorCode
                errMsg = coreAPIResult.message

                val error = FlashCoreError.getError(coreAPIResult.errorCode)

                when (error) {
                    FlashCoreError.SUCCESS -> {
                        // Safe casts turn a missing or mistyped field into null instead of
                        // throwing. For example, a crc64Code stored as an Int makes crc null and
                        // routes the task to INVALID_CALL_BACK_DATA.
                        val originalFilePath = coreAPIResult.data["originalPath"] as? String
                        val crc = coreAPIResult.data["crc64Code"] as? Long
                        val thumbnailPath = coreAPIResult.data["thumbnailPath"] as? String
                        // When source is missing or of another type, the data source defaults to
                        // CACHE.
                        val objectDataSource = (coreAPIResult.data["source"] as? ObjectCacheManager.ObjectDataSource)
                                ?: ObjectCacheManager.ObjectDataSource.CACHE

                        val extraInfo = coreAPIResult.data["extraInfo"]?.let { it as? String }

                        if (originalFilePath != null && crc != null) {
                            // getImageExif already swallows exceptions and returns an empty Exif,
                            // so a failed EXIF read never blocks success.
                            val read: Exif = try {
                                getImageExif(originalFilePath)
                            } catch (e: Exception) {
                                Exif()
                            }
                            task.getDetailSuccessData = (
                                OriginalImageRetrievableMission.RetrieveOriginalSuccessData(
                                    originalPath = originalFilePath,
                                    crc64Code = crc,
                                    exif = read,
                                    thumbnailPath = thumbnailPath,
                                    retrieveSource = objectDataSource,
                                    extraInfo = extraInfo
                                )
                            )

                            listener.executeSuccess(task)
                        } else {
                            // Incomplete success data is reported to the listener as a failure,
                            // but it is still logged as non-critical because the flags below are
                            // cleared.
                            executeFailedWithRetry(task, AppErrorCode.INVALID_CALL_BACK_DATA)
                        }
                        isExecuteEnd = true
                        doLogERROR = false
                    }

                    FlashCoreError.CAMERA_BUSY, FlashCoreError.CORE_BUSY -> {
                        // Busy codes skip executeFailedWithRetry and are handed to the listener's
                        // busy-retry path instead.
                        listener.busyRetry(task)
                        isExecuteEnd = true
                        doLogERROR = false
                    }

                    FlashCoreError.CAMERA_NOT_ACTIVE -> {
                        executeFailedWithRetry(task, AppErrorCode.CAMERA_NOT_ACTIVE)
                        isExecuteEnd = true
                        doLogERROR = false
                    }

                    // This branch and the ones below leave isExecuteEnd false, so their report is
                    // critical and sent immediately.
                    FlashCoreError.UNDERLYING_PROTOCOL_ERROR -> {
                        executeFailedWithRetry(task, AppErrorCode.CORE_USB_UNDERLYING_PROTOCOL_ERROR)
                    }

                    FlashCoreError.PHONE_MEMORY_NOT_ENOUGH -> {
                        executeFailedWithRetry(task, AppErrorCode.NOT_ENOUGH_MEMORY_IN_PHONE)
                    }

                    else -> {
                        executeFailedWithRetry(task, AppErrorCode.RETRIEVE_IMAGE_DETAIL_CORE_ERROR)
                    }
                }
            } catch (timeOutE: TimeoutCancellationException) {
                // A timeout replaces the core's code with the app timeout code; coreCallbackData
                // stays null because no result arrived.
                err = AppErrorCode.GET_IMAGE_DETAIL_TASK_EXECUTE_TIME_OUT.code
                errMsg = AppErrorCode.GET_IMAGE_DETAIL_TASK_EXECUTE_TIME_OUT.message
                executeFailedWithRetry(task, AppErrorCode.GET_IMAGE_DETAIL_TASK_EXECUTE_TIME_OUT)
            } catch (exception: Exception) {
                err = AppErrorCode.GET_IMAGE_DETAIL_TASK_EXECUTE_FAILED_WITH_EXCEPTION.code
                errMsg = AppErrorCode.GET_IMAGE_DETAIL_TASK_EXECUTE_FAILED_WITH_EXCEPTION.message
                // Only this path keeps the throwable, so only exception failures attach a stack
                // trace to the log.
                e = exception
                executeFailedWithRetry(task, AppErrorCode.GET_IMAGE_DETAIL_TASK_EXECUTE_FAILED_WITH_EXCEPTION)
            }

            // analyze
            if (!isExecuteEnd) {
                // Outcomes outside the handled branches are always reported as critical.
                logAndReport(task, coreCallbackData, err, errMsg, true, e)
            } else {
                logAndReport(task, coreCallbackData, err, errMsg, isCritical = doLogERROR)
            }
        }
    }

    /**
     * This returns an empty Exif when ImageExif throws, so callers always get a value.
     */
    private fun getImageExif(url: String) =
            try {
                ImageExif.getImageExif(url)
            } catch (e: Exception) {
                Exif()
            }

    private fun logAndReport(
            task: T,
            data: Map<String, Any?>?,
            errorCode: Int?,
            errorMessage: String?,
            isCritical: Boolean = false,
            e: Throwable? = null
    ) {
        // The event carries the image brief and the error code as a string. Critical events are
        // sent immediately; the others are delayed.
        report(
                UMengEventEnum.GET_IMAGE_DETAIL,
                mutableMapOf(
                        Pair(LogName.image_info.name, task.imageBrief),
                        Pair(LogName.get_object_detail.name, errorCode.toString())
                ),
                if (isCritical) UMengEventSendStrategy.SEND_IMMEDIATELY else UMengEventSendStrategy.SEND_DELAY,
                critical = isCritical
        )

        // The log goes out at ERROR for critical outcomes and at VERBOSE otherwise, and includes
        // the raw core data when there is any.
        logResponse(
                logLevel = if (isCritical) {
                    Log.ERROR
                } else {
                    Log.VERBOSE
                },
                tag = TAG,
                detailMessage = "key: ${task.imageKey}",
                data = data,
                errorCode = errorCode,
                message = errorMessage,
                throwable = e
        )
    }
}
