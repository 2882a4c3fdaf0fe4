/*
 * Checks per-tag cache statistics and clearing by filling the cache from two sources, each under
 * its own tag: a USB camera original fetched to level 3, and a file uploaded to the app's FTP
 * server. cacheFromUsb and cacheFromFtp each return the cached original file. onDisk adds that
 * original to the files in its sibling thumbnail folder, and the test compares those sums with the
 * storage totals and with the per-tag detail map. The single test clears by tag, then by age, then
 * everything, and each step relies on what the step before it left behind. The shared FTP client
 * connects only when first needed; the @After disconnects it, stops the server and detaches the
 * cameras.
 */
package com.ixvebex.android.godson.core

import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.ftp.FtpFileDidReceivedEvent
import com.ixvebex.android.godson.core.infrastructure.CacheStatisticsForTag
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.testing.StandInCameras
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.camera.Vendor
import java.io.File

/** Job 21: the cache that a USB camera and the FTP server filled, per album tag: statistics and clearing. */
@RunWith(RobolectricTestRunner::class)
class CacheTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    private lateinit var events: CoreEvents
    /**
     * Shared by both FTP uploads of a test; cacheFromFtp connects it only if it is not already
     * connected.
     */
    private val client = FTPClient()

    @Before
    fun freshCore() {
        StandInCameras.freshCore()
        events = CoreEvents()
    }

    @After
    fun stop() {
        // Disconnects only when connected, since a test may finish without opening the FTP
        // connection.
        if (client.isConnected) client.disconnect()
        CoreAPIV2.stopFtpServer()
        StandInCameras.detachAll()
    }

    /** The original the camera gave for its IMG_0001.JPG, cached under [tag]. */
    private fun cacheFromUsb(tag: String, photos: File): File {
        // Called for the tag before the camera starts under it; the returned record is not used
        // here.
        ObjectCacheManager.getCacheTagRecord(tag, "Album $tag", "2026.12.01--12.02")
        StandInCameras.attachUsb(Vendor.CANON.usbVendorId, photos)
        startUsbCamera(tag)
        activateFirstStorage(events)
        listObjects(events, FlashFileTypeMode.JPEG)
        call { CoreAPIV2.initialLoadAll() }
        val dto = events.await<CameraObjectChangedEvent> { it.ptpObjectDTO.filename == "IMG_0001.JPG" }.ptpObjectDTO
        // The level-2 result is ignored, but the call fills the thumbnail folder that onDisk later
        // lists; without it listFiles could return null and the `!!` would throw.
        call { CoreAPIV2.getObjectLevel2(dto.objectRef, dto.key, dto.objectFormat, ActionPriority.HIGH_PRIORITY) }
        // The level-3 result's data holds the cached original's path under "originalPath".
        return File(call { CoreAPIV2.getObjectLevel3(dto.objectRef, FlashFileTypeMode.JPEG, ActionPriority.HIGH_PRIORITY) }.data["originalPath"] as String)
    }

    /** The original the FTP server kept for [name] sent by a camera, cached under [tag]. */
    private fun cacheFromFtp(tag: String, photos: File, name: String): File {
        // Uses a different tag and date range from the USB upload, so the two sizes appear as
        // separate entries in the detail map.
        ObjectCacheManager.getCacheTagRecord(tag, "Album $tag", "2026.12.03--12.04")
        // Set before each upload, so a second call with a new tag takes effect even when the
        // connection is reused.
        CoreAPIV2.setFtpServerCacheTag(tag)
        // JPEG mode lets the JPEG uploads through; in FtpServerTest a file that doesn't match the
        // mode is discarded.
        CoreAPIV2.setFtpFileTypeMode(FlashFileTypeMode.JPEG)
        if (!client.isConnected) {
            CoreAPIV2.startFtpServer()
            client.connect("127.0.0.1", 1234)
            client.login("at", "1234")
            client.setFileType(FTP.BINARY_FILE_TYPE)
            client.enterLocalPassiveMode()
        }
        // Clearing is needed because the FtpFileDidReceivedEvent await has no filter; without it,
        // an earlier upload's event would match first.
        events.clear()
        File(photos, name).inputStream().use { client.storeFile(name, it) }
        // The received event's objectRef picks out the matching CameraObjectChangedEvent, which
        // carries the cached original's path.
        val ref = events.await<FtpFileDidReceivedEvent>().objectRef
        return File(events.await<CameraObjectChangedEvent> { it.ptpObjectDTO.objectRef == ref }.ptpObjectDTO.originalPath)
    }

    /** What the cache holds under a tag: its originals and thumbnails. */
    private fun onDisk(original: File): Long =
        original.length() + File(original.parentFile.path.replace("/original/", "/thumbnail/")).listFiles()!!.sumOf { it.length() }

    /**
     * Maps each tag string to its cached size; after clearing, the test expects cleared tags to be
     * absent from the list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun detail(): Map<String, Long> =
        (CoreAPIV2.getStorageStatisticsDetail().data["list"] as List<CacheStatisticsForTag>).associate { it.tag.tag to it.size }

    @Test
    fun statisticsAndClearingByTagByAgeAndAll() {
        val photos = StandInCameras.sampleFolder(Vendor.CANON)
        val usb = cacheFromUsb("album-usb", photos)
        val ftp = cacheFromFtp("album-ftp", photos, "IMG_0002.JPG")
        // Both sizes are measured before any clearing, while the originals and thumbnails still
        // exist.
        val usbSize = onDisk(usb)
        val ftpSize = onDisk(ftp)

        val statistics = CoreAPIV2.getStorageStatistics().data
        assertEquals(usbSize + ftpSize, statistics["total"])
        assertEquals(mapOf("album-usb" to usbSize, "album-ftp" to ftpSize), detail())

        // Clearing one tag must delete only that tag's files; the FTP tag's size and the total
        // fall to exactly ftpSize.
        assertEquals(FlashCoreError.SUCCESS.code, call { CoreAPIV2.clearCacheByTag("album-usb") }.errorCode)
        assertFalse(usb.exists())
        assertEquals(mapOf("album-ftp" to ftpSize), detail())
        assertEquals(ftpSize, CoreAPIV2.getStorageStatistics().data["total"])

        // With a one-hour age limit nothing cached in this test is old enough, so the reported
        // total freed is 0 and the file stays.
        assertEquals(0L, CoreAPIV2.clearOutDateCache(3_600_000L).data["total"])
        assertTrue(ftp.exists())
        // The 5 ms pause makes the cached file strictly older than the moment of the age check, so
        // a limit of 0 then covers it.
        Thread.sleep(5)
        // The returned total is the number of bytes cleared, which here is all of the FTP tag's
        // bytes.
        assertEquals(ftpSize, CoreAPIV2.clearOutDateCache(0L).data["total"])
        assertFalse(ftp.exists())
        assertEquals(emptyMap<String, Long>(), detail())

        // Uploaded under a new tag after the age clearing, so the FTP cache list is expected to
        // hold just this one object.
        val again = cacheFromFtp("album-ftp2", photos, "IMG_0001.JPG")
        assertEquals(1, (CoreAPIV2.getFtpCacheObjects().data["list"] as List<*>).size)
        // Clearing everything must remove the file, empty the FTP cache list and bring the total
        // to 0.
        assertEquals(FlashCoreError.SUCCESS.code, CoreAPIV2.clearAllCache().errorCode)
        assertFalse(again.exists())
        assertEquals(0, (CoreAPIV2.getFtpCacheObjects().data["list"] as List<*>).size)
        assertEquals(0L, CoreAPIV2.getStorageStatistics().data["total"])
    }
}
