/*
 * Runs CompressionTaskExecutor on upload missions whose originals are generated into temp files,
 * and checks the output size each upload quality gives. compress wraps a file in an UploadMission
 * with the chosen quality and EXIF. It then executes one CompressionTask and takes that task's
 * outcome from the list the listener fills, either the success data or the error code. size
 * reports both the dimensions the task recorded and those decoded from the output file, so any
 * mismatch between them shows.
 */
package com.ixvebex.android.godson.core_business.executor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.ImageCompressibleMission.CompressSuccessData
import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission
import com.ixvebex.android.godson.core_business.data.mission.impl.UploadMission
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.model.task.CompressionTask
import com.ixvebex.android.godson.model.data.Exif
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.testing.Harness
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The upload qualities' sizes as the compression step applies them to the camera's original. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompressionTaskExecutorTest {
    companion object {
        /**
         * Reading Harness.server before any test makes sure it exists first; the value itself is
         * not used.
         */
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    /**
     * Holds one entry per finished task. compress removes the first entry right after execute
     * returns, so the listener must have been called by then, or removeAt(0) throws.
     */
    private val outcomes = mutableListOf<Any>()

    private val executor = CompressionTaskExecutor(object : QueueTaskListener<CompressionTask> {
        override fun onTaskStart(task: CompressionTask) {}
        override fun busyRetry(task: CompressionTask) {}
        // Success stores the output data; if it is missing, the !! throws here.
        override fun executeSuccess(task: CompressionTask) { outcomes += task.compressedOutputData!! }
        override fun executeFailed(task: CompressionTask, error: AppErrorCode) { outcomes += error }
        override fun executeFailedWithRetry(task: CompressionTask, error: AppErrorCode) { outcomes += error }
        override fun onTaskProgressUpdate(task: CompressionTask, progress: Double, timeConsumed: Long) {}
        override fun cancelNextTask(task: CompressionTask) {}
    })

    /**
     * A gradient JPEG at quality 90: red follows the column and green the row, each modulo 256,
     * with blue fixed at 60.
     */
    private fun original(width: Int, height: Int): File = File.createTempFile("original", ".jpg").apply {
        val pixels = IntArray(width * height) { Color.rgb(it % width % 256, it / width % 256, 60) }
        outputStream().use { Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** A little-endian TIFF header and one-entry IFD, the container RAW formats (NEF, DNG, ARW) share. */
    private fun raw(): File = File.createTempFile("original", ".NEF").apply {
        // 26 bytes. "II", 42 and an IFD offset of 8 form the 8-byte header. An entry count of 1
        // follows, then one 12-byte entry, tag 0x0100 (image width) of type LONG with the value
        // 6000. A zero next-IFD offset ends it.
        writeBytes(ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN)
            .put('I'.code.toByte()).put('I'.code.toByte()).putShort(42).putInt(8)
            .putShort(1).putShort(0x0100).putShort(4).putInt(1).putInt(6000).putInt(0).array())
    }

    /**
     * The caller passes the mission's width and height separately from the file's real pixels;
     * exif defaults to an empty Exif.
     */
    private fun compress(file: File, fileType: FlashFileTypeMode, width: Int, height: Int, quality: UploadQualityEnum, exif: Exif = Exif()): Any {
        val mission = UploadMission("key-${file.name}", 1, file.name, fileType, 0, width, height, 880001, 101, "DEFAULT_SN",
            UploadQuality.getPresetUploadQualityByEnum(quality), UploadMode.UPLOAD_MODE_CHOOSE, IMission.MissionPriority.NORMAL,
            false, false, true, TransportProtocolMode.FTPMode, null)
        mission.retrieveOriginalImageOutputData = OriginalImageRetrievableMission.RetrieveOriginalSuccessData(
            file.path, 0, exif, null, ObjectCacheManager.ObjectDataSource.CACHE, null)
        executor.execute(CompressionTask(mission))
        return outcomes.removeAt(0)
    }

    /**
     * Gives "recorded WxH decoded WxH", so the first pair comes from the task and the second from
     * the file it wrote.
     */
    private fun Any.size() = (this as CompressSuccessData)
        .let { out -> BitmapFactory.decodeFile(out.compressedImageUrl).let { "${out.compressedWidth}x${out.compressedHeight} ${it.width}x${it.height}" } }

    @Test
    fun eachQualityGivesItsLongEdgeAndRawIsCopied() {
        // SD brings the long edge down to 2000, so the short edge becomes 1600 × 2000 / 2400 =
        // 1333.3, kept as 1333.
        val photo = original(2400, 1600)
        // EXIF without a rotation: 0 degrees.
        assertEquals("2000x1333 2000x1333", compress(photo, FlashFileTypeMode.JPEG, 2400, 1600, UploadQualityEnum.UPLOAD_QUALITY_SD).size())
        // HD leaves 2400x1600 unchanged, so its long-edge limit is not below 2400.
        assertEquals("2400x1600 2400x1600", compress(photo, FlashFileTypeMode.JPEG, 2400, 1600, UploadQualityEnum.UPLOAD_QUALITY_HD).size())
        val turned = Exif().apply { rotate = 90 }
        // With a 90-degree rotation, the output's sides swap: 1333 wide and 2000 high.
        assertEquals("1333x2000 1333x2000", compress(photo, FlashFileTypeMode.JPEG, 2400, 1600, UploadQualityEnum.UPLOAD_QUALITY_SD, turned).size())
        // OD keeps the original's full size.
        val copy = compress(photo, FlashFileTypeMode.JPEG, 2400, 1600, UploadQualityEnum.UPLOAD_QUALITY_OD)
        assertEquals("2400x1600 2400x1600", copy.size())

        val nef = raw()
        // The RAW quality copies the file byte for byte. The height 4000 appears nowhere in the
        // file, so the recorded size comes from the mission.
        val rawCopy = compress(nef, FlashFileTypeMode.RAW, 6000, 4000, UploadQualityEnum.UPLOAD_QUALITY_RAW)
            as CompressSuccessData
        assertArrayEquals(nef.readBytes(), File(rawCopy.compressedImageUrl).readBytes())
        assertEquals("6000x4000", "${rawCopy.compressedWidth}x${rawCopy.compressedHeight}")

        // A video quality cannot compress a photo: the task fails instead of never ending.
        assertEquals(AppErrorCode.COMPRESS_FAILED_INVALID_IMAGE_FILE,
            compress(photo, FlashFileTypeMode.JPEG, 2400, 1600, UploadQualityEnum.UPLOAD_QUALITY_VIDEO_720P))
    }
}
