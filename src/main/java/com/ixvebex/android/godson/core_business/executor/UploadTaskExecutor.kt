/*
 * Runs one queued upload task through the OSS client and turns the result into progress, success
 * or retry-failure calls on the queue listener. execute optionally takes a CRC64 of the source
 * file and reads the file extension, then chooses the endpoint from a failure score. It then
 * starts multiUpload with a callback object that reports progress, checks the CRC, deletes the
 * local file on success and updates the score. A local completed flag lets the finally block
 * report a return with no outcome as an OSS no-response failure. The score sits in the companion
 * object, so all executor instances in the process share it.
 */
package com.ixvebex.android.godson.core_business.executor

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.DisplayUtil
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.utils.CRCCodeUtil
import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.FileUploadableMission
import com.ixvebex.android.godson.core_business.model.task.UploadTask
import com.ixvebex.android.godson.core_business.service.IUploadListener
import com.ixvebex.android.godson.core_business.service.OssClient
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.blankj.utilcode.util.FileUtils

class UploadTaskExecutor<T : UploadTask> : QueueTaskExecutor<T> {

    companion object {

        const val PROGRESS_0: Double = 0.0
        const val PROGRESS_100: Double = 100.0

        const val TAG = "UploadTaskExecutor"

        /**
         * Each failure adds FAILED_PUNISH_POINT and each success takes one off, never going below
         * zero. While it is above zero, uploads go to the accelerate endpoint. After one failure
         * it is 10, so the next ten successful uploads still start with it at 10, 9, …, 1 and use
         * the accelerate endpoint; the eleventh starts at 0.
         */
        private var uploadFailedCounter = 0 // 上传失败分数

        // 上传失败一次cost的分数
        private const val FAILED_PUNISH_POINT = 10
    }

    /**
     * The listener goes to QueueTaskExecutor, and execute uses it as listener for progress updates
     * and executeSuccess.
     */
    constructor(listener: QueueTaskListener<T>) : super(listener)

    /**
     * Records whether the most recent upload succeeded or failed.
     */
    private fun recordUploadSuccessOrFailedRecorder(success: Boolean) {
        if (success) {
            // Clamps at zero, so a long run of successes can't build up credit against later
            // failures.
            uploadFailedCounter = if (uploadFailedCounter <= 0) 0 else uploadFailedCounter - 1
        } else {
            uploadFailedCounter += FAILED_PUNISH_POINT
        }
    }

    /**
     * Whether the upload should use the accelerate endpoint,
     * depending on the user setting or [UploadTaskExecutor.uploadFailedCounter].
     */
    private fun shouldUseAccelerateEndpoint() = TaskPreferences.forceUseAccelerateEndpoint || uploadFailedCounter > 0

