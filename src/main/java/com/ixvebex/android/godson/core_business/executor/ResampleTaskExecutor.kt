/*
 * Resizes a task's source video with ffmpeg, or copies it unchanged when no positive target width
 * is set, and then reports the outcome to the queue listener. execute checks that the source
 * exists, takes a uuid that names a cache MP4 path, and picks doResample or skipResample. It then
 * measures the output file, stores the result in task.resampledOutputData and calls
 * executeSuccess. A missing source goes to executeFailed, while a null output or any exception
 * goes to executeFailedWithRetry. MyFFmpegListener relays ffmpeg progress to the same listener.
 */
package com.ixvebex.android.godson.core_business.executor

import android.util.Log
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.utils.FilePathUtil
import com.ixvebex.android.godson.core.utils.VideoUtil
import com.ixvebex.android.godson.core_business.data.mission.VideoResamplableMission
import com.ixvebex.android.godson.core_business.data.task.ResampleTask
import com.ixvebex.android.godson.core_business.util.Uuid
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.blankj.utilcode.util.FileUtils
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import java.io.File
import kotlin.math.max
import kotlin.math.min

class ResampleTaskExecutor<T : ResampleTask>(listener: QueueTaskListener<T>) : QueueTaskExecutor<T>(listener) {

    companion object{
        const val TAG = "ResampleTaskExecutor"
    }

    override fun execute(task: T) {

        // A missing source takes the only path that reports through executeFailed rather than
        // executeFailedWithRetry.
        if (!FileUtils.isFileExists(task.sourceVideoUrl)) {
            executeFailed(
                task, AppErrorCode.COMPRESSION_SOURCE_IMAGE_NOT_EXIST,
                mapOf(
                    "originalPath" to task.sourceVideoUrl,
                    LogName.is_Exists.name to FileUtils.isFileExists(task.sourceVideoUrl).toString()
                )
            )
            return
        }

        // This uuid names the output file and is carried into the result data and the ffmpeg
        // listener's log lines.
        val uuid = Uuid.getUuid()

        try {
            val targetOutputPath = FilePathUtil.getPathForCompressedCache(
                uuid, FilePathUtil.FileExtension.MP4.extension, "temp"
            )

            // With a targetWidth of 0 or less the video is copied as is, so later steps still find
            // a file at targetOutputPath.
            val resampledOutputPath = if(task.targetWidth>0) {
                doResample(task, uuid, targetOutputPath)
            } else {
                skipResample(task, targetOutputPath)
            }

            // Null means either a non-zero ffmpeg exit code or a failed copy, and both cases are
            // reported with retry.
            if (resampledOutputPath == null) {
                executeFailedWithRetry(task, AppErrorCode.RESAMPLE_VIDEO_FAILED_WITH_FFMPEG_LIB, null)
                return
            }

            // Size and dimensions are read from the written file rather than from the task, and a
            // missing width or height becomes 0.
            val resampledSize = File(resampledOutputPath).length()
            val resampledMeta = VideoUtil.retrieveVideoMeta(resampledOutputPath)
            val resampledWidth = resampledMeta.width ?: 0
            val resampledHeight = resampledMeta.height ?: 0

            logResampleResponse(task, resampledSize, "ffmpegResample() ->", true, resampledOutputPath!!, null)

            // resampledDimensions echoes the requested task.targetResolution, while resampleWidth
            // and resampleHeight hold the measured values.
            task.resampledOutputData = VideoResamplableMission.ResampledSuccessData(
                resampledDimensions = task.targetResolution,
                resampledBitRate = "0bps",
                resampleWidth = resampledWidth,
                resampleHeight = resampledHeight,
                resampledSize = resampledSize,
                resampledVideoUrl = resampledOutputPath!!,
                uuid = uuid
            )

            GL.e(TAG, "GL>....." + task.resampledOutputData + "...END2 SUCCESS")

            // The listener is told of success only after resampledOutputData is set, so it can
            // read the result.
            listener.executeSuccess(task)

        } catch (e: Exception) {
            // Any exception from the ffmpeg run, the copy or the metadata read lands here and is
            // retried, with the exception text in the report.
            GL.e(TAG, "GL>....." + task.resampledOutputData + "...END EXCEPTION")
            logResampleResponse(task, 0, "resample failed.", false, "no output url", e)
            executeFailedWithRetry(task, AppErrorCode.COMPRESS_FAILED_WITH_EXCEPTION, mapOf(LogName.compressed_error.name to e.toString()))
        }

    }

    /**
     * Returns the target path when the copy succeeds and null otherwise, the same contract
     * doResample keeps.
     */
    private fun skipResample(task: T, targetOutputPath: String): String? {
        val copyResult = FileUtils.copy(task.sourceVideoUrl, targetOutputPath)
        if(copyResult){
            return targetOutputPath
        } else {
            return null
        }
    }

