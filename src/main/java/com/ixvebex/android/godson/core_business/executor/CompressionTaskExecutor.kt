/*
 * Turns a source image into an upload-ready file chosen by the task's upload quality, then reports
 * the outcome through the queue listener. execute checks that the file exists, can verify its
 * CRC64, finds its dimensions with getSize and a bounded size with calculateTargetSize, and picks
 * a cache path. OD and RAW copy the file as is. The resized levels go through resizeByJpegTurbo,
 * which encodes the image, copies EXIF tags across and stores the result on
 * task.compressedOutputData before signalling success. Each failure goes either to a final
 * listener failure or to its retry path, with an analytics report.
 */
package com.ixvebex.android.godson.core_business.executor

import android.media.ExifInterface
import android.os.Build
import android.text.TextUtils
import android.util.Size
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.utils.CRCCodeUtil
import com.ixvebex.android.godson.core.utils.FilePathUtil
import com.ixvebex.android.godson.core.utils.ImageUtil
import com.ixvebex.android.godson.core_business.data.mission.ImageCompressibleMission
import com.ixvebex.android.godson.core_business.model.task.CompressionTask
import com.ixvebex.android.godson.core_business.util.ImageExif
import com.ixvebex.android.godson.core_business.util.Uuid
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.IOException

class CompressionTaskExecutor<T : CompressionTask>(listener: QueueTaskListener<T>) :
    QueueTaskExecutor<T>(listener) {

    companion object {
        const val TAG = "CompressionTaskExecutor"
        const val EMPTY_ROTATE = 0
    }

    /**
     * A missing source file is final, with no retry; a CRC mismatch, unreadable dimensions, an
     * encoder failure or any thrown exception take the retry path.
     */
    override fun execute(task: T) {
        if (!FileUtils.isFileExists(task.sourceImageURL)) {
            executeFailed(
                task, AppErrorCode.COMPRESSION_SOURCE_IMAGE_NOT_EXIST, mapOf(
                    Pair("originalPath", task.sourceImageURL),
                    Pair(LogName.is_Exists.name, FileUtils.isFileExists(task.sourceImageURL).toString())
                )
            )
            return
        }
        val beginTime = System.currentTimeMillis()
        GL.v(TAG, "begin compressing : ${task.imageBrief}")
        // Only with the checkCRC64 preference on: the file's CRC64 is compared with
        // task.sourceCrc64Code, and any difference fails the task with retry before any decoding.
        if (CorePreferences.checkCRC64) {
            val crc64 = CRCCodeUtil.crc64(task.sourceImageURL)
            if (task.sourceCrc64Code != crc64) {
                executeFailedWithRetry(
                    task, AppErrorCode.CRC_CHECK_FAILED, mapOf(
                        Pair("originalCRC64", task.sourceCrc64Code.toString()),
                        Pair("actuallyCRC64", crc64.toString())
                    )
                )
                return
            }
        }
        // Null only when no source yields dimensions; see getSize.
        val imageSize = getSize(task)
        if (imageSize == null) {
            executeFailedWithRetry(task, AppErrorCode.COMPRESS_FAILED_INVALID_IMAGE_FILE, null)
            return
        }
        // Source width and height go in unrotated; the rotation only decides whether the result is
        // swapped.
        val targetSize = calculateTargetSize(
            task.sourceRotateDegree,
            imageSize.width,
            imageSize.height,
            task.uploadQuality.longerEdge
        )
        val imageUuid = Uuid.getUuid()
        // The elapsed time logged here covers the existence, CRC and size steps, in seconds.
        GL.v(
            TAG,
            "begin do compressing : ${task.imageBrief} time:" + (System.currentTimeMillis() - beginTime) / 1000.0
        )
        try {
            // HEIF needs the useHeif preference, Android 10 (Q) or later, and a level other than
            // OD or RAW; the same preference and SDK test picks the HEIF encoder in
            // resizeByJpegTurbo, so for resized levels the extension matches the encoder.
            var targetImageUrl = FilePathUtil.getPathForCompressedCache(
                imageUuid,
                if (CorePreferences.useHeif && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    task.uploadQuality.uploadQualityEnum != UploadQualityEnum.UPLOAD_QUALITY_OD &&
                    task.uploadQuality.uploadQualityEnum != UploadQualityEnum.UPLOAD_QUALITY_RAW
                ) FilePathUtil.FileExtension.HEIF.extension
                else FilePathUtil.FileExtension.JPG.extension,
                "temp"
            )
            // Video levels cannot be compressed as images; they fail the task.
            when (task.uploadQuality.uploadQualityEnum) {
                // OD and RAW keep the source pixels: the file is copied to the cache path and
                // recorded with the source dimensions and source rotation, with no resize and no
                // EXIF copy.
                UploadQualityEnum.UPLOAD_QUALITY_OD, UploadQualityEnum.UPLOAD_QUALITY_RAW -> {
                    val orgUrl = task.sourceImageURL
                    var length = File(orgUrl).length()
                    // If the copy fails, the record points at the original file and keeps its
                    // length measured above, so the task still succeeds.
                    if (FileUtils.copy(task.sourceImageURL, targetImageUrl)) {
                        length = File(targetImageUrl).length()
                    } else {
                        targetImageUrl = orgUrl
                    }
                    task.compressedOutputData = ImageCompressibleMission.CompressSuccessData(
                        imageSize.width,
                        imageSize.height,
                        length,
                        task.sourceRotateDegree,
                        targetImageUrl,
                        imageUuid
                    )
                    listener.executeSuccess(task)
                }
                // These levels are scaled to targetSize; resizeByJpegTurbo itself calls the
                // listener with success or a retry failure.
                UploadQualityEnum.UPLOAD_QUALITY_UHD, UploadQualityEnum.UPLOAD_QUALITY_HD, UploadQualityEnum.UPLOAD_QUALITY_SD,
                UploadQualityEnum.UPLOAD_QUALITY_CUSTOMIZE -> {
                    resizeByJpegTurbo(task, targetSize, targetImageUrl, imageUuid)
                }
                else -> {
                    executeFailed(task, AppErrorCode.COMPRESS_FAILED_INVALID_IMAGE_FILE,
                        mapOf("mode" to task.uploadQuality.uploadQualityEnum.name))
                }
            }
            // Runs whenever the when block finishes without throwing, whichever branch ran, with
            // the task's toString as the image info.
            reportProgress(
                UMengEventEnum.GET_COMPRESSED_IMAGE,
                mapOf(
                    Pair(LogName.image_info.name, task.toString())
                )
            )
        } catch (e: Exception) {
            // Any exception from building the path, copying or encoding lands here; the log gets
            // the target size but no output path, and the task takes the retry path with the
            // exception text.
            logCompressResponse(task, targetSize, "compress failed.", false, "no output url", e)
            executeFailedWithRetry(
                task, AppErrorCode.COMPRESS_FAILED_WITH_EXCEPTION, mapOf(
                    Pair(LogName.compressed_error.name, e.toString())
                )
            )
        }
    }


    /**
     * 调用 libJPEG_turbo 库（或 HEIF 编码）进行缩放
     */
    private fun resizeByJpegTurbo(
        task: T,
        targetSize: Size,
        targetOutputPath: String,
        imageUuid: String
    ) {
        val beginTime = System.currentTimeMillis()
        // Both encoders get the source rotation and the already rotated targetSize, and return
        // success, outfile and throwable; from here on the result's outfile is used, not
        // targetOutputPath.
        var result = if (CorePreferences.useHeif && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ImageUtil.resizeToHeif(
                task.sourceImageURL,
                task.sourceRotateDegree,
                targetSize.width,
                targetSize.height,
                task.uploadQuality.quality,
                targetOutputPath
            )
        } else {
            ImageUtil.resizeByLibJPEGTurboToV2(
                task.sourceImageURL,
                task.sourceRotateDegree,
                targetSize.width,
                targetSize.height,
                task.uploadQuality.quality,
                targetOutputPath
            )
        }
        // Logged on both outcomes: VERBOSE on success, ERROR with the throwable on failure.
        logCompressResponse(
            task,
            targetSize,
            "resizeByLibJPEGTurboToV2() ->",
            result.success,
            result.outfile ?: "null",
            result.throwable
        )
        if (result.success) {
            // Per-tag errors and IOExceptions are logged inside copyImageExif and do not stop
            // success from being reported.
            copyImageExif(task.sourceImageURL, result.outfile)

            // Measured on the file the encoder reports, after the EXIF tags are written into it.
            val length = File(result.outfile).length()
            // Rotation is stored as 0 because the rotation was handed to the encoder and
            // targetSize already has its sides swapped for 90 and 270.
            task.compressedOutputData = ImageCompressibleMission.CompressSuccessData(
                targetSize.width,
                targetSize.height,
                length,
                0,
                result.outfile,
                imageUuid
            )

            GL.i(
                TAG,
                "Compress Done in ${(System.currentTimeMillis() - beginTime) / 1000.0}s, Key:${task.imageKey} S:${targetSize.width}x${targetSize.height} Q:${task.uploadQuality.quality} FS:$length"
            )
            listener.executeSuccess(task)
        } else {
            // A false encoder result retries with COMPRESS_LIB_CALL_FAILED; the throwable only
            // reaches the log above.
            executeFailedWithRetry(
                task, AppErrorCode.COMPRESS_LIB_CALL_FAILED, null
            )
        }
    }

    /**
     * Dimensions come from the first source that has them: the task's width and height when both
     * are non-zero, then ImageUtil.getImageSize on the file, then the EXIF width and height. Only
     * the EXIF step can return null, when either value is missing or 0; a non-null getImageSize
     * result is used unchecked.
     */
    private fun getSize(task: T): Size? {
        var width = 0
        var height = 0
        if (task.sourceWidth != 0 && task.sourceHeight != 0) {
            width = task.sourceWidth
            height = task.sourceHeight
        } else {
            val imageFileSize = ImageUtil.getImageSize(task.sourceImageURL)
            if (imageFileSize != null) {
                width = imageFileSize.width
                height = imageFileSize.height
            } else {
                val imageExif = ImageExif.getImageExif(task.sourceImageURL)
                val exifWidth = imageExif.width
                val exifHeight = imageExif.height
                if ((exifWidth == null || exifHeight == null) || (exifWidth == 0 || exifHeight == 0)) {
                    return null
                }
                width = exifWidth
                height = exifHeight
            }
        }
        return Size(width, height)
    }

    /**
     * Final failure: caller data goes in first, then task.key, errorCode and errorMessage
     * overwrite any same-named keys; the map goes to reportError and the listener gets
     * executeFailed.
     */
    private fun executeFailed(task: T, error: AppErrorCode, reportData: Map<String, String>?) {
        val map = mutableMapOf<String, String>()
        reportData?.let {
            map.putAll(it)
        }
        map["task.key"] = task.imageKey
        map["errorCode"] = error.code.toString()
        map["errorMessage"] = error.message
        reportError(UMengEventEnum.GET_COMPRESSED_IMAGE_ERROR, map)
        listener.executeFailed(task, error)
    }

    /**
     * Same map as executeFailed, but sent through reportProgress and ended with the listener's
     * retry callback.
     */
    private fun executeFailedWithRetry(
        task: T,
        error: AppErrorCode,
        reportData: Map<String, String>?
    ) {
        val map = mutableMapOf<String, String>()
        reportData?.let {
            map.putAll(it)
        }
        map["task.key"] = task.imageKey
        map["errorCode"] = error.code.toString()
        map["errorMessage"] = error.message
        reportProgress(UMengEventEnum.GET_COMPRESSED_IMAGE_ERROR, map)
        listener.executeFailedWithRetry(task, error)
    }

    /**
     * Log priority follows success, and the width and height fields hold the target size, not the
     * source size.
     */
    private fun logCompressResponse(
        task: CompressionTask,
        targetSize: Size,
        detailMessage: String?,
        success: Boolean,
        outputPath: String,
        throwable: Throwable?
    ) {
        // Android log priorities: 2 = VERBOSE, 6 = ERROR
        logResponse(
            if (success) 2 else 6,
            TAG, detailMessage, mapOf(
                "key" to task.imageKey,
                "mode" to task.uploadQuality.uploadQualityEnum.value,
                "quality" to task.uploadQuality.quality,
                "rotate" to task.sourceRotateDegree,
                "width" to targetSize.width,
                "height" to targetSize.height,
                "outputPath" to outputPath,
                "success" to success
            ),
            AppErrorCode.BUSINESS_SUCCESS.code,
            AppErrorCode.BUSINESS_SUCCESS.message,
            throwable
        )
    }

    /**
     * 将源文件的 exif 信息复制到目标对象上
     */
    private fun copyImageExif(sourceImagePath: String, targetImagePath: String) {
        // An IOException from opening either file or from saveAttributes ends the whole copy and
        // is only logged; nothing reaches the caller.
        try {
            val old = ExifInterface(sourceImagePath)
            val new = ExifInterface(targetImagePath)
            // Tag names come from reflection: each public ExifInterface field whose name starts
            // with TAG holds a tag string, so the list follows the tags the platform class
            // defines.
            val fields = ExifInterface::class.java.fields
            for (i in fields.indices) {
                val field = fields[i]
                val name = field.name
                if (TextUtils.isEmpty(name) || !name.startsWith("TAG")) {
                    continue
                }
                // XMP tags and any name containing ORIENTATION are skipped, which keeps the source
                // orientation off an output stored with rotation 0.
                if (name.indexOf("XMP") != -1) continue
                if (name.indexOf("ORIENTATION") != -1) continue
                try {
                    // The fields are static, so the receiver passed to the read is not used; a tag
                    // that fails to read or set is logged and the loop goes on.
                    val tag = field[ExifInterface::class.java].toString()
                    val value = old.getAttribute(tag)
                    // Tags absent from the source are left as they are on the target, not cleared.
                    if (value != null) {
                        new.setAttribute(tag, value)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GL.e(TAG, "copyImageExif failed: 写入失败, TAG--> $name", e)
                }
            }
            // Writes all collected attributes into the target file in one save, after every tag is
            // set.
            new.saveAttributes()
        } catch (e: IOException) {
            e.printStackTrace()
            GL.e(
                TAG,
                "copyImageExif failed, source:$sourceImagePath target:$targetImagePath",
                e
            )
        }
    }

    /**
     * 根据原始的宽高和配置的目标长边，计算目标宽高
     * @return [宽, 高]
     */
    private fun calculateTargetSize(
        rotateDegree: Int,
        width: Int,
        height: Int,
        targetLongerEdge: Int
    ): Size {
        // Scales so neither side exceeds targetLongerEdge, keeping the aspect ratio with integer
        // division; sides already within the edge stay as they are, so images are never enlarged.
        var originWidth = width
        var originHeight = height
        if (originWidth > targetLongerEdge) {
            originHeight = originHeight * targetLongerEdge / originWidth
            originWidth = targetLongerEdge
        }
        // Checked after the width step because a narrowed width can still leave the height too
        // long: 3000x6000 with 2000 becomes 2000x4000, then 1000x2000.
        if (originHeight > targetLongerEdge) {
            originWidth = originWidth * targetLongerEdge / originHeight
            originHeight = targetLongerEdge
        }
        // For 90 or 270 degrees the sides swap: 4000x3000 with 2000 becomes 2000x1500, returned as
        // 1500x2000.
        return if (rotateDegree == 90 || rotateDegree == 270)
            Size(originHeight, originWidth)
        else
            Size(originWidth, originHeight)
    }
}