    override fun execute(task: T) {
        var completed = false
        GL.i(TAG, "\ufe0f\u2708\ufe0f UploadStart -> image: ${task.imageBrief} " +
                "UUID:${task.uploadUuid}")
        // When checking is off the value stays 0L, and onFinishUpload reads the same preference
        // before comparing it.
        val crcBeforeUpload = if (CorePreferences.checkCRC64) CRCCodeUtil.crc64(task.sourceUrl) else 0L
        // Takes the text after the last dot and upper-cases it, so "photo.jpeg" gives "JPEG". A
        // name with no dot gives the whole name, so "IMG" gives "IMG".
        val extPosterType = task.sourceFilename.split(".").run {
            this[lastIndex]
        }.uppercase()

        // Read once, so the endpoint passed to multiUpload and the u_acc value in every reported
        // event agree even if the shared score changes during the upload.
        val shouldUseAccelerateEndpoint = shouldUseAccelerateEndpoint()
        try {
            val ossClient = OssClient.getInstance()
            // A null client and a client whose status is not OK both go to the not-initialized
            // branch below.
            if (ossClient != null && ossClient.status == OssClient.OssClientStatus.OK) {
                GL.d(TAG, "start to call oss upload -> ${task.imageBrief} uuid:${task.uploadUuid}. crc:$crcBeforeUpload")
                // Every progress update reports the time since this point. The success log instead
                // measures from onStartUpload.
                val startTime = System.currentTimeMillis()
                ossClient.multiUpload(task.sourceUrl, task.uploadUuid, extPosterType, shouldUseAccelerateEndpoint,
                        object : IUploadListener {

                            // Set by onStartUpload and read only for the duration in the success
                            // log.
                            private var timeStart = 0L

                            override fun onStartUpload() {
                                listener.onTaskProgressUpdate(task, PROGRESS_0, System.currentTimeMillis() - startTime)
                                timeStart = System.currentTimeMillis()
                            }

                            override fun onProgress(progress: Double) {
                                listener.onTaskProgressUpdate(task, progress, System.currentTimeMillis() - startTime)
                            }

                            override fun onFinishUpload(crc64: Long) {
                                listener.onTaskProgressUpdate(task, PROGRESS_100, System.currentTimeMillis() - startTime)
                                // The comparison happens only when checking is on. A mismatch
                                // sends the task down the retry path with its own error code
                                // instead of calling executeSuccess.
                                if (CorePreferences.checkCRC64 && crcBeforeUpload != crc64) {
                                    // CRC error!!!
                                    GL.e(TAG, "UploadError crc64 check failed -> ${task.imageBrief}" +
                                            " crc: $crcBeforeUpload == $crc64 ?")
                                    executeFailedWithRetry(task, AppErrorCode.UPLOAD_ERROR_CRC64_CHECK_FAILED)
                                } else {
                                    val crcCheckResultString = if (CorePreferences.checkCRC64) {
                                        "CRC:Equal($crcBeforeUpload == $crc64)"
                                    } else {
                                        "CRC:No-Check"
                                    }
                                    GL.i(TAG, "\u2708\ufe0f \uD83C\uDE51\ufe0fUploadSuccess" +
                                            "(${System.currentTimeMillis() - timeStart}ms) -> size:" +
                                            "${DisplayUtil.byteLengthToAutoDisplayString(task.uploadSize, 3)} " +
                                            "img:${task.imageBrief} UUID:${task.uploadUuid} $crcCheckResultString")
                                    // The success event carries the endpoint choice and the retry
                                    // count, so analytics can compare accelerated and normal
                                    // uploads.
                                    reportProgress(
                                            UMengEventEnum.UPLOADED_SUCCESSFULLY, mapOf(
                                            LogName.u_acc.name to shouldUseAccelerateEndpoint.toString(),
                                            LogName.upload_retried_times.name to task.retriedTimes.toString()
                                    ), true)
                                    // The local file is removed only after a verified success. On
                                    // every failure path it stays in place for a retry to upload
                                    // again.
                                    FileUtils.delete(task.sourceUrl)
                                    // Set before executeSuccess so the listener can read the
                                    // server-side CRC from the task.
                                    task.uploadSuccessData = FileUploadableMission.UploadSuccessData(crc64)
                                    listener.executeSuccess(task)
                                }
                                // The finally block tests this flag once execute returns. The flag
                                // is set only in the callbacks, the client-not-ready branch and the catch block.
                                completed = true
                                recordUploadSuccessOrFailedRecorder(true)
                            }

                            override fun onFail(clientException: ClientException?,
                                                serviceException: ServiceException?) {
                                // Either exception, or both, may be null. Each non-null one is
                                // logged separately.
                                if (clientException != null)
                                    GL.e(TAG, "UploadFail -> ${task.imageBrief}" +
                                            " UUID:${task.uploadUuid} client side exception", clientException)
                                if (serviceException != null)
                                    GL.e(TAG, "UploadFail -> ${task.imageBrief}" +
                                            " UUID:${task.uploadUuid} service side exception:", serviceException)
                                reportError(UMengEventEnum.UPLOAD_FAILED, mapOf(
                                        LogName.u_acc.name to shouldUseAccelerateEndpoint.toString(),
                                        LogName.image_info.name to task.imageBrief,
                                        LogName.upload_retried_times.name to task.retriedTimes.toString(),
                                ))
                                // This handles one failure from the client: the task is retried,
                                // the completed flag stops the finally block from reporting it
                                // again, and ten points are added to the score.
                                executeFailedWithRetry(task, AppErrorCode.UPLOAD_TO_OSS_FAILED)
                                completed = true
                                recordUploadSuccessOrFailedRecorder(false)
                            }
                        })
            } else {
                GL.w(TAG, "Upload failed OSS client hasn't initialized yet " +
                        "oss:${ossClient}, status:${ossClient?.status}. -> ${task.imageBrief}", Throwable())
                // Unlike the other failures, an uninitialized client leaves the failure score
                // unchanged.
                executeFailedWithRetry(task, AppErrorCode.OSS_CLIENT_NOT_INITIALIZED)
                completed = true
            }
        } catch (exception: Exception) {
            GL.e(TAG, "UploadFailWithException -> ${task.imageBrief} UUID:${task.uploadUuid}", exception)
            // Any exception thrown while getting the client or starting multiUpload ends up here.
            // It is retried with its own error code, and the exception message is reported, with
            // "UnknownException" when there is none.
            executeFailedWithRetry(task, AppErrorCode.UPLOAD_FAILED_WITH_EXCEPTION)
            reportError(UMengEventEnum.UPLOAD_FAILED_WITH_EXCEPTION, mapOf(
                    LogName.u_acc.name to shouldUseAccelerateEndpoint.toString(),
                    LogName.image_info.name to task.imageBrief,
                    LogName.exception.name to (exception.localizedMessage ?: "UnknownException"),
                    LogName.upload_retried_times.name to task.retriedTimes.toString()
            ))
            completed = true
            recordUploadSuccessOrFailedRecorder(false)
        } finally {
            // This runs when execute returns while neither callback has run, the client was ready and
            // no exception was caught. It records one more failure, which also moves the next uploads to the
            // accelerate endpoint.
            if (!completed) {
                GL.e(TAG, "UPLOAD ERROR, OSS no response. UUID:${task.uploadUuid}")
                reportError(UMengEventEnum.UPLOAD_FAILED_NO_RESPONSE, mapOf(
                        LogName.u_acc.name to shouldUseAccelerateEndpoint.toString(),
                        LogName.image_info.name to task.imageBrief,
                        LogName.upload_retried_times.name to task.retriedTimes.toString()
                ))
                // This uses the same retry path as the other failures, but with a no-response
                // error code so it can be told apart.
                executeFailedWithRetry(task, AppErrorCode.UPLOAD_ERROR_OSS_NO_RESPONSE)
                recordUploadSuccessOrFailedRecorder(false)
            }
        }
    }
}