    private fun doResample(task: T, uuid:String, targetOutputPath:String): String? {
        GL.i(TAG, task.missionId + " Input Video: " + task.sourceVideoUrl)

        // ffmpeg -i input.mp4 -vf "scale=1280:-2" -crf 23 -preset superfast output.mp4
        val crf = max(18, min(28, 18 + (100 - task.resampleQuality) / 10)) // 18 (best) - 28 (worst)
        // -y overwrites any file at the output path, and scale=W:-2 sets the width to targetWidth
        // while ffmpeg picks an even height that keeps the aspect ratio. The crf above maps
        // resampleQuality into 18..28: quality 100 gives 18, 50 gives 18+5=23, and 0 gives 28,
        // while 120 gives 16 and is clamped to 18.
        val command = RxFFmpegCommandList()
            .append("-y")
            .append("-i")
            .append(task.sourceVideoUrl)
            .append("-vf")
            .append("scale=${task.targetWidth}:-2")
            .append("-crf")
            .append(crf.toString())
            .append("-preset")
            .append("superfast")
            .append(targetOutputPath)
            .build()

        // runCommand returns ffmpeg's exit code, and only 0 counts as success. A new listener
        // records the start time so progress events can report elapsed milliseconds.
        val result =
            RxFFmpegInvoke.getInstance()
                .runCommand(command, MyFFmpegListener(task, targetOutputPath, uuid, System.currentTimeMillis(), listener))

        if (result != 0) {
            GL.e(TAG, "GL>....." + task.resampledOutputData + "...END FAILED")
            return null
        } else {
            GL.e(TAG, "GL>....." + task.resampledOutputData + "...END SUCCESS")
            return targetOutputPath!!
        }
    }

    /**
     * Caller data is put first and the fixed keys last, so task key, error code and message
     * override any caller entries with the same names.
     */
    private fun executeFailed(
        task: T,
        error: AppErrorCode,
        reportData: Map<String, String>?
    ) {
        val concreteReportData = mapOf(
            "task.key" to task.imageKey,
            "errorCode" to error.code.toString(),
            "errorMessage" to error.message
        )

        val totalReportData = mutableMapOf<String, String>()
        if(reportData != null) {
            totalReportData.putAll(reportData)
        }
        totalReportData.putAll(concreteReportData)

        reportError(UMengEventEnum.GET_COMPRESSED_IMAGE_ERROR, totalReportData)

        listener.executeFailed(task, error)
    }

    /**
     * This builds the same merged report as executeFailed but sends it through reportProgress and
     * hands the task to listener.executeFailedWithRetry.
     */
    private fun executeFailedWithRetry(
        task: T,
        error: AppErrorCode,
        reportData: Map<String, String>?
    ) {
        val concreteReportData = mapOf(
            "task.key" to task.imageKey,
            "errorCode" to error.code.toString(),
            "errorMessage" to error.message
        )

        val totalReportData = mutableMapOf<String, String>()
        if (reportData != null) {
            totalReportData.putAll(reportData)
        }
        totalReportData.putAll(concreteReportData)

        reportProgress(UMengEventEnum.GET_COMPRESSED_IMAGE_ERROR, totalReportData)

        listener.executeFailedWithRetry(task, error)
    }

    /**
     * Logs at VERBOSE on success and at ERROR otherwise, with key, size, output path, success flag
     * and any throwable.
     */
    private fun logResampleResponse(
        task: ResampleTask, targetSize: Long, detailMessage: String,
        success: Boolean, outputPath: String,
        throwable: Throwable?
    ){
        QueueTaskExecutor.logResponse(
            if(success)Log.VERBOSE else Log.ERROR, TAG,
            detailMessage,
            mapOf(
                "key" to task.imageKey,
                "size" to targetSize,
                "outputPath" to outputPath,
                "success" to success,
            ), AppErrorCode.BUSINESS_SUCCESS.code, AppErrorCode.BUSINESS_SUCCESS.message,
            throwable
        )
    }

    /**
     * Finish, cancel and error only write log lines. Only onProgress reaches the queue listener,
     * with the progress as a Double and the milliseconds since startTime.
     */
    class MyFFmpegListener<T : ResampleTask>(
        val task: T,
        val outputPath: String,
        val uuid: String,
        val startTime: Long,
        val listener: QueueTaskListener<T>
    ) :
        RxFFmpegInvoke.IFFmpegListener {
        override fun onFinish() {
            GL.i(TAG, "任务处理完成， task:${task.imageBrief}, outputPath:${outputPath}, uuid:${uuid}")
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            val timeEplapsed = System.currentTimeMillis() - startTime
            GL.d(TAG, "任务处理中，task:${task.imageBrief}, 进度:${progress}, 目前耗时:${timeEplapsed}")
            listener.onTaskProgressUpdate(task, progress.toDouble(), timeEplapsed)
        }

        override fun onCancel() {
            GL.w(TAG, "任务已取消， task:${task.imageBrief}, outputPath:${outputPath}, uuid:${uuid}")
        }

        override fun onError(message: String?) {
            GL.e(TAG, "任务处理失败： ${message}，" + " task:${task.imageBrief}, outputPath:${outputPath}, uuid:${uuid}")
        }
    }
}
